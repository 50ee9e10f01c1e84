package selvolix.smartalytics.activities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selvolix.smartalytics.tool.core.settings.UserSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThemePickerActivityTest {

    @Before
    public void freshInstall() {
        Screens.freshInstall();
    }


    /** J4: the picked theme is stored and the main screen opens. */
    @Test
    public void pickedThemeIsStoredAndMainOpens() {
        ThemePickerActivity picker = Robolectric.buildActivity(ThemePickerActivity.class).setup().get();
        picker.onThemeSelected("light");
        assertEquals("light", UserSettings.uiTheme.getValue());
        assertEquals(MainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(picker.isFinishing());
    }
}
