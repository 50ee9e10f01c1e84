package selvolix.smartalytics.evaluation;

public final class Dimens extends io.selvolix.zinny.R.dimen {}
