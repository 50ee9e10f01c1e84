package selvolix.smartalytics.battery;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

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

import io.selvolix.zinny.R;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.models.data.BatteryRecord;
import selvolix.smartalytics.tool.receivers.BatteryReceiver;
import selvolix.smartalytics.ui.provider.BatteryWidgetProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatteryStatsTest {
    Context context;

    @Before
    public void openStores() {
        context = RuntimeEnvironment.getApplication();
        Session.init(context);
        LocalStorage.open();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static Intent batteryChanged(int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300);
    }

    /** J19: broadcasts of the last hours become records, and the battery widget shows the rate. */
    @Test
    public void batteryBroadcastsBecomeRecordsAndTheWidgetShowsTheRate() {
        BatteryReceiver receiver = new BatteryReceiver();
        context.registerReceiver(receiver, receiver.getFilter());
        ShadowSystemClock.advanceBy(Duration.ofHours(240).plusMinutes(30));
        for (int level : new int[]{80, 78, 76, 74}) {
            context.sendBroadcast(batteryChanged(level));
            shadowOf(Looper.getMainLooper()).idle();
            ShadowSystemClock.advanceBy(Duration.ofHours(1));
        }
        assertEquals(4, LocalStorage.countEntities(BatteryRecord.class));

        // 4 levels over the last 2 hours of the run: 50 h for 100 %, counted up to the current hour
        int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(BatteryWidgetProvider.class, R.layout.widget_battery);
        TextView autonomy = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id).findViewById(R.id.battery_autonomy_text);
        assertEquals("50.0", autonomy.getText().toString());
    }

    @Test
    public void averageCurrentTextIsTheAverageNotTheCurrentNow() {
        BatteryRecord record = new BatteryRecord(50, (short) 3900, 0, 1000L);
        record.setCurrent(-100);
        record.setAverageCurrent(-250);
        LocalStorage.saveEntity(record);
        assertEquals("-250", BatteryStats.getInstance().getAverageCurrentText());
    }

    @Test
    public void lastLevelOfAOneRecordChargingRun() {
        LocalStorage.saveEntity(new BatteryRecord(55, (short) 4100, 0x80, 1000L));
        BatteryStats.getInstance().refresh(Arrays.asList("701"));
        assertEquals("55", BatteryStats.getInstance().getLastLevel());
    }

    /** J20: the charge statistics give the highest temperature of the charging run. */
    @Test
    public void maxTemperatureIsTheHighestOfTheRun() {
        long t = 1000L;
        for (int tenths : new int[]{340, 370, 390, 360}) {
            BatteryRecord record = new BatteryRecord(50, (short) 4100, 0x80, t += 60000L);
            record.setTemperature((short) tenths);
            LocalStorage.saveEntity(record);
        }
        BatteryStats.getInstance().refresh(Arrays.asList("704"));
        assertEquals("39.0 \u00B0C", BatteryStats.getInstance().getMaxTemperature());
    }

    @Test
    public void usbDetachedWhenUnplugged() {
        BatteryRecord unplugged = new BatteryRecord(50, (short) 3900, 0, 1000L);
        unplugged.setChargerType((byte) 0);
        LocalStorage.saveEntity(unplugged);
        assertEquals("YES", UsbMeasurement.usbDetachedFlag());
        assertEquals("", UsbMeasurement.usbAttachedFlag());
    }

    @Test
    public void voltageTextIsInVolts() {
        LocalStorage.saveEntity(new BatteryRecord(50, (short) 3900, 0, 1000L));
        assertEquals("3.900V", BatteryStats.getInstance().getVoltageText());
    }
}
