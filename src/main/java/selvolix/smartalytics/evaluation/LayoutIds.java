package selvolix.smartalytics.evaluation;

public final class LayoutIds extends io.selvolix.zinny.R.layout {}
