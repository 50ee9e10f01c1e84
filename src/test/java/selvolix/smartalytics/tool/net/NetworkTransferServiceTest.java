package selvolix.smartalytics.tool.net;

import android.app.Application;

import selvolix.smartalytics.actions.UpdateDataAction;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.core.TimeKeeper;
import selvolix.smartalytics.tool.core.settings.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkTransferServiceTest {

    @Test
    public void anUnforcedUploadWaitsForTheCooldown() {
        Session.init(RuntimeEnvironment.getApplication());
        LocalStorage.open();
        UserSettings.termsVersion.setValue("1");
        UserSettings.setMeasurementEnabled(true);
        long lastAttempt = TimeKeeper.getUtcTimeMillis() - 1000;
        NetworkTransferService.getMeasurementCooldown().lastAttemptAt = lastAttempt;

        assertFalse(NetworkTransferService.transferData(new UpdateDataAction()));
        // no new attempt was made
        assertEquals(lastAttempt, NetworkTransferService.getMeasurementCooldown().lastAttemptAt);
    }
}
