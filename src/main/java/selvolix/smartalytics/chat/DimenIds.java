package selvolix.smartalytics.chat;

public final class DimenIds extends io.selvolix.zinny.R.dimen {}
