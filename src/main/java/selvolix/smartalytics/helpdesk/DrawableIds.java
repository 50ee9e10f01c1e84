package selvolix.smartalytics.helpdesk;

public final class DrawableIds extends io.selvolix.zinny.R.drawable {}
