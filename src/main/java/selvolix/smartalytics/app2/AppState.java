package selvolix.smartalytics.app2;

import android.app.Activity;

import selvolix.smartalytics.ui.list.ViewBuilder;

public class AppState {

    /**
     * Assigned by Navigation.init, and null until then.
     */
    public static ViewBuilder menuFactory;
    public static Class<? extends Activity> mainActivityClass;
    public static boolean initialized;
    /**
     * Forces the pro chat model on; false unless set.
     */
    public static boolean proEnabled;
}
