package selvolix.smartalytics.evaluation;

public final class Colors extends io.selvolix.zinny.R.color {}
