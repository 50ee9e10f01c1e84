package selvolix.smartalytics.evaluation;

public final class StringRes extends io.selvolix.zinny.R.string {}
