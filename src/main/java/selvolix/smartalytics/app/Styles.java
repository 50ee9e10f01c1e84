package selvolix.smartalytics.app;

public final class Styles extends io.selvolix.zinny.R.style {}
