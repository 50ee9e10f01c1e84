package selvolix.smartalytics.insights;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.app.wallet.Wallet;
import selvolix.smartalytics.core.net.ApiBase;
import selvolix.smartalytics.eval.model.net.AiInsightReqData;
import selvolix.smartalytics.eval.model.net.InsightArticle;
import selvolix.smartalytics.telephony.IdentityStore;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InsightManagerTest {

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

    /** The app once billing has set up and loaded the wallet, with the phone's token. */
    static void appReady() throws InterruptedException {
        if (!InAppStore.get().isConnected()) {
            // billing connects at most once per 5 s of uptime; the app's next restore connects it
            ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
            InAppStore.get().restore();
        }
        for (int i = 0; i < 600 && !InAppStore.get().isConnected(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        ApiBase.setToken("insight-phone");
        IdentityStore.putValue("token", "insight-phone");
    }

    @Test
    public void anInsightRequestChargesACoinAndGivesTheAnswer() throws Exception {
        appReady();
        Wallet.reload(null);
        int before = Wallet.getBalance();
        int sent = server.uploadCount("ai-insights");
        AtomicReference<List<InsightArticle>> shown = new AtomicReference<>();

        InsightManager.fetchInsights(InsightManager.createRequest("battery"), 30_000, (articles, time) -> shown.set(articles));

        assertEquals(before - 1, Wallet.getBalance());
        assertFalse(shown.get().isEmpty());
        assertTrue(shown.get().get(0).getTitle().startsWith("Summary"));
        assertEquals(sent + 1, server.uploadCount("ai-insights"));
    }

    @Test
    public void anEmptyWalletSendsNoRequest() throws Exception {
        appReady();
        while (Wallet.getBalance() > 0) Wallet.spend(1, "test charge");
        int sent = server.uploadCount("ai-insights");
        AtomicReference<List<InsightArticle>> shown = new AtomicReference<>();

        InsightManager.fetchInsights(InsightManager.createRequest("battery"), 30_000, (articles, time) -> shown.set(articles));

        assertNull(shown.get());
        assertEquals(sent, server.uploadCount("ai-insights"));
    }
}
