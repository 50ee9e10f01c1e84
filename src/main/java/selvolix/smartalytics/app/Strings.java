package selvolix.smartalytics.app;

public final class Strings extends io.selvolix.zinny.R.string {}
