package selvolix.smartalytics.evaluation;

public final class ArrayIds extends io.selvolix.zinny.R.array {}
