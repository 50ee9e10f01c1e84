package selvolix.smartalytics.helpdesk;

public final class ViewIds extends io.selvolix.zinny.R.id {}
