package selvolix.smartalytics.listings;

public final class ColorIds extends io.selvolix.zinny.R.color {}
