package selvolix.smartalytics.tool.integration;

import android.app.Application;

import selvolix.smartalytics.tool.core.settings.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LauncherTest {

    @Test
    public void foregroundSettingCountsUntilTheUserChooses() {
        ToolSettings settings = new ToolSettings("test-licence-key", "test-authorization", "1.0", "1");
        settings.putSetting("skfgmonitorsvc", "true");
        Launcher.init(RuntimeEnvironment.getApplication(), settings);
        assertTrue(Launcher.shouldRunMonitorInForeground());

        UserSettings.foregroundMonitor.setValue(false);
        assertFalse(Launcher.shouldRunMonitorInForeground());
    }
}
