package selvolix.smartalytics.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import selvolix.smartalytics.bot.AppBootstrap;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.tool.core.settings.UserSettings;

import static org.robolectric.Shadows.shadowOf;

/** Steps the screen tests share: waiting for the app's background work, finding and tapping text. */
public class Screens {

    /** Runs the main looper until the condition holds (the pool works on real threads). */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** Waits for SmartApp's first-start task, which marks the first run and, last, the status check. */
    static void startDone() {
        waitFor(() -> AppBootstrap.firstStartTimeSetting.getValue() != null && UserSettings.statusCheck.getValue() != null);
    }

    /**
     * The app keeps its settings in static read caches that outlive one test's application: the
     * start waits for SmartApp's own first-start task, then the settings the screens read are
     * cleared, as on a fresh install.
     */
    static void freshInstall() {
        startDone();
        UserSettings.uiTheme.clear();
        UserSettings.statusCheck.clear();
        UserSettings.foregroundMonitor.clear();
        UserSettings.termsVersion.clear();
        UserSettings.analyticsEnabled.clear();
        Session.setEnabled(false);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }
}
