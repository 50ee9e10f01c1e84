package selvolix.smartalytics.activities;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.theme3.AppTheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReamActivityTest {

    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }

    AlarmManager alarms(Context ream) {
        return (AlarmManager) ream.getSystemService(Context.ALARM_SERVICE);
    }

    /** Reached on a first run, the home page sets the daily status alarm and ends the first run. */
    @Test
    public void firstRunSetsStatusAlarm() {
        Session.setEnabled(true);
        ReamActivity ream = Robolectric.buildActivity(ReamActivity.class).setup().get();
        assertNotNull(shadowOf(alarms(ream)).getNextScheduledAlarm());
        assertFalse(Session.isEnabled());
    }

    @Test
    public void laterRunSetsNoAlarm() {
        ReamActivity ream = Robolectric.buildActivity(ReamActivity.class).setup().get();
        assertNull(shadowOf(alarms(ream)).getNextScheduledAlarm());
    }

    /** J7: the bell says so when there is no device status to show yet. */
    @Test
    public void bellWithoutStatusSaysSo() {
        ReamActivity ream = Robolectric.buildActivity(ReamActivity.class).setup().get();
        ((View) ReflectionHelpers.getField(ream, "bellIcon")).performClick();
        assertTrue(Screens.waitFor(() -> "status not available".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** J4: in the theme editor, a colour code being typed that doesn't parse yet keeps the colour. */
    @Test
    public void anUnfinishedColourCodeKeepsTheColour() {
        ReamActivity ream = Robolectric.buildActivity(ReamActivity.class).setup().get();
        ream.openThemePicker();
        Object orange = AppTheme.themeValues.get("orange");
        ViewGroup row = (ViewGroup) Screens.findText(ream, "orange").getParent();

        ((EditText) row.getChildAt(2)).setText("FFFFA72");

        assertEquals(orange, AppTheme.themeValues.get("orange"));
    }
}
