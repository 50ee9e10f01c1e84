package selvolix.smartalytics.tool.core;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import selvolix.smartalytics.actions.SamplingAction;
import selvolix.smartalytics.actions.TrackingAction;
import selvolix.smartalytics.actions.UpdateDataAction;
import selvolix.smartalytics.action.GenericAction;
import selvolix.smartalytics.bot.FcmTokenManager;
import selvolix.smartalytics.cards.DeviceStatusController;
import selvolix.smartalytics.cards.DiagnosticsState;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.telephony.IdentityStore;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.core.settings.UserSettings;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.integration.ToolSettings;
import selvolix.smartalytics.tool.models.ParameterConfiguration;
import selvolix.smartalytics.tool.models.data.ConfigurationRecord;
import selvolix.smartalytics.tool.models.data.SamplingRunRecord;
import selvolix.smartalytics.tool.net.NetworkTransferService;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background collection jobs J27 to J32 against the replacement server. The tool is started
 * with the test's own settings (the app's start passes no licence key, so Launcher.init stops
 * there).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackgroundCollectionTest {

    static ReplacementServer server;
    Context context;

    @BeforeClass
    public static void startServer() throws IOException {
        server = ReplacementServer.start();
        ReplacementServer.pointAppAt(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startTool() {
        context = RuntimeEnvironment.getApplication();
        Launcher.init(context, new ToolSettings("test-licence-key", "test-authorization", "1.0", "1"));
        // the user turned data sharing on
        UserSettings.setMeasurementEnabled(true);
    }

    @After
    public void stopMonitor() {
        DeviceMonitorService.stopDirect();
    }

    /** J27 */
    @Test
    public void monitorRunsUntilItsStopMessage() {
        Launcher.startMonitor();
        assertTrue(DeviceMonitorService.isRunning());

        DeviceMonitorService.getHandler().sendEmptyMessage(43681);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(DeviceMonitorService.isRunning());
    }

    /** J28 */
    @Test
    public void sampleIsTakenAndStoredEncrypted() {
        scheduleParameter(101);
        long runs = LocalStorage.countEntities(SamplingRunRecord.class);

        SamplingAgent.getInstance().processIntent(
                IntentFactory.createIntent(context, SamplingAgent.class, new SamplingAction("TEST")));

        assertEquals(runs + 1, LocalStorage.countEntities(SamplingRunRecord.class));
        assertEquals(Build.BRAND, SamplingAgent.getMeasurement("101").getParameterValue());
        SamplingRunRecord run = LocalStorage.getBox(SamplingRunRecord.class).getAll().get((int) runs);
        assertFalse(run.getContent().contains("paramValue"));
    }

    /** J29 */
    @Test
    public void uploadReachesTheServerWithEncryptedContentAndWrappedKey() {
        scheduleParameter(101);
        SamplingAgent.sample(new SamplingAction("TEST"));
        int before = server.uploadCount("measurements");

        assertTrue(NetworkTransferService.transferData(new UpdateDataAction().requestForceFlush()));

        assertEquals(before + 1, server.uploadCount("measurements"));
        JsonObject body = server.lastUpload("measurements").json().getAsJsonObject();
        JsonObject metric = body.getAsJsonArray("metrics").get(0).getAsJsonObject();
        assertFalse(metric.get("value").getAsString().contains(Build.BRAND));
        assertTrue(body.getAsJsonObject("secretMap").has(metric.get("secretId").getAsString()));
    }

    /** J30 */
    @Test
    public void trackingFetchesAndAppliesTheConfigAndTheLicenceStaysExpired() throws InterruptedException {
        IdentityStore.putValue("firebaseId", "test-installation");
        syncTime();

        SupervisorAgent.getInstance().processIntent(
                IntentFactory.createIntent(context, SupervisorAgent.class, new TrackingAction()));

        assertNotNull(SupervisorAgent.getToken());
        // the bundled default config has no schedules: these come from the server's
        assertTrue(LocalStorage.countEntities(ConfigurationRecord.class) > 0);
        assertTrue(LicenseManager.isExpired());
    }

    /** J31 */
    @Test
    public void timeIsSyncedAgainstTheNtpResponder() throws InterruptedException {
        int requests = server.ntpRequests();

        syncTime();

        assertEquals(requests + 1, server.ntpRequests());
        assertTrue(TimeKeeper.isNtpReference());
    }

    /** J32 */
    @Test
    public void pushWithActionSampleTakesASample() {
        // a pushed sample is taken only once the terms are accepted
        UserSettings.termsVersion.setValue("1");
        scheduleParameter(101);
        long runs = LocalStorage.countEntities(SamplingRunRecord.class);

        FcmTokenManager.onMessageReceived(context, Collections.singletonMap("action", "sample"));

        assertEquals(runs + 1, LocalStorage.countEntities(SamplingRunRecord.class));
    }

    static void syncTime() throws InterruptedException {
        TimeKeeper.syncTime(true, null);
        for (int i = 0; i < 50 && !TimeKeeper.isSynced(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** J32: the push token goes to the server once */
    @Test
    public void pushTokenIsSentToTheServer() throws InterruptedException {
        int before = server.uploadCount("fcmtokens");

        FcmTokenManager.initFirebase();
        for (int i = 0; i < 50 && server.uploadCount("fcmtokens") == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        assertEquals(before + 1, server.uploadCount("fcmtokens"));
    }

    /** J32: the live feed uploads each measured text as it is, without JSON's quotes */
    @Test
    public void liveFeedUploadsPlainValues() throws InterruptedException {
        int before = server.uploadCount("devicetests");

        FcmTokenManager.onMessageReceived(context, Collections.singletonMap("remoteDiagnostic", "true"));
        for (int i = 0; i < 300 && server.uploadCount("devicetests") == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        FcmTokenManager.onMessageReceived(context, Collections.singletonMap("remoteDiagnostic", "false"));

        String uploaded = server.lastUpload("devicetests").text();
        assertTrue(uploaded, uploaded.contains("\"SPEAKER\""));
    }

    /** J32: a remote diagnostic request switches the live feed to the requested state only */
    @Test
    public void remoteDiagnosticSetsTheRequestedState() {
        boolean on = !DiagnosticsState.isFeedActive();
        String value = String.valueOf(on);

        FcmTokenManager.onMessageReceived(context, Collections.singletonMap("remoteDiagnostic", value));
        FcmTokenManager.onMessageReceived(context, Collections.singletonMap("remoteDiagnostic", value));

        assertEquals(on, DiagnosticsState.isFeedActive());
    }

    /** J24: the phone's status comes as text; the notification shows its first sentence. */
    @Test
    public void dailyStatusIsNotifiedByItsFirstSentence() {
        SupervisorAgent.generateSmid(true);
        NetworkTransferService.getInstance().handleIntent(IntentFactory.createIntent(context, NetworkTransferService.class,
                new GenericAction("device_status", null)));

        String status = DeviceStatusController.getStatus();
        assertTrue(status, status.contains(" is registered.\n\n- Device specs: "));
        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(status.substring(0, status.indexOf('.')), posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** A configuration of the parameter in mode 1, as the server's config gives it. */
    static void scheduleParameter(int paramId) {
        ParameterConfiguration pc = new ParameterConfiguration();
        pc.setParamFields(field(paramId));
        pc.setModeFields(field(1));
        pc.setPriorityFields(field(1));
        pc.setPeriod(15);
        LocalStorage.saveEntity(new ConfigurationRecord(1L, pc));
    }

    private static Map<String, Object> field(int id) {
        Map<String, Object> m = new HashMap<>();
        m.put(ParameterConfiguration.PARAM_ID_NAME, id);
        return m;
    }
}
