package selvolix.smartalytics.ui;

public final class UiDrawables extends io.selvolix.zinny.R.drawable {}
