package selvolix.smartalytics.modules;

public final class DimenRes2 extends io.selvolix.zinny.R.dimen {}
