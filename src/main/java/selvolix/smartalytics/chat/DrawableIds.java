package selvolix.smartalytics.chat;

public final class DrawableIds extends io.selvolix.zinny.R.drawable {}
