package app.webview;

import android.app.Activity;
import android.app.Application;

import com.microsoft.clarity.models.telemetry.ErrorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.webview.callbacks.ActivityLifecycleListener;

import static org.junit.Assert.assertEquals;

/** Example: the tracker reports an activity's states to the listeners added to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityLifecycleTrackerTest {

    @Test
    public void reportsAnActivitysStates() {
        List<String> states = new ArrayList<>();
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker(RuntimeEnvironment.getApplication());
        tracker.addCallback(new ActivityLifecycleListener() {
            public void onActivityStarted(Activity activity) { states.add("started"); }
            public void onActivityResumed(Activity activity) { states.add("resumed"); }
            public void onActivityPaused(Activity activity) { states.add("paused"); }
            public void onActivityStopped(Activity activity) { states.add("stopped"); }
            public void onActivityDestroyed(Activity activity) { states.add("destroyed"); }
            public void onError(Exception exception, ErrorType errorType) { states.add("error " + errorType); }
        });

        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();

        assertEquals(Arrays.asList("started", "resumed", "paused", "stopped", "destroyed"), states);
    }
}
