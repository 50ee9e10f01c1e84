package selvolix.smartalytics.app2;

public final class StringRes2 extends io.selvolix.zinny.R.string {}
