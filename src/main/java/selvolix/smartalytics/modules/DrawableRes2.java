package selvolix.smartalytics.modules;

public final class DrawableRes2 extends io.selvolix.zinny.R.drawable {}
