package selvolix.smartalytics.ui.activity;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import selvolix.smartalytics.action.ActivityAction;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.activities.SettingsActivity;
import selvolix.smartalytics.core.ActivityLauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** The app's in-app broadcasts reach the screen in front: a message is shown, an activity action opens its screen. */
    @Test
    public void inAppBroadcastsReachTheScreen() {
        BaseActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ActivityLauncher.broadcastAction(new MessageAction("hello from the app"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello from the app", ShadowToast.getTextOfLatestToast());

        ActivityLauncher.broadcastAction(new ActivityAction(SettingsActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
