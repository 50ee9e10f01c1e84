package selvolix.smartalytics.devicebrowser;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.selvolix.zinny.R;
import selvolix.smartalytics.core.net.ApiBase;
import selvolix.smartalytics.devicefilter.DeviceProperties;
import selvolix.smartalytics.devicefilter.DeviceSelector;
import selvolix.smartalytics.market.model.net.sell.DeviceListing;
import selvolix.smartalytics.market.model.net.sell.ListingLineup;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceListingsViewTest {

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

    DeviceListingsView offers;

    /** The offers of the Abc X1 (new and refurbished), as the buy button hands them over. */
    @Before
    public void showOffers() throws Exception {
        ApiBase.setToken("phone-" + System.nanoTime());
        DeviceProperties.initProperties();
        assertTrue(await(() -> DeviceSelector.requestListings(null)));
        assertTrue(await(() -> lineup("abcx1644") != null));
        offers = new DeviceListingsView(1080, 1920);
        offers.showListings(lineup("abcx1644").getListings());
    }

    static ListingLineup lineup(String key) {
        for (ListingLineup lineup : DeviceSelector.getLineups()) {
            if (lineup.getDeviceKey().equals(key)) return lineup;
        }
        return null;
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

    View findRow(String offerType) {
        for (int i = 0; i < offers.listingsGroup.getChildCount(); i++) {
            Object tag = offers.listingsGroup.getChildAt(i).getTag();
            if (tag instanceof DeviceListing && offerType.equals(((DeviceListing) tag).getOfferType())) {
                return offers.listingsGroup.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void anOfferOpensItsLink() {
        View row = findRow("new");
        DeviceListing listing = (DeviceListing) row.getTag();
        row.performClick();

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(listing.getTargetUrl(), opened.getDataString());
        assertTrue(opened.getDataString().startsWith(server.baseUrl()));
    }

    @Test
    public void refurbishedOffersGetTheirSubtitle() {
        View header = null;
        for (int i = 0; i < offers.listingsGroup.getChildCount() && header == null; i++) {
            TextView title = offers.listingsGroup.getChildAt(i).findViewById(R.id.title_text);
            if (title != null && "refurbished".contentEquals(title.getText())) header = offers.listingsGroup.getChildAt(i);
        }
        assertNotNull(header);
        TextView subtitle = header.findViewById(R.id.subtitle_text);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.listing_subtitle_reconditioned), subtitle.getText().toString());
    }
}
