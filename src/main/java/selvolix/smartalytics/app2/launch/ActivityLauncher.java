/*
 * Starts a configured Activity class as a Consumer of the current Activity, and refuses the launch
 * when the in-app store reports it as not purchased. accept checks isBlocked and then calls
 * startActivityNow. startActivityNow builds a clear-top Intent and adds a throttled-interstitial
 * flag and the extras only when the caller is the activity behind the footer's current menu
 * option. It then hands the Intent to startActivityLogged.
 */
package selvolix.smartalytics.app2.launch;

import android.app.Activity;
import android.content.Intent;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app2.menu.MenuOption;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.action.ActivityAction;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;

import java.io.Serializable;
import java.util.Map;

public class ActivityLauncher implements Consumer<Activity> {

    protected ActivityAction target;
    /**
     * Optional extras, where null means none. They are attached only when launching from the
     * footer's current activity, as decided in startActivityNow.
     */
    protected Map<String, Serializable> extras;

    public ActivityLauncher(Class<? extends Activity> activityClass) {
        this(activityClass, null);
    }


    @Override
    public void accept(Activity activity) {
        // When isBlocked returns true, only a log line is written and no activity starts.
        if(!isBlocked()) {
            startActivityNow(activity);
        } else {
            Logger2.logObjects(">actshf blocked access to ", getActivityClass().getSimpleName());
        }
    }

    public ActivityLauncher(Class<? extends Activity> activityClass, Map<String, Serializable> extras) {
        target = new ActivityAction(activityClass);
        this.extras = extras;
    }

    public void startActivityNow(Activity activity) {

        Intent intent = new Intent(activity, getActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Reads the activity class from the launcher stored as data on the footer's current menu
        // option. callOrDefaultLogged turns a failure anywhere in this cast chain into null, which
        // skips the branch below.
        Class<? extends Activity> mainActivityClass = ObjectUtils.callOrDefaultLogged(()->((ActivityLauncher)((MenuOption)AppState.menuFactory.getFooter().getCurrent()).getData()).target.getActivityClass(), null);
        Logger2.logObjects(">actshf main act ", mainActivityClass);
        // The flag and extras go on the Intent only when the launching activity is an instance of
        // that class, so launches from any other screen get neither.
        if(mainActivityClass != null && mainActivityClass.isInstance(activity)) {
            intent.putExtra("showThrottledInterstitial", true);
            if(extras != null) {
                for(Map.Entry<String, Serializable> entry : extras.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }
        }

        startActivityLogged(activity, intent);

    }

    protected boolean isBlocked() {
        // Blocked means queryPurchase returned false for this class. The fallback value false is
        // used when the store function cannot be applied, and it lets the launch go ahead.
        return (Boolean) InAppStore.applyToStoreOr(store->(boolean)!store.queryPurchase(getActivityClass(), true), false);
    }

    public Class<? extends Activity> getActivityClass() {
        return target.getActivityClass();
    }

    // starts the activity, logging the call through the SafeDK logger
    public static void startActivityLogged(Activity activity, Intent intent) {
        // The log call runs before the null check, so it is written even when nothing is started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
