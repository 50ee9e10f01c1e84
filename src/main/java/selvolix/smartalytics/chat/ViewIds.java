package selvolix.smartalytics.chat;

public final class ViewIds extends io.selvolix.zinny.R.id {}
