package selvolix.smartalytics.app2;

public final class IconRes extends io.selvolix.zinny.R.drawable {}
