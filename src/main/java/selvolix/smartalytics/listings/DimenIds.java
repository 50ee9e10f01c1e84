package selvolix.smartalytics.listings;

public final class DimenIds extends io.selvolix.zinny.R.dimen {}
