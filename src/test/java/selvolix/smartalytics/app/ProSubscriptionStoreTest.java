package selvolix.smartalytics.app;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.selvolix.zinny.R;
import selvolix.smartalytics.activities.IAPActivity;
import selvolix.smartalytics.ads.GoogleAdsHelper;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.app.wallet.Wallet;
import selvolix.smartalytics.sensors.ProximityEval;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProSubscriptionStoreTest {

    static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start();
        ReplacementServer.pointAppAt(server);
    }

    @AfterClass
    public static void stopServer() {
        BillingClient.clearPurchases();
        server.stop();
    }

    @Before
    public void forgetPurchases() {
        BillingClient.clearPurchases();
    }

    /** Runs the main looper and waits for the pool threads until done holds, or about 10 s. */
    static boolean await(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return done.getAsBoolean();
    }

    /**
     * The app's store once billing has set up and the plan is known. Billing connects at most once
     * per 5 s of uptime, so at start the app's next restore is the one that connects it.
     */
    static InAppStore appStore() {
        InAppStore store = InAppStore.get();
        if (!store.isConnected()) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
            store.restore();
        }
        assertTrue(await(store::isConnected));
        return store;
    }

    @Test
    public void subscriptionScreenListsTheStandInsPlans() {
        appStore();
        assertTrue(await(() -> !BillingManager.getInstance().isProductCacheEmpty()));
        IAPActivity activity = Robolectric.buildActivity(IAPActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        GridLayout plans = activity.findViewById(R.id.subs_group);
        // the promo plan shows only in the trial hour after the first exit attempt
        assertEquals(2, plans.getChildCount());
    }

    @Test
    public void aPurchaseTurnsProOnThroughTheServersExpiry() {
        appStore();
        ProSubscriptionStore store = new ProSubscriptionStore();
        BillingClient.recordPurchase(RuntimeEnvironment.getApplication(), "pro_monthly_wo_trial");

        store.restore();

        assertTrue(await(store::isPending));
    }

    @Test
    public void aPurchaseWithoutTheServersExpiryStaysFree() {
        appStore();
        ProSubscriptionStore store = new ProSubscriptionStore();
        Purchase purchase = BillingClient.recordPurchase(RuntimeEnvironment.getApplication(), "pro_yearly_wo_trial2");
        System.clearProperty("billing.purchase." + purchase.getPurchaseToken());

        store.restore();

        assertFalse(await(store::isPending));
    }

    @Test
    public void aFreeUserSeesAdSlotsFilled() {
        appStore();
        assertTrue(InAppStore.isActiveSubscriber());
        FrameLayout slot = new FrameLayout(RuntimeEnvironment.getApplication());

        AdView banner = GoogleAdsHelper.addBanner(slot, null, "ca-app-pub-3940256099942544/6300978111");
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(banner);
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void aCoinChargeLowersTheBalance() {
        appStore();
        Wallet.reload(null);
        int before = Wallet.getBalance();

        assertTrue(Wallet.spend(1, "test charge"));

        assertEquals(before - 1, Wallet.getBalance());
    }

    @Test
    public void aChargeAboveTheBalanceIsRefused() {
        appStore();
        int before = Wallet.getBalance();

        assertFalse(Wallet.spend(before + 1, "test charge"));

        assertEquals(before, Wallet.getBalance());
    }

    @Test
    public void aProFeatureIsClosedToAFreeUser() {
        InAppStore store = appStore();

        assertFalse(store.queryPurchase(ProximityEval.class, false));
        assertTrue(store.queryPurchase(IAPActivity.class, false));
    }
}
