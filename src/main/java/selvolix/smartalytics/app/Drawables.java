package selvolix.smartalytics.app;

public final class Drawables extends io.selvolix.zinny.R.drawable {}
