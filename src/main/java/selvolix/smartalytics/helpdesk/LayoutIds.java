package selvolix.smartalytics.helpdesk;

public final class LayoutIds extends io.selvolix.zinny.R.layout {}
