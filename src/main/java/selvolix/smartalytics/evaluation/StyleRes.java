package selvolix.smartalytics.evaluation;

public final class StyleRes extends io.selvolix.zinny.R.style {}
