package selvolix.smartalytics.app2;

public final class AnimIds extends io.selvolix.zinny.R.anim {}
