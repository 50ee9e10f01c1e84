package selvolix.smartalytics.listings;

public final class LayoutIds extends io.selvolix.zinny.R.layout {}
