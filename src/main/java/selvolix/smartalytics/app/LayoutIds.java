package selvolix.smartalytics.app;

public final class LayoutIds extends io.selvolix.zinny.R.layout {}
