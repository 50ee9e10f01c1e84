package selvolix.smartalytics.modules;

public final class StringRes2 extends io.selvolix.zinny.R.string {}
