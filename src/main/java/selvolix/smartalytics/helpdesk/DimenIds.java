package selvolix.smartalytics.helpdesk;

public final class DimenIds extends io.selvolix.zinny.R.dimen {}
