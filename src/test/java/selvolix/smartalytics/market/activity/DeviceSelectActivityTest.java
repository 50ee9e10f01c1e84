package selvolix.smartalytics.market.activity;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import selvolix.smartalytics.core.net.ApiBase;
import selvolix.smartalytics.devicefilter.DeviceProperties;
import selvolix.smartalytics.devicefilter.DeviceSelector;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceSelectActivityTest {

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

    /** Lets the clock and the main thread run until done answers true (asked once per step). */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        return false;
    }

    @Test
    public void rateMyPhoneShowsTheScoreComputedForThisPhone() throws Exception {
        ApiBase.setToken("phone-" + System.nanoTime());
        DeviceProperties.initProperties();

        DeviceSelectActivity activity = Robolectric.buildActivity(DeviceSelectActivity.class).setup().get();

        // the eval stats reach the selector, which asks the server to rate this phone
        assertTrue(await(() -> DeviceSelector.getEvalStats() != null && DeviceSelector.getDeviceDetails() != null));
        assertNotNull(DeviceSelector.getEvalStats().get("totalTests"));
        Double score = DeviceSelector.getDeviceDetails().getRecommendation().getCurrentRating();
        assertTrue(score > 0 && score <= 100);
        String label = DeviceProperties.getRatingLabel(score);
        assertTrue(await(() -> label.contentEquals(activity.devicePanel.ratingText.getText())));
    }

    /** J25: asking for the phone list before any phones came leaves the rating step to come back to. */
    @Test
    public void theRatingStepComesBackAfterAnEmptyPhoneList() {
        DeviceSelectActivity activity = Robolectric.buildActivity(DeviceSelectActivity.class).setup().get();
        ReflectionHelpers.setStaticField(DeviceSelector.class, "listings", null);
        activity.goToStep(1);
        activity.goToStep(0);
        assertNotNull(activity.devicePanel.getView().getParent());
    }
}
