package selvolix.smartalytics.modules;

public final class StyleRes2 extends io.selvolix.zinny.R.style {}
