package selvolix.smartalytics.market.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.selvolix.zinny.R;
import selvolix.smartalytics.device.DeviceInfo;
import selvolix.smartalytics.devicefilter.ProviderCache;
import selvolix.smartalytics.market.model.view.ProviderViewItem;
import selvolix.smartalytics.telephony.IdentityStore;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceProvidersActivityTest {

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

    /** This phone: an Abc X1 with 4 GB of memory and 64 GB of storage. */
    @Before
    public void setUp() {
        IdentityStore.putValue("token", "phone-" + System.nanoTime());
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "X1");
        DeviceInfo phone = new DeviceInfo("Abc", "X1");
        phone.setRam(4);
        phone.setStorage(64);
        ReflectionHelpers.setStaticField(ProviderCache.class, "deviceSpecs", phone);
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

    static ServiceProvidersActivity open(String serviceType) {
        ProviderCache.setServiceType(serviceType);
        return Robolectric.buildActivity(ServiceProvidersActivity.class).setup().get();
    }

    static SeekBar findSeekBar(View view) {
        if (view instanceof SeekBar) return (SeekBar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SeekBar found = findSeekBar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theBuybackScreensListProvidersWithTheirQuotesAndOpenTheChosenOne() throws Exception {
        ServiceProvidersActivity activity = open("srvBuyback");
        ListView list = activity.findViewById(R.id.providers_list);
        assertTrue(await(() -> list.getAdapter().getCount() == 3));

        // the header comes first, then the providers by priority with this phone's category A price
        ProviderViewItem first = (ProviderViewItem) list.getAdapter().getItem(1);
        ProviderViewItem second = (ProviderViewItem) list.getAdapter().getItem(2);
        assertEquals("Second Life", first.getName());
        assertEquals("120", ProviderCache.formatPrice(first.getPrice()));
        assertEquals("Mega Store", second.getName());
        assertEquals("130", ProviderCache.formatPrice(second.getPrice()));

        activity.onItemClick(list, list.getAdapter().getView(1, null, list), 1, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemDetailsActivity.class.getName(), details.getComponent().getClassName());
        ItemDetailsActivity detailsActivity = Robolectric.buildActivity(ItemDetailsActivity.class, details).setup().get();
        assertEquals("120", ((TextView) detailsActivity.findViewById(R.id.provider_text)).getText().toString());
    }

    @Test
    public void theConditionBarHasOnePositionPerPriceCategory() throws Exception {
        ServiceProvidersActivity activity = open("srvBuyback");
        ListView list = activity.findViewById(R.id.providers_list);
        assertEquals(3, findSeekBar(list.getAdapter().getView(0, null, list)).getMax());
    }

    @Test
    public void theRepairsScreenListsTheRepairsProviders() throws Exception {
        ServiceProvidersActivity activity = open("srvRepair");
        ListView list = activity.findViewById(R.id.providers_list);
        assertTrue(await(() -> list.getAdapter().getCount() == 2));
        assertEquals("Second Life", ((ProviderViewItem) list.getAdapter().getItem(1)).getName());
    }
}
