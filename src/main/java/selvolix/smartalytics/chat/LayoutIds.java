package selvolix.smartalytics.chat;

public final class LayoutIds extends io.selvolix.zinny.R.layout {}
