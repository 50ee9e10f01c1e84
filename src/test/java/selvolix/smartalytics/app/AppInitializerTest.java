package selvolix.smartalytics.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import io.selvolix.zinny.R;
import selvolix.smartalytics.activities.SettingsActivity;
import selvolix.smartalytics.telephony.IdentityStore;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.integration.ToolSettings;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {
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

    /** The identity store is a static map that outlives one test's application: start without an identity. */
    @Before
    public void noIdentity() throws Exception {
        java.lang.reflect.Field values = IdentityStore.class.getDeclaredField("values");
        values.setAccessible(true);
        ((java.util.Map<?, ?>) values.get(null)).clear();
    }

    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    static boolean broadcast(String action, String key, String value) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction()) && value.equals(intent.getStringExtra(key))) return true;
        }
        return false;
    }

    /** J12: the identity generation starts and keeps the advertising id as the device id. */
    @Test
    public void identityGenerationKeepsAdvertisingId() throws Exception {
        // registration is behind the licence: the test supplies the tool's settings
        Launcher.init(RuntimeEnvironment.getApplication(), new ToolSettings("test-licence-key", "test-authorization", "1.0", "1"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppInitializer.ensureSmid(activity, new AdvertisingSmidGenerator());
        assertTrue(waitFor(() -> IdentityStore.getValue("imei") != null));
        String adId = advertisingId();
        assertEquals(adId, IdentityStore.getValue("imei"));
        assertTrue(broadcast("SA_evt", "evtText", "evt_SmidGenerationStarted"));

        // the server's registration token carries the smid, which Settings shows
        assertTrue(waitFor(() -> IdentityStore.getSmid() != null));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(IdentityStore.getSmid(), ((TextView) settings.findViewById(R.id.smid_text)).getText().toString());
    }

    static String advertisingId() throws Exception {
        String[] id = new String[1];
        Thread reader = new Thread(() -> id[0] = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId());
        reader.start();
        reader.join();
        return id[0];
    }

    /** Without a network the user is told the internet is needed and nothing is generated. */
    @Test
    public void offlineOnlyTellsInternetIsNeeded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppInitializer.ensureSmid(activity, new AdvertisingSmidGenerator());
        assertTrue(waitFor(() -> broadcast("SA_msg", "messageText", app.getString(R.string.internet_required))));
        assertNull(IdentityStore.getValue("imei"));
    }
}
