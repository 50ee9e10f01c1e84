package selvolix.smartalytics.app;

public final class DrawableIds extends io.selvolix.zinny.R.drawable {}
