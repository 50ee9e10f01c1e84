package selvolix.smartalytics.evaluation;

public final class StringRes2 extends io.selvolix.zinny.R.string {}
