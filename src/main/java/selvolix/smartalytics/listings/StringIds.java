package selvolix.smartalytics.listings;

public final class StringIds extends io.selvolix.zinny.R.string {}
