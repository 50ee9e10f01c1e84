package selvolix.smartalytics.app2;

public final class DimenIds extends io.selvolix.zinny.R.dimen {}
