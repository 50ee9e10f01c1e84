package selvolix.smartalytics.app;

public final class Layouts extends io.selvolix.zinny.R.layout {}
