package selvolix.smartalytics.upkeep.alerts;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import selvolix.smartalytics.alerts.AlertManager;
import selvolix.smartalytics.battery.BatteryStats;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.core.TimeKeeper;
import selvolix.smartalytics.tool.models.data.BatteryRecord;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertNotificationTest {
    Context context;

    @Before
    public void openStores() {
        context = RuntimeEnvironment.getApplication();
        Session.init(context);
        LocalStorage.open();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // past the first notification interval (30 min)
        ShadowSystemClock.advanceBy(Duration.ofHours(24));
    }

    static void switchOn(AlertBase<?> alert) {
        alert.createHolder().stateSwitch.setChecked(true);
    }

    /** J21: a battery temperature over the high threshold posts the alert notification. */
    @Test
    public void batteryTemperatureOverThresholdPostsANotification() {
        AlertBase<?> alert = (AlertBase<?>) AlertManager.getWatcherList().stream()
                .filter(w -> w instanceof BatteryTempAlert).findFirst().get();
        switchOn(alert);
        BatteryRecord hot = new BatteryRecord(60, (short) 4000, 0, TimeKeeper.getUtcTimeMillis());
        hot.setTemperature((short) 600);
        LocalStorage.saveEntity(hot);

        BatteryStats.getInstance().refresh(Arrays.asList("204"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(127, alert.getState());
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertTrue(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("critical temperature: 60.00"));
        assertEquals("The battery is hot", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void autonomyAboveTheEarlyThresholdStaysOk() {
        long now = TimeKeeper.getUtcTimeMillis();
        // 80 % down to 74 % over 2 hours: 50 h for a full battery
        int[] levels = {80, 78, 76, 74};
        for (int i = 0; i < levels.length; i++) {
            LocalStorage.saveEntity(new BatteryRecord(levels[i], (short) 3900, 0, now - (4 - i) * 3600000L));
        }
        BatteryAutonomyAlert alert = new BatteryAutonomyAlert("autonomyTest");
        alert.onMeasurement(new MeasurementRecord(0, "201", "74", 0, now));
        assertEquals(1, alert.getState());
    }

    @Test
    public void slowChargerAlertKeepsItsSwitchAcrossRestarts() {
        switchOn(new ChargerAlert("slowChargingWatcher"));
        assertTrue(new ChargerAlert("slowChargingWatcher").isEnabled());
    }

    /** An allowance of 30 GB at the default 75 % warning is not yet reached by an unused plan. */
    @Test
    public void cellTrafficWithALargeAllowanceStaysOk() {
        CellTrafficAlert alert = new CellTrafficAlert("cellTrafficTest");
        alert.config.put("monthlyCellTrafic", new JsonPrimitive(30));
        alert.onMeasurement(new MeasurementRecord(0, "530", "0", 0, TimeKeeper.getUtcTimeMillis()));
        assertEquals(1, alert.getState());
    }
}
