package selvolix.smartalytics.ui.activity;

import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import selvolix.smartalytics.activities.CoverageActivity;
import selvolix.smartalytics.activities.LogsActivity;
import selvolix.smartalytics.activities.ReamActivity;
import selvolix.smartalytics.activities.SettingsActivity;
import selvolix.smartalytics.app2.menu.MenuOptionBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    /** J7: the home page carries the drawer, and each of its entries opens that entry's screen. */
    @Test
    public void drawerEntriesOpenTheirScreens() {
        ReamActivity ream = Robolectric.buildActivity(ReamActivity.class).setup().get();
        assertTrue(DrawerActivity.navigationHelper.getActivity() == ream);
        List<? extends MenuOptionBase<?, Class<?>>> items = DrawerActivity.screenRegistry.getItems();
        assertTrue(items.stream().anyMatch(item -> item.getDataClass() == CoverageActivity.class));
        for (MenuOptionBase<?, Class<?>> item : items) {
            item.view.performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(item.getDataClass().getName(), started.getComponent().getClassName());
            // The home page is the drawer's main entry: launches from it carry the interstitial flag.
            assertTrue(started.getBooleanExtra("showThrottledInterstitial", false));
        }
    }

    /** Launches from any other drawer screen go without the flag. */
    @Test
    public void otherScreensLaunchWithoutInterstitialFlag() {
        Robolectric.buildActivity(LogsActivity.class).setup();
        MenuOptionBase<?, Class<?>> settings = DrawerActivity.screenRegistry.getItems().stream()
                .filter(item -> item.getDataClass() == SettingsActivity.class).findFirst().get();
        settings.view.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra("showThrottledInterstitial"));
    }
}
