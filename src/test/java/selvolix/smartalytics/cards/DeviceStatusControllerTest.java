package selvolix.smartalytics.cards;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.eval.activity.DeviceStatusActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceStatusControllerTest {

    @Before
    public void init() {
        Session.init(RuntimeEnvironment.getApplication());
    }

    /** J24: a received status is kept, notified, and opening it clears the "new" mark. */
    @Test
    public void receivedStatusIsNotifiedAndOpened() {
        DeviceStatusController.onStatusReceived("Battery ok. Storage almost full.");
        assertTrue(DeviceStatusController.isStatusNew());

        Context context = RuntimeEnvironment.getApplication();
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Battery ok", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Robolectric.buildActivity(DeviceStatusActivity.class, shadowOf(posted.get(0).contentIntent).getSavedIntent()).setup();
        assertFalse(DeviceStatusController.isStatusNew());
        assertEquals("Battery ok. Storage almost full.", DeviceStatusController.getStatus());
    }
}
