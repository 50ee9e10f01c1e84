package selvolix.smartalytics;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selvolix.smartalytics.activities.MainActivity;
import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app2.Navigation;
import selvolix.smartalytics.bot.AppBootstrap;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.tool.core.settings.UserSettings;
import selvolix.smartalytics.ui.activity.DrawerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartAppTest {

    /** J1: the app's start builds the tabs and the drawer, names the main screen and marks a first run. */
    @Test
    public void firstStartSetsUpTheApp() throws Exception {
        SmartApp app = (SmartApp) RuntimeEnvironment.getApplication();
        // The settings' read caches outlive one test's application, so the start is run again on a
        // fresh install.
        for (int i = 0; i < 1000 && UserSettings.statusCheck.getValue() == null; i++) {
            Thread.sleep(20);
        }
        AppBootstrap.firstStartTimeSetting.clear();
        UserSettings.statusCheck.clear();
        Session.setEnabled(false);
        app.onCreate();
        assertSame(MainActivity.class, Navigation.getMainActivityClass());
        assertEquals(5, AppState.menuFactory.getItemArray().length);
        assertNotNull(DrawerActivity.screenRegistry);
        // the first-start task writes the status check last
        for (int i = 0; i < 1000 && UserSettings.statusCheck.getValue() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(AppBootstrap.firstStartTimeSetting.getValue());
        assertTrue(Session.isEnabled());
        assertEquals(Boolean.TRUE, UserSettings.statusCheck.getValue());
    }
}
