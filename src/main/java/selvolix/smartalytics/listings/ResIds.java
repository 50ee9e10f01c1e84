package selvolix.smartalytics.listings;

public final class ResIds extends io.selvolix.zinny.R.id {}
