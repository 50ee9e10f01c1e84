package selvolix.smartalytics.evaluation;

public final class IdRes extends io.selvolix.zinny.R.id {}
