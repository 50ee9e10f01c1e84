package selvolix.smartalytics.app;

public final class StringResources extends io.selvolix.zinny.R.string {}
