package selvolix.smartalytics.autonomy;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonArray;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.core.net.ApiBase;
import selvolix.smartalytics.evaluation.view.ActivityHolder;
import selvolix.smartalytics.time.LocalStorage;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChargingSpeedRunTest {
    static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start();
        ReplacementServer.pointAppAt(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** J20: a ten-minute charging run while plugged in ends with its speed shown, saved and uploaded. */
    @Test
    public void chargingRunEndsWithResultAndUpload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Session.init(context);
        LocalStorage.open();
        ApiBase.setToken("charging-test-token");
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        BatteryManager battery = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 50);

        Map<String, Object> shown = new HashMap<>();
        ChargingSpeedTest test = new ChargingSpeedTest();
        test.getPresenter().attach(context, new ActivityHolder<KeyValue, Object>() {
            @Override
            public void accept(KeyValue data) {
                shown.put(data.getKey(), data.getValue());
            }
        });
        ((View.OnClickListener) shown.get("prsEnableStartBtn")).onClick(null);

        for (int level = 51; level <= 55; level++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
            shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
        // the result is saved on the pool thread after the upload's answer
        File results = FileOps.internalFile("chgres");
        for (int i = 0; i < 100 && (results.list() == null || results.list().length == 0); i++) Thread.sleep(100);

        assertEquals(1, server.uploadCount("charging-speed"));
        File[] saved = results.listFiles();
        assertEquals(1, saved.length);
        // 4 levels from the first rise (51) to 55 in the last 500 s: 29 % per hour
        assertTrue(saved[0].getName(), saved[0].getName().contains("_ 29_"));
    }

    /** J20: a run saved where the decimal separator is a comma keeps a duration its history can read. */
    @Test
    public void aSavedRunKeepsAReadableDurationInAnyLocale() {
        Session.init(RuntimeEnvironment.getApplication());
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            File saved = BatteryDataUtils.persistRecords(FileOps.internalFile("chgres"), new JsonArray(), 1000L, 4200, -3700, 95.5f);
            assertEquals(95.5f, Float.parseFloat(saved.getName().split("_")[3]), 0f);
        } finally {
            Locale.setDefault(before);
        }
    }
}
