package selvolix.smartalytics.helpdesk;

public final class StringIds extends io.selvolix.zinny.R.string {}
