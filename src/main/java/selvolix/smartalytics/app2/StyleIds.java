package selvolix.smartalytics.app2;

public final class StyleIds extends io.selvolix.zinny.R.style {}
