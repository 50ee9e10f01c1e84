package selvolix.smartalytics.app;

public final class Ids extends io.selvolix.zinny.R.id {}
