package selvolix.smartalytics.modules;

public final class LayoutRes2 extends io.selvolix.zinny.R.layout {}
