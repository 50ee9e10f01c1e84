/*
 * Gathers device data, eval stats, app usage, brands and market listings for choosing a device,
 * and keeps favorite lineups across runs. init loads three private JSON files: device details,
 * lineups and favorite keys. Network calls run on background threads, and each result is announced
 * by broadcasting an event action. setEvalStats stores the stats and then calls refreshAll, so
 * later recommendation requests carry test counts. Listing and count requests are throttled by
 * timestamps, and a value of -1 marks a request still in flight. parseListings groups listings
 * into lineups by device key.
 */
package selvolix.smartalytics.devicefilter;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.action.GenericAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Parsers;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.device.AndroidVersion;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.binding.BinderRegistry;
import selvolix.smartalytics.listings.api.ListingsApi;
import selvolix.smartalytics.empty.Stub;
import selvolix.smartalytics.actions.EventAction;
import selvolix.smartalytics.battery.AppCollector;
import selvolix.smartalytics.market.model.device.DeviceProperty;
import selvolix.smartalytics.market.model.device.EnumDeviceProperty;
import selvolix.smartalytics.market.model.device.IntegerDeviceProperty;
import selvolix.smartalytics.market.model.net.sell.DeviceDetails;
import selvolix.smartalytics.market.model.net.sell.DeviceListing;
import selvolix.smartalytics.market.model.net.sell.ListingLineup;
import selvolix.smartalytics.market.model.net.sell.PropertyFilter;
import selvolix.smartalytics.tool.core.TimeKeeper;
import selvolix.smartalytics.tool.models.AppUsageEntry;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import static selvolix.smartalytics.core.ActivityLauncher.broadcastAction;
import static selvolix.smartalytics.core.ObjectUtils.callOrDefaultLogged;
import static selvolix.smartalytics.core.ObjectUtils.newHashMap;
import static selvolix.smartalytics.core.ThreadHelper.executeOnThreadPool;
import static selvolix.smartalytics.core.ThreadHelper.callSafely;
import static selvolix.smartalytics.core.ThreadHelper.executeSerial;
import static selvolix.smartalytics.core.ThreadHelper.runOnMainThread;
import static selvolix.smartalytics.core.ThreadHelper.runSafely;
import static selvolix.smartalytics.convert.JsonMapper.fromTree;
import static selvolix.smartalytics.convert.JsonMapper.getTree;
import static selvolix.smartalytics.convert.JsonMapper.listFromJson;
import static selvolix.smartalytics.convert.JsonMapper.toJson;
import static selvolix.smartalytics.convert.JsonMapper.toJsonString;
import static selvolix.smartalytics.core.files.FileOps.readPrivateFile;
import static selvolix.smartalytics.core.files.FileOps.writeFile;
import static selvolix.smartalytics.core.logging.Logger2.logDebug;
import static selvolix.smartalytics.core.logging.Logger2.logObjects;

public class DeviceSelector {

    /**
     * Writes the whole favorite key list as JSON on the thread pool, so the caller does not wait
     * for file I/O.
     */
    static void saveFavorites() {

        executeOnThreadPool(() -> {
            File prefsFile = FileOps.internalFile(favoritesFile);
            writeFile(toJson(favoriteKeys), prefsFile);
        });
    }

    /**
     * Sends an event at once if usage was already categorized. Otherwise it fetches usage in the
     * background and broadcasts only after the server reply parses; empty usage or a failure sends
     * nothing.
     */
    public static void retrieveAppUsage() {

        JsonObject prev = usageJson;
        if (prev != null) {
            broadcastAction(new EventAction(EVT_DEVSEL_APP_USAGE_RETRIEVED));
            return;
        }

        /// only for android 21+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            // The window ends at the value TimeKeeper.getUtcHourStart returns.
            long endTimeMillis = TimeKeeper.getUtcHourStart();
            // 7 days × 24 h × 3600 s × 1000 ms = 604800000.
            long timeWindowMillis = 604800000L; // fetch last week of usage

            executeOnThreadPool(() -> {
                List<AppUsageEntry> uses = AppCollector.getAppUsage(0, endTimeMillis - timeWindowMillis, endTimeMillis);
                if (!uses.isEmpty()) {
                    JsonElement usesJson = toJsonString(uses);
                    try {
                        String categorizedUses = ListingsApi.postAppCategoryUsage(usesJson);
                        Logger2.logDebug("devsel> rat got usage " + categorizedUses);
                        // The parsed reply is cached here, so later calls take the early return
                        // and make no network request.
                        usageJson = getTree().parse(categorizedUses).getAsJsonObject();
                        broadcastAction(new EventAction(EVT_DEVSEL_APP_USAGE_RETRIEVED));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns the live shared list rather than a copy.
     */
    public static List<String> getFavoriteKeys() {
        return favoriteKeys;
    }

    /**
     * Returns null when there are no favorites or lineupMap is null. Keys without a known lineup
     * are skipped, and the order follows favoriteKeys.
     */
    @Nullable
    public static Collection<ListingLineup> getFavoriteLineups() {

        Collection<ListingLineup> favLineups = null;

        if (!favoriteKeys.isEmpty() && lineupMap != null) {
            favLineups = new Vector<>();
            for (String favKey : favoriteKeys) {
                ListingLineup lineup = lineupMap.get(favKey);
                if (lineup != null) {
                    favLineups.add(lineup);
                }
            }
        }

        return favLineups;
    }

    /**
     * Holds only the lineups from the latest parseListings call, not the persisted favorites.
     */
    public static Collection<ListingLineup> getLineups() {
        return lineupsByKey.values();
    }

    @Nullable
    public static List<DeviceListing> getListings() {
        return listings;
    }

    /**
     * True when no details are cached, or when the age check does not clearly return false. A
     * thrown check (callSafely yields null) therefore also forces a refresh.
     */
    public static boolean needsDeviceRefresh() {
        return deviceDetailsJson == null || !Boolean.FALSE.equals(callSafely(() -> TimeUtils.daysSince(FileOps.internalFile(devDetailsFile).lastModified()) > DEVICE_RATING_REFRESH_INTERVAL, e -> logObjects(e)));
    }

    /**
     * Runs its body only on the first call and returns false afterwards. Each file read is
     * guarded, so a missing or corrupt file only logs and leaves its state empty.
     */
    public static boolean init() {

        if (initialized) {
            return false;
        }

        initialized = true;

        // Later set again by refreshDeviceData. The file read here is the last saved server
        // response.
        deviceDetailsJson = callSafely(() -> {
            String dump = readPrivateFile(devDetailsFile);
            return getTree().parse(dump).getAsJsonObject();
        }, e -> logObjects(e));

        JsonObject taker = deviceDetailsJson;
        if (taker != null) {
            logObjects(">devsel inited devicerating json");
            broadcastAction(new EventAction(EVT_DEVSEL_DEVICE_REC_RETRIEVED));
        } else {
            logObjects(">devsel no cached device rating!!");
        }

        lineupsJson = callSafely(() -> {
            String dump = readPrivateFile(listingsFile);
            return getTree().parse(dump).getAsJsonObject();
        }, e -> logObjects(e));

        JsonObject safeLineups = lineupsJson;
        if (lineupsJson != null) {
            // Each entry is parsed in its own runSafely block, so one bad lineup does not stop the
            // others from loading.
            for (Map.Entry entry : safeLineups.entrySet()) {
                runSafely(() -> {
                    ListingLineup lineup = fromTree((JsonElement) entry.getValue(), ListingLineup.class);
                    if (lineup != null) {
                        lineupMap.put((String) entry.getKey(), lineup);
                    }
                }, err -> logObjects(err));
            }
        }

        List<String> persistFavoriteKeys = callSafely(() -> listFromJson(readPrivateFile(favoritesFile), String.class)
                , e -> logObjects(e));

        if (persistFavoriteKeys != null) {
            // Appends to the existing list, so loading relies on the initialized guard to avoid
            // duplicates.
            favoriteKeys.addAll(persistFavoriteKeys);
        }

        logObjects("loaded ", lineupMap.size(), "persisted lineups | ", favoriteKeys.size(), " favorite keys");
        return true;
    }

    /**
     * Sends the device properties plus eval test counts and returns the raw response string. It
     * runs on the caller's thread.
     */
    public static String fetchRecommendation() {
        JsonObject deviceProperties = buildDeviceProperties();
        addTestStats(deviceProperties);
        logObjects("devsel> >devrat retrieving rec for " + deviceProperties);
        String devRec = ListingsApi.fetchDeviceRecommendations(deviceProperties);
        logObjects("devsel> >devrat got rec " + devRec);
        return devRec;
    }

    /**
     * Returns null when recommendedValues is JSON null or any parse step throws. A missing key
     * leads to a null dereference, which is caught here.
     */
    @Nullable
    public static Double fetchScore() {

        Double score = null;
        try {
            String recommDeviceJsonStr = fetchRecommendation();
            JsonObject recommDeviceJson = getTree().parse(recommDeviceJsonStr).getAsJsonObject();
            JsonElement scoreJson = recommDeviceJson.get("recommendedValues");
            if (!scoreJson.isJsonNull()) {
                score = scoreJson.getAsJsonObject().get("score").getAsDouble();
                logObjects(">dvsl devrat ", score);
            }

        } catch (Throwable e) {
            logObjects(">dvscrprs threw ", e);
        }
        return score;
    }

    public static void loadBrands() {

        // Skips the fetch once a non-empty brand list is loaded.
        if (brands == null || brands.isEmpty()) {

            executeOnThreadPool(() -> {

                try {
                    String brandsJson = ListingsApi.fetchBrands();
                    DeviceSelector.brands = listFromJson(brandsJson, String.class);
                    Logger2.logDebug("devsel> rat got brands " + DeviceSelector.brands.toString());

                    DeviceProperties.setBrands(DeviceSelector.brands);

                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Broadcast even when the fetch failed, so listeners are always told the attempt
                // ended.
                broadcastAction(new EventAction(EVT_DEVSEL_BRANDS_RETRIEVED));
            });
        }
    }

    public static void refreshAll() {

        DeviceSelector.refreshDeviceData();
        // App usage is requested only when usage-stats permission is granted.
        if (PermissionUtils.hasUsageStats()) {
            DeviceSelector.retrieveAppUsage();
        }
        DeviceSelector.loadBrands();
    }

    public static void registerEvalStatsListener() {
        // Registers setEvalStats as the receiver for stats delivered through the binder registry.
        BinderRegistry.deliver(new Stub(), DeviceSelector::setEvalStats);
    }

    public static void refreshDeviceData() {

        // needsDeviceRefresh compares against the saved file's modification time, and the write
        // below updates that time.
        if (needsDeviceRefresh()) {

            executeOnThreadPool(() -> {
                try {
                    String devRec = fetchRecommendation();
                    deviceDetailsJson = getTree().parse(devRec).getAsJsonObject();
                    Map<String, ?> valueMap = fromTree(deviceDetailsJson, DeviceDetails.class).valuesFromServer();
                    // Each scored property is converted and set on its own. A failed conversion
                    // logs and leaves that property's old value.
                    for (DeviceProperty prop : DeviceProperties.getScoredProperties()) {

                        try {
                            Object value = valueMap.get(prop.getId());
                            value = DeviceProperties.convertValue(prop, value);

                            logObjects(">devrat got property [", prop.getId(), "] :", value, " <- ", valueMap.get(prop.getId()), " repl ", prop.getValue());
                            prop.setValue(value);

                        } catch (Throwable e) {
                            logObjects(">devrat prop ", prop.getId(), " failed conv ", e);
                        }

                    }
                    // The event is sent before the file write, so listeners see the new values
                    // even if saving fails.
                    broadcastAction(new EventAction(EVT_DEVSEL_DEVICE_REC_RETRIEVED));
                    File detFile = FileOps.internalFile(devDetailsFile);
                    writeFile(devRec, detFile);
                } catch (Throwable e) {
                    logObjects(e);
                }
            });

        } else {
            logObjects(">devrat using cached device data");
        }
    }

    /**
     * One storage filter with value "32" and argument 1, used when requestListings gets no
     * preferences.
     */
    public static List<PropertyFilter> defaultFilters() {

        return ObjectUtils.newVector(
                new PropertyFilter("storage", "32", 1)
        );
    }

    /**
     * Request body pairs the user's filter preferences with the same device description sent for
     * recommendations.
     */
    @NonNull
    private static JsonObject buildListingsBody(List<PropertyFilter> preferences) {
        JsonObject listingsBody = new JsonObject();
        listingsBody.add("preferences", toJsonString(preferences));
        listingsBody.add("modelDetail", buildDeviceProperties());
        return listingsBody;
    }

    /**
     * Returns false when a request is in flight (time is -1) or the last one ended less than
     * LISTINGS_REQ_DELAY ago. Otherwise it queues the request and returns true.
     */
    public static boolean requestListings(@Nullable List<PropertyFilter> preferences) {

        if (lastListingsRequestTime >= 0) {

            long delay = TimeUtils.elapsedSince(lastListingsRequestTime);
            if (delay < LISTINGS_REQ_DELAY) {
                return false;
            }

            // blocks further requests until this one has finished
            lastListingsRequestTime = -1;

        } else {
            return false;
        }

        // Serial execution keeps listing parses from overlapping.
        executeSerial(() -> {

            try {

                String res = ListingsApi.postListings(
                        null == preferences ?
                                buildListingsBody(DeviceSelector.defaultFilters()) :
                                buildListingsBody(preferences)
                );
                // A null response leaves the previous listings untouched, but the event below
                // still fires.
                if (res != null) {
                    parseListings(res);
                }
            } catch (Throwable e) {
                logObjects(">devsel find listings threw ", e);
            } finally {
                // Set in finally, so the throttle reopens even when the request throws. Skipping
                // this would block all later requests.
                lastListingsRequestTime = SystemClock.elapsedRealtime();
                broadcastAction(new GenericAction(EVT_DEVSEL_LISTINGS_RETRIEVED, null));
            }

        });
        return true;
    }

    /**
     * Stores a lineup's JSON under its device key once. Later changes to an already cached lineup
     * are not written again.
     */
    static void cacheLineup(ListingLineup lineup) {

        if (lineupsJson == null) {
            lineupsJson = new JsonObject();
        }
        final String deviceKey = lineup.getDeviceKey();
        if (!lineupsJson.has(deviceKey)) {

            lineupsJson.add(deviceKey, toJsonString(lineup));

            executeOnThreadPool(() -> {

                File prefsFile = FileOps.internalFile(listingsFile);
                // Writes every cached lineup, not just the new one, because the file holds one
                // JSON object keyed by device.
                writeFile(lineupsJson.toString(), prefsFile);

            });
        }
    }

    /**
     * Flips the favorite state and returns the new one. Adding also caches the lineup so it can be
     * restored by init. Both paths persist the key list.
     */
    public static boolean toggleFavorite(ListingLineup lineup) {
        boolean fav;
        final String deviceKey = lineup.getDeviceKey();
        if (favoriteKeys.contains(deviceKey)) {
            favoriteKeys.remove(deviceKey);
            fav = false;
        } else {
            favoriteKeys.add(deviceKey);
            fav = true;
            cacheLineup(lineup);
        }

        saveFavorites();

        return fav;
    }

    /**
     * The consumer may run twice: once at once on the caller's thread with the cached score, then
     * on the main thread with a fresh score, which may be null.
     */
    public static void requestScore(Consumer<Double> scoreConsumer) {

        Double score = DeviceSelector.score;
        if (score != null) {
            scoreConsumer.accept(score);
        }

        executeOnThreadPool(() -> {
            DeviceSelector.score = fetchScore();
            logObjects(">dvsl retrieved score ", DeviceSelector.score);
            runOnMainThread(() -> scoreConsumer.accept(DeviceSelector.score));
        });
    }

    /**
     * Converts the cached JSON again on each call, so edits to the result do not change the cache.
     */
    @Nullable
    public static DeviceDetails getDeviceDetails() {
        DeviceDetails deviceDetails = fromTree(DeviceSelector.deviceDetailsJson, DeviceDetails.class);
        return deviceDetails;
    }

    /**
     * If evalStats is null or a value is not an Integer, the exception is caught. Any fields added
     * before it stay in the object.
     */
    private static void addTestStats(JsonObject out) {
        try {
            // add eval stats
            out.addProperty("noTotalTests", (Integer) evalStats.get("totalTests"));
            out.addProperty("noSuccessTests", (Integer) evalStats.get("passedTests"));
            out.addProperty("noFailedTests", (Integer) evalStats.get("failedTests"));
            // The skipped count is read through callOrDefaultLogged with 0 as the fallback.
            out.addProperty("noSkippedTests", (Integer) callOrDefaultLogged(() -> (Integer) evalStats.get("skippedTests"), 0));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static Map<String, Object> getEvalStats() {
        return evalStats;
    }

    public static JsonObject getDeviceDetailsJson() {
        return deviceDetailsJson;
    }

    /**
     * Builds the device description sent in both recommendation and listing requests, using the
     * current property values.
     */
    private static JsonObject buildDeviceProperties() {

        JsonObject res = new JsonObject();

        // add screenSize [inch]
        IntegerDeviceProperty screenSize = (IntegerDeviceProperty) DeviceProperties.getProperty("screenSize");
        // Example: a stored 550 becomes 5.5 inches.
        double inches = ((Long) screenSize.getValue()) / 100d; // is stored in hundredths
        res.addProperty(screenSize.getId(), inches);

        ///////// add integer props if valid
        String[] intPropKeys = {"screenResolution", "camera", "batteryLife", "memory"};
        // A property whose value is not a Long is left out of the request rather than failing the
        // whole build.
        for (String propKey : intPropKeys) {

            IntegerDeviceProperty screenResolution = (IntegerDeviceProperty) DeviceProperties.getProperty(propKey);
            Long val;
            try {
                val = (Long) screenResolution.getValue();
                res.addProperty(screenResolution.getId(), val);
            } catch (Throwable swallow) {
            }
        }

        //////////// add enum entry

        @SuppressWarnings("rawtypes")
        EnumDeviceProperty storageProp = (EnumDeviceProperty) DeviceProperties.getProperty("storage");
        Number value = (Number) storageProp.getValue();
        res.addProperty(storageProp.getId(), value);

        // add androidversion [double]
        @SuppressWarnings("rawtypes")
        EnumDeviceProperty androidVersion = (EnumDeviceProperty) DeviceProperties.getProperty("androidVersion");
        // The release string is parsed to a double, e.g. "4.4" gives 4.4.
        final String androidReleaseVersion = ((AndroidVersion) androidVersion.getValue()).getRelease();

        Double androidVersionDbl = Parsers.parseDouble(androidReleaseVersion);
        Logger2.logObjects("devsel> rat andv " + androidReleaseVersion + " -> " + androidVersionDbl);

        // min android version = 4.3
        if (androidVersionDbl != null && androidVersionDbl < ANDR_JELLY_MIN_VERSION) {
            androidVersionDbl = ANDR_JELLY_MIN_VERSION;
        }
        double db = androidVersionDbl != null ? androidVersionDbl : ANDR_JELLY_MIN_VERSION;
        res.addProperty(androidVersion.getId(), db);

        return res;
    }

    /**
     * Same throttle as requestListings, using its own timestamp. It is synchronized, so the check
     * and the -1 mark happen as one step.
     */
    public static synchronized boolean requestFilterCount(List<PropertyFilter> preferences) {

        if (lastListingsCountTime >= 0) {

            long delay = TimeUtils.elapsedSince(lastListingsCountTime);
            if (delay < LISTINGS_REQ_DELAY) {
                return false;
            }

            // blocks further requests until this one has finished
            lastListingsCountTime = -1;

        } else {
            return false;
        }

        executeSerial(() -> {

            String count = null;
            try {
                logDebug("sending count req ...");
                count = ListingsApi.countListings(preferences);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                lastListingsCountTime = SystemClock.elapsedRealtime();
                // The count is null when the call failed, and listeners read it from the map under
                // FILTER_LISTINGS_COUNT.
                broadcastAction(new GenericAction(EVT_DEVSEL_FILTER_COUNTED, newHashMap(FILTER_LISTINGS_COUNT, count)));
            }
        });
        return true;
    }

    /**
     * Copies the lineups into a new list and sorts only when a comparator is given. Otherwise the
     * collection's order is kept.
     */
    public static List<ListingLineup> sortLineups(Collection<ListingLineup> lineups, @Nullable Comparator<ListingLineup> sorter) {

        final List<ListingLineup> list = new ArrayList<>(lineups.size());
        logDebug("$$$ lineups before sort \n" + Formats.joinCollection(list, " | "));
        for (ListingLineup l : lineups) {
            list.add(l);
        }

        if (sorter != null) {
            Collections.sort(list, sorter);
        }

        logDebug("### lineups after sort \n" + Formats.joinCollection(list, " | "));

        return list;
    }

    /**
     * Keeps listing order and drops listings without an image URL.
     */
    public static List<String> imageUrls(ListingLineup lineup) {

        List<String> imageUrls = new ArrayList<>();
        for (DeviceListing listing : lineup.getListings()) {
            String imageUrl = listing.getImageUrl();
            if (imageUrl != null) {
                imageUrls.add(imageUrl);
            }
        }

        return imageUrls;
    }

    /**
     * Rebuilds the listing list, the listing-to-JSON map and lineupsByKey from scratch. lineupMap
     * is only added to, so persisted and earlier lineups stay in it.
     */
    static void parseListings(String lJson) {

        if (listings == null) {
            listings = new Vector<>();
        } else {
            listings.clear();
        }

        if (listingsByDevice == null) {
            listingsByDevice = new ConcurrentHashMap<>();
        } else {
            listingsByDevice.clear();
        }

        if (lineupsByKey == null) {
            lineupsByKey = new ConcurrentHashMap<>();
        } else {
            lineupsByKey.clear();
        }

        // The response must be a JSON array of listing objects; anything else throws to
        // requestListings, which logs it.
        JsonArray listingArray = getTree().parse(lJson).getAsJsonArray();

        for (int i = 0; i < listingArray.size(); i++) {

            JsonObject deviceJson = listingArray.get(i).getAsJsonObject();
            DeviceListing listing = fromTree(deviceJson, DeviceListing.class);

            listings.add(listing);
            listingsByDevice.put(listing, deviceJson);

            String deviceKey = listing.getDeviceKey();
            ListingLineup lineup = lineupsByKey.get(deviceKey);

            // Groups listings by device key. Example: keys A, B, A give two lineups, with A
            // holding two listings.
            if (lineup == null) {
                lineup = new ListingLineup(deviceKey);
                lineupsByKey.put(deviceKey, lineup);
            }

            lineupMap.put(deviceKey, lineup);
            lineup.addListing(listing);
        }
    }

    /**
     * The order matters: stats are stored before refreshAll, so the recommendation request built
     * by addTestStats includes them.
     */
    public static void setEvalStats(Map<String, Object> evalStats) {
        DeviceSelector.evalStats = evalStats;
        broadcastAction(new EventAction(EVT_DEVSEL_EVAL_STAT_RETRIEVED));
        DeviceSelector.refreshAll();
    }

    /**
     * Looks up the raw value by the property's id and converts it. A missing id passes null to the
     * converter.
     */
    @Nullable
    public static <D> D convertProperty(Map<String, ?> valueMap, DeviceProperty<D> prop) {
        return DeviceProperties.convertValue(prop, valueMap.get(prop.getId()));
    }

    private static final String favoritesFile = "favKeys.json";
    private static final String devDetailsFile = "devDetails.json";
    private static final String listingsFile = "listings.json";

    private static final String EVT_DEVSEL_APP_USAGE_RETRIEVED = "devsel_EvtAppUsageRetrieved";
    private static final String EVT_DEVSEL_DEVICE_REC_RETRIEVED = "devsel_EvtDeviceRecRetrieved";
    private static final String EVT_DEVSEL_BRANDS_RETRIEVED = "devsel_EvtBrandsRetrieved";
    private static final String EVT_DEVSEL_LISTINGS_RETRIEVED = "devSel_EvtListingsRetrieved";
    private static final String EVT_DEVSEL_FILTER_COUNTED = "devsel_EvtFilterListingsCounted";
    private static final String EVT_DEVSEL_EVAL_STAT_RETRIEVED = "devsel_EvtEvalStatRetrieved";
    private static final String FILTER_LISTINGS_COUNT = "filterCount";

    /**
     * With 0, any daysSince result above zero marks cached device details stale.
     */
    private static final long DEVICE_RATING_REFRESH_INTERVAL = 0L;
    /**
     * Minimum gap, in the units TimeUtils.elapsedSince returns, between the end of one listing or
     * count request and the next.
     */
    private static final long LISTINGS_REQ_DELAY = 800L;
    /**
     * Floor for the Android version sent to the server.
     */
    private static final double ANDR_JELLY_MIN_VERSION = 4.3;

    private static volatile boolean initialized;
    /**
     * Mirrors listingsFile in memory: one JSON object keyed by device key. Created lazily by
     * cacheLineup when init found no file.
     */
    private static JsonObject lineupsJson;
    /**
     * Lineups from the latest listings response only. It is cleared on each parse.
     */
    private static volatile Map<String, ListingLineup> lineupsByKey = new ConcurrentHashMap<>();
    /**
     * Maps each parsed listing to the raw JSON it came from.
     */
    private static volatile Map<DeviceListing, JsonObject> listingsByDevice;
    private static volatile List<DeviceListing> listings = new Vector<>();
    /**
     * All known lineups: those restored by init plus every parsed one. getFavoriteLineups looks up
     * favorites here.
     */
    private static volatile Map<String, ListingLineup> lineupMap = new ConcurrentHashMap<>();
    private static volatile List<String> favoriteKeys = new Vector<>();
    /**
     * The latest recommendation response. Null until a file loads or a fetch succeeds.
     */
    private static volatile JsonObject deviceDetailsJson;

    /**
     * Starts at 0 so the first request passes the in-flight check. It holds -1 while a request
     * runs and an elapsedRealtime stamp once it ends.
     */
    private static volatile long lastListingsRequestTime;
    private static volatile long lastListingsCountTime;

    private static volatile List<String> brands;
    /**
     * Last fetched score, handed to requestScore callers before a new fetch.
     */
    private static volatile Double score;
    private static volatile Map<String,Object> evalStats;


    /**
     * Categorized usage from the server. It stays null until the first successful retrieval.
     */
    private static JsonObject usageJson;
}
