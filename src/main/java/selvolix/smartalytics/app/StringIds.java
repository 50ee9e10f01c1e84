package selvolix.smartalytics.app;

public final class StringIds extends io.selvolix.zinny.R.string {}
