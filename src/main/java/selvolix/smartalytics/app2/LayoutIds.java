package selvolix.smartalytics.app2;

public final class LayoutIds extends io.selvolix.zinny.R.layout {}
