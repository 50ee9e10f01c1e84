package selvolix.smartalytics.chat;

public final class LangIds extends io.selvolix.zinny.R.string {}
