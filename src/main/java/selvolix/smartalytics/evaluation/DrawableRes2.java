package selvolix.smartalytics.evaluation;

public final class DrawableRes2 extends io.selvolix.zinny.R.drawable {}
