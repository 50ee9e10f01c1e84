package selvolix.smartalytics.activities;

import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.selvolix.zinny.R;
import selvolix.smartalytics.tool.core.settings.UserSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }


    /** J9: the toggles are stored and a new settings screen shows them as left. */
    @Test
    public void togglesPersistAcrossRestart() {
        UserSettings.statusCheck.setValue(true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch status = settings.findViewById(R.id.status_switch);
        assertTrue(status.isChecked());
        status.performClick();
        ((Switch) settings.findViewById(R.id.foreground_monitor_switch)).performClick();
        assertEquals(Boolean.FALSE, UserSettings.statusCheck.getValue());
        assertEquals(Boolean.TRUE, UserSettings.foregroundMonitor.getValue());

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.status_switch)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.foreground_monitor_switch)).isChecked());
    }

    /** The terms link opens the terms for reading only. */
    @Test
    public void termsLinkOpensTermsDisplayOnly() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tc_button).performClick();
        android.content.Intent next = Screens.nextStarted();
        assertEquals(TermsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("dsponly"));
    }
}
