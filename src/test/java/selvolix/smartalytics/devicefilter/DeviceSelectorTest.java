package selvolix.smartalytics.devicefilter;

import android.content.Intent;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.core.net.ApiBase;
import selvolix.smartalytics.market.model.net.sell.DeviceListing;
import selvolix.smartalytics.market.model.net.sell.ListingLineup;
import selvolix.smartalytics.market.model.net.sell.PropertyFilter;
import selvolix.smartalytics.market.model.net.sell.comparator.ListingPriceComparator;
import selvolix.smartalytics.market.model.net.sell.comparator.ListingScoreComparator;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceSelectorTest {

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

    @Before
    public void setUp() {
        ApiBase.setToken("phone-" + System.nanoTime());
        DeviceProperties.initProperties();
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

    static List<String> countsBroadcast() {
        List<String> counts = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.hasExtra("filterCount")) counts.add(intent.getStringExtra("filterCount"));
        }
        return counts;
    }

    @Test
    public void listingsComeBackFilteredAndSortedAsAsked() throws Exception {
        List<PropertyFilter> filters = ObjectUtils.newVector(
                new PropertyFilter("brand", "Abc", 1), new PropertyFilter("maxPrice", "400", 2));
        assertTrue(await(() -> DeviceSelector.requestListings(filters)));
        assertTrue(await(() -> !DeviceSelector.getListings().isEmpty()));

        for (DeviceListing listing : DeviceSelector.getListings()) {
            assertEquals("Abc", listing.getBrand());
            assertTrue(listing.getPrice() <= 400);
        }
        List<ListingLineup> sorted = DeviceSelector.sortLineups(DeviceSelector.getLineups(), new ListingPriceComparator(true));
        for (int i = 1; i < sorted.size(); i++) {
            assertTrue(sorted.get(i - 1).getMinPrice() <= sorted.get(i).getMinPrice());
        }
    }

    @Test
    public void theFilterCountFollowsTheFilters() throws Exception {
        assertTrue(await(() -> DeviceSelector.requestFilterCount(DeviceSelector.defaultFilters())));
        assertTrue(await(() -> countsBroadcast().size() == 1));
        List<PropertyFilter> stricter = ObjectUtils.newVector(new PropertyFilter("storage", "256", 1));
        assertTrue(await(() -> DeviceSelector.requestFilterCount(stricter)));
        assertTrue(await(() -> countsBroadcast().size() == 2));

        List<String> counts = countsBroadcast();
        assertTrue(Integer.parseInt(counts.get(1)) < Integer.parseInt(counts.get(0)));
    }

    @Test
    public void aFavouritePersists() throws Exception {
        assertTrue(await(() -> DeviceSelector.requestListings(null)));
        assertTrue(await(() -> !DeviceSelector.getLineups().isEmpty()));
        ListingLineup lineup = DeviceSelector.getLineups().iterator().next();

        assertTrue(DeviceSelector.toggleFavorite(lineup));
        assertTrue(await(() -> String.valueOf(FileOps.readPrivateFile("favKeys.json")).contains(lineup.getDeviceKey())));
        assertTrue(await(() -> {
            String cached = String.valueOf(FileOps.readPrivateFile("listings.json"));
            return cached.contains(lineup.getDeviceKey()) && cached.trim().endsWith("}");
        }));

        // a new start reads the favourites back from the files
        ReflectionHelpers.setStaticField(DeviceSelector.class, "initialized", false);
        DeviceSelector.getFavoriteKeys().clear();
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(DeviceSelector.class, "lineupMap").clear();
        DeviceSelector.init();

        Collection<ListingLineup> favorites = DeviceSelector.getFavoriteLineups();
        assertEquals(1, favorites.size());
        assertEquals(lineup.getDeviceKey(), favorites.iterator().next().getDeviceKey());
        assertFalse(favorites.iterator().next().getListings().isEmpty());
    }

    /** J25: sorting by match score keeps the order also for scores less than a point apart. */
    @Test
    public void closeMatchScoresAreSortedInOrder() {
        List<ListingLineup> lineups = new ArrayList<>();
        for (double score : new double[]{0.506, 0.500, 0.503}) {
            ListingLineup lineup = new ListingLineup("phone-" + score);
            lineup.setMatchingScore(score);
            lineups.add(lineup);
        }
        List<ListingLineup> sorted = DeviceSelector.sortLineups(lineups, new ListingScoreComparator(true));
        for (int i = 1; i < sorted.size(); i++) {
            assertTrue(sorted.get(i - 1).getMatchingScore() <= sorted.get(i).getMatchingScore());
        }
    }
}
