package selvolix.smartalytics.evaluation;

public final class IdRes2 extends io.selvolix.zinny.R.id {}
