package selvolix.smartalytics.app2;

public final class ResIds extends io.selvolix.zinny.R.id {}
