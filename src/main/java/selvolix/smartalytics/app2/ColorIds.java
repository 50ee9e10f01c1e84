package selvolix.smartalytics.app2;

public final class ColorIds extends io.selvolix.zinny.R.color {}
