package selvolix.smartalytics.app;

public final class Dimens extends io.selvolix.zinny.R.dimen {}
