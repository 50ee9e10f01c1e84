package selvolix.smartalytics.modules;

public final class IdRes2 extends io.selvolix.zinny.R.id {}
