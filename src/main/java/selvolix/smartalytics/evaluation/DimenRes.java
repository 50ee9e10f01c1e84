package selvolix.smartalytics.evaluation;

public final class DimenRes extends io.selvolix.zinny.R.dimen {}
