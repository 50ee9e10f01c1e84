package selvolix.smartalytics.modules;

public final class ColorRes2 extends io.selvolix.zinny.R.color {}
