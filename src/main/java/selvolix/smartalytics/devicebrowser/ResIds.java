package selvolix.smartalytics.devicebrowser;

public final class ResIds extends io.selvolix.zinny.R.id {}
