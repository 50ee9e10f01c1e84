/*
 * Caches battery, memory, storage and signal time series fetched from a remote stats API, plus
 * battery autonomy and capacity figures, behind one lazily created instance. Callers go through
 * fetchStats, which returns a cached series keyed by metric and time-scale code or hands off to
 * requestStats. requestStats builds the query with buildRequest, fetches on a thread pool, runs
 * the JSON through the metric's KpiProcessor, caches the result and delivers it on the main
 * thread. The capacity getters return null until the asynchronous updateCapacity callback fills
 * the volatile fields, so callers must ask again later.
 */
package selvolix.smartalytics.cards;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.convert.Parsers;
import selvolix.smartalytics.core.memory.SizeUnits;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.device.MemoryInfo;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.eval.model.DataPoint;
import selvolix.smartalytics.eval.model.net.PhoneStatsReqData;
import selvolix.smartalytics.evalclient.ContinueWaitException;
import selvolix.smartalytics.evalclient.EvalApiClient;
import selvolix.smartalytics.battery.BatteryStats;
import selvolix.smartalytics.battery.StorageMonitor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class BatteryStatsCache {

    /**
     * Created by getInstance under the class lock.
     */
    private static BatteryStatsCache instance;

    /**
     * elapsedRealtime of the last autonomy refresh; zero or less means never refreshed, which
     * forces the first fetch.
     */
    private volatile long cacheTimestamp;

    /**
     * Last parsed local discharge rate, written from a pool thread and read by callers, hence
     * volatile.
     */
    private volatile Double cachedAutonomy;
    /**
     * Smaller of the first two capacity values; null until updateCapacity succeeds.
     */
    private volatile Double remainingCapacity;
    /**
     * Third capacity value capped at 100; null until updateCapacity succeeds.
     */
    private volatile Double maxCapacity;

    /**
     * Keyed by cacheKey, e.g. "Battery Level1"; concurrent because pool threads write it while
     * callers read it.
     */
    private Map<String, TreeSet<DataPoint>> dataCache = new ConcurrentHashMap<>();
    /**
     * The initializer is replaced in the constructor by the real per-metric table.
     */
    private Map<String, KpiProcessor> processors =  new HashMap<>();
    /**
     * Several display names share a stem, e.g. "Remaining energy" and "Battery Level" both query
     * KPI_BATTERY_LEVEL_ and differ only in the processor applied to the result.
     */
    private Map<String, String> kpiNames =  ObjectUtils.newHashMap(
            "Battery autonomy",                 "KPI_BATTERY_ABL_",
            "Battery Level",                    "KPI_BATTERY_LEVEL_",
            "Battery temperature",              "KPI_BATTERY_ABC_",
            "Battery voltage",                  "KPI_BATTERY_VOLTAGE_",
            "Remaining energy",                 "KPI_BATTERY_LEVEL_",
            "Battery max available capacity",   "CHARGING_SESSION_BATTERY_CAPACITY",
            "Battery remaining capacity",       "CHARGING_SESSION_BATTERY_CAPACITY",
            "Memory load",                      "KPI_MEM_USAGE_PERCENT_",
            "Free memory",                      "KPI_MEM_USAGE_PERCENT_",
            "Storage load",                     "KPI_STORAGE_USAGE_PERCENT_",
            "Free storage",                     "KPI_STORAGE_USAGE_PERCENT_",
            "Screen brightness",                "KPI_",
            "Ring volume",                      "KPI_SPEAKER_VOLUME_",
            "Signal level",                     "KPI_WIFI_SIGNAL_",
            "Wifi speed",                       "KPI_WIFI_LINK_SPEED_",
            "Cellular signal",                  "KPI_SIM1_SIGNAL_LEVEL_",
            "Traffic",                          "KPI_TRAFFIC_"
    );

    /**
     * Passed to callOrDefault in requestStats as the fallback processor.
     */
    SimpleProcessor defaultProcessor = new SimpleProcessor();

    private BatteryStatsCache() {

        // Capacity in mAh used to turn a level percentage into remaining energy, with 3000.0 as
        // the fallback.
        double batteryCapacityMah = ObjectUtils.callOrDefaultLogged(
                () -> Parsers.parseDouble(BatteryStats.getInstance().getBatteryCapacity()),
                3000.0d);

        double totalRamGb = SizeUnits.toGigabytes(MemoryInfo.getTotalMemory());
        // Megabytes to gigabytes, e.g. 65536 MB gives 64.0.
        double totalStoreGb = StorageMonitor.getTotalInternalMb() / 1024.0d;

        RangeProcessor rangeProcessor = new RangeProcessor();
        BatteryMaxCapProcessor batteryMaxCapProcessor = new BatteryMaxCapProcessor();

        // Worked scalings: Remaining energy 50 with 3000 mAh gives 50 * 0.01 * 3000 = 1500; Free
        // memory at 25 percent load with 8 GB gives 75 * 0.01 * 8 = 6.0; Storage load treats the
        // value as a fraction, 0.4 gives 40.0; Free storage gives (1 - 0.4) * 64 = 38.4.
        processors = ObjectUtils.newHashMap(
                "Remaining energy",                     new ScaledProcessor(d -> d * 0.01d * batteryCapacityMah),
                "Free memory",                          new ScaledProcessor(d -> (100.0 - d) * 0.01d * totalRamGb),
                "Storage load",                         new ScaledProcessor(d -> d * 100.0d),
                "Free storage",                         new ScaledProcessor(d -> (1.0 - d) * totalStoreGb),
                "Battery Level",                        rangeProcessor,
                "Battery temperature",                  rangeProcessor,
                "Battery max available capacity",       batteryMaxCapProcessor,
                "Battery voltage",                      rangeProcessor,
                "Signal level",                         rangeProcessor,
                "Wifi speed",                           rangeProcessor
        );

    }

    /**
     * Synchronized so concurrent first calls build only one instance.
     */
    public synchronized static BatteryStatsCache getInstance() {

        if (instance == null) {
            instance = new BatteryStatsCache();
        }

        return instance;
    }

    @Nullable
    public  Object getBatteryAutonomy() {

        // Expired when never stamped or when more than 3600000 ms (one hour) have passed.
        boolean cacheExired = cacheTimestamp <= 0 || TimeUtils.elapsedSince(cacheTimestamp) > 3600000;

        if (cacheExired) {

            // Stamped before the fetch completes, so a failed fetch is not repeated until another
            // hour has passed.
            cacheTimestamp = SystemClock.elapsedRealtime();

            // get a refreshed average value from API (if any)
            fetchStats("Battery autonomy", 2, cacheExired, results -> Logger2.logObjects(">kpr bat aut: ", results));
        }

        // get the local (last known) battery discharge rate
        ThreadHelper.executeOnThreadPool(() -> {

            // Runs on a pool thread, so the value returned below comes from an earlier call; the
            // very first call sees whatever cachedAutonomy held before.
            String rate = BatteryStats.getInstance().getDischargeRateNow();
            // An unparsable rate sets cachedAutonomy to null, which makes the method fall back to
            // the cached series.
            cachedAutonomy = ObjectUtils.callOrDefault(() -> Double.parseDouble(rate), null);

        });

        // Returns either a Double or the TreeSet stored under time-scale code 1, which is why the
        // return type is Object.
        return cachedAutonomy != null ? cachedAutonomy : dataCache.get(cacheKey("Battery autonomy", 1));
    }

    public Double getBatteryMaxCapacity() {

        if (maxCapacity == null) {
            // Asynchronous: the first call returns null, and later calls return the value once
            // updateCapacity has run; a cached series calls updateCapacity synchronously before
            // returning.
            getInstance().fetchStats("Battery max available capacity", 0, false, this::updateCapacity);
        }

        return maxCapacity;
    }

    /**
     * On a cache hit the callback runs synchronously on the caller's thread; on a miss it runs
     * later on the main thread, or not at all. An empty cached set counts as a miss, and force
     * skips the cache entirely.
     */
    public void fetchStats(String metric, int timeScaleCode, boolean force, Consumer<TreeSet> callback) {

        // Used only for logging the hit.
        String kpiName = getKpiName(metric, timeScaleCode);
        TreeSet<DataPoint> results = force ? null : dataCache.get(cacheKey(metric, timeScaleCode));

        if (results == null || results.isEmpty()) {
            requestStats(metric, timeScaleCode, callback);
        }
        else {
            Logger2.logObjects(">kpr found cached ", kpiName, " : ", results);
            callback.accept(results);
        }

    }

    public void requestStats(String metric, int timeScaleCode, Consumer<TreeSet> callback) {

        ThreadHelper.executeOnThreadPool(() -> {

            try {
                PhoneStatsReqData req = buildRequest(metric, timeScaleCode);
                Logger2.logObjects(">kpr retrieving ", req.toString());

                // Blocking network call, which is why the whole body runs on the pool.
                JsonArray series = EvalApiClient.fetchPhoneStats(req);
                Logger2.logObjects(">kpr ", req.getName(), " loaded ", series);

                KpiProcessor processor = ObjectUtils.callOrDefault(() -> processors.get(metric), defaultProcessor);
                TreeSet<DataPoint> processed = processor.process(series);

                // Empty results are neither cached nor delivered, so the callback never fires and
                // the next fetchStats call requests again.
                if (!processed.isEmpty()) {

                    // Signal values are converted to a decibel scale as 10 * log10(value), e.g.
                    // 100 becomes 20.0 and 0.5 becomes about -3.01.
                    if ("Signal level".equals(metric)  || "Cellular signal".equals(metric)) {

                        for (DataPoint p : processed) {
                            if (p.values != null) {

                                // An exception stops conversion for this point only, leaving
                                // earlier entries converted and later ones unchanged.
                                try {
                                    for (int i = 0; i < p.values.length; i++) {
                                        Double value = p.values[i];
                                        p.values[i] = Math.log10(value) * 10.;
                                        Logger2.logObjects(">kpr sigconv ", i, " : ", value, " -> ", p.values[i]);
                                    }
                                } catch (Throwable t) {
                                    Logger2.logObjects(">kpr reqstat threw ", t);
                                }
                            }
                        }
                    }

                    // Stored after conversion, so cached signal series are already in decibels.
                    dataCache.put(cacheKey(metric, timeScaleCode), processed);
                    ThreadHelper.runOnMainThread(() -> callback.accept(processed));
                }

                Logger2.logObjects(">kpr asyncRequestStats retrieved ", processed);
            }
            catch (ContinueWaitException cwe) {
                final long waitMillis = cwe.getWaitMillis();
                // A wait of 100 ms or less becomes 800 ms, e.g. 50 gives 800 while 2000 stays
                // 2000.
                final long wait = waitMillis > 100 ? waitMillis : 800L;
                Logger2.logObjects(">kpr asyncRequestStats waiting ", wait);

                // Retries for as long as the server keeps signalling to wait, reusing the same
                // callback.
                ThreadHelper.postDelayed(() -> requestStats(metric, timeScaleCode, callback), wait);
            }
            catch (Throwable t) {
                Logger2.logObjects(">kpr asyncRequestStats threw ", t);
            }

        });

     }

    @NonNull
    public String cacheKey(String k, int tc) {
        // Plain concatenation: "Battery Level" with 2 gives "Battery Level2".
        return k + tc;
    }

    @NonNull
    public String getKpiName(@NonNull String friendlyName, int timeScaleCode) {

        // KPI_BATTERY_LEVEL_ is the fallback stem.
        String stem = ObjectUtils.callOrDefaultLogged(() -> kpiNames.get(friendlyName), "KPI_BATTERY_LEVEL_");

        // The capacity KPI takes no time-scale suffix.
        if ("CHARGING_SESSION_BATTERY_CAPACITY".equals(stem)) {
            return stem;
        }

        // Only code 1 selects HOUR; every other code selects DAY, e.g. "KPI_WIFI_SIGNAL_" with 2
        // gives "KPI_WIFI_SIGNAL_DAY".
        return stem + (timeScaleCode == 1 ? "HOUR" : "DAY");
    }

    /**
     * Expects the single point built by BatteryMaxCapProcessor, with values {batCap, avgUnplugCap,
     * lastCap}. An empty set makes first() throw, which is caught and leaves both fields
     * unchanged.
     */
    public void updateCapacity(TreeSet<DataPoint> data) {
        Logger2.logObjects(">rmcrdmdl retrieved battery capacity ", data);

        try {
            DataPoint point = data.first();

            double[] values = point.values;

            double v0 = values[0];
            double v1 = values[1];
            double v2 = values[2];

            // Minimum of the first two values, e.g. 3000 and 2800 give 2800; a missing field read
            // as -1.0 becomes the result.
            remainingCapacity = v1 > v0 ? v0 : v1;
            // Caps the percentage, e.g. 104.5 becomes 100.0.
            maxCapacity = v2 > 100.0 ? 100.0 : v2;
        }
        catch (Throwable t) {
            Logger2.logObjects(">rmcrdmdl bat cap retrieved threw ", t);
        }

    }

    @Nullable
    public Double getBatteryRemainingCapacity() {

        if (remainingCapacity == null) {
            // Same asynchronous fetch as getBatteryMaxCapacity; one request fills both fields.
            getInstance().fetchStats("Battery max available capacity", 0, false, this::updateCapacity);
        }

        return remainingCapacity;
    }

    /**
     * The window ends now and starts 7 days back for code 1, 4 weeks back for code 2 and 3 months
     * back for code 3. Calendar is lenient by default, so a field pushed below its range rolls
     * back into the previous year.
     */
    public PhoneStatsReqData buildRequest(String metricName, int timeScaleCode) {

        long to = TimeUtils.nowMillis(), from;

        String kpiName = getKpiName(metricName, timeScaleCode);

        Calendar c = Calendar.getInstance();
        long now = System.currentTimeMillis();

        switch (timeScaleCode) {
            case 1:
                c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 7);
                break;
            case 2:
                c.set(Calendar.WEEK_OF_YEAR, c.get(Calendar.WEEK_OF_YEAR) - 4);
                break;
            case 3:
                c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 3);
                break;
            default:
                // For any other code the calendar is left unchanged, so from and to are both the
                // current time.
                to = now;
                break;
        }

        from = c.getTimeInMillis();

        Logger2.logObjects(">kpirc requesting data for ", metricName, " * ", timeScaleCode, " // ", kpiName
                , " [", from, " .. ", to, "] ");

        return new PhoneStatsReqData(kpiName, from, to);
    }

    /**
     * Turns the API's JSON array of records into a sorted set of DataPoints.
     */
    interface KpiProcessor {

        TreeSet<DataPoint> process(JsonArray s);
    }

    /**
     * Each record yields one point: a key containing ".timeFrom" gives the ISO start time, and any
     * other key is parsed as the value, the last such key winning.
     */
    static class SimpleProcessor implements KpiProcessor {

        public SimpleProcessor() {
        }

        @NonNull
        @Override
        public TreeSet<DataPoint> process(JsonArray kpand) {

            TreeSet<DataPoint> processed = new TreeSet<>();

            try {
                for (JsonElement kpv : kpand) {

                    JsonObject rec = kpv.getAsJsonObject();

                    Set<Map.Entry<String, JsonElement>> entries = rec.entrySet();

                    Long start = null;
                    Double value = null;

                    for (Map.Entry<String, JsonElement> e : entries) {

                            if (e.getKey().contains(".timeFrom")) {

                                start = ObjectUtils.callOrDefaultLogged(() -> Parsers.parseIsoMillis(e.getValue().getAsString()), null);

                            } else {

                                value = ObjectUtils.callOrDefault(() ->
                                            Double.parseDouble(e.getValue().getAsString()), null);
                            }

                    }

                    if (start != null && value != null) {                       // ignore incomplete records
                        processed.add(new DataPoint(start, value));
                    }

                }
            }
            catch (Throwable t) {
                // An exception abandons the remaining records but keeps the points already added.
                Logger2.logObjects(">kpirc process threw ", t);
            }

            return processed;
        }

    }

    /**
     * Same record walk as SimpleProcessor, with the converter applied to each parsed value.
     */
    static class ScaledProcessor implements KpiProcessor {

        Function<Double, Double> converter;

        public ScaledProcessor(Function<Double, Double> cv) {
            converter = cv;
        }

        @NonNull
        @Override
        public TreeSet<DataPoint> process(JsonArray kpand) {

            TreeSet<DataPoint> processed = new TreeSet<>();

            try {
                for (JsonElement kpv : kpand) {

                    JsonObject rec = kpv.getAsJsonObject();

                    Set<Map.Entry<String, JsonElement>> entries = rec.entrySet();

                    Long start = null;
                    Double value = null;

                    for (Map.Entry<String, JsonElement> e : entries) {

                        if (e.getKey().contains(".timeFrom")) {

                            start = ObjectUtils.callOrDefaultLogged(() -> Parsers.parseIsoMillis(e.getValue().getAsString()), null);

                        } else {

                            // A value that fails to parse or convert becomes null, which drops the
                            // record.
                            value = ObjectUtils.callOrDefault(()
                                    -> converter.apply(Double.parseDouble(e.getValue().getAsString())), null);
                        }

                    }

                    if (start != null && value != null) {                       // ignore incomplete records
                        processed.add(new DataPoint(start, value));
                    }

                }
            }
            catch (Throwable t) {
                Logger2.logObjects(">kpirc process threw ", t);
            }

            return processed;
        }

    }

    /**
     * Builds a [min, max] pair per record from keys containing ".min" and ".max".
     */
    static class RangeProcessor implements KpiProcessor {

        @NonNull
        @Override
        public TreeSet<DataPoint> process(JsonArray kpand) {

            TreeSet<DataPoint> processed = new TreeSet<>();

            try {

                // the min/max slot is carried over between records
                int vix = 0;

                for (JsonElement kpv : kpand) {

                    JsonObject rec = kpv.getAsJsonObject();

                    Set<Map.Entry<String, JsonElement>> entries = rec.entrySet();

                    Long start = null;
                    double[] values = new double[2];

                    for (Map.Entry<String, JsonElement> e : entries) {

                        if (e.getKey().contains(".timeFrom")) {

                            start = ObjectUtils.callOrDefaultLogged(
                                    () -> Parsers.parseIsoMillis(e.getValue().getAsString()), null);

                        } else {

                            // Keys with neither marker write into the slot selected last, in this
                            // record or an earlier one; e.g. keys min=3 then avg=5 leave slot 0 at
                            // 5. Unparsable values become 0.0, and slots never written stay 0.0.
                            if (e.getKey().contains(".min")) {
                                vix = 0;
                            }
                            else if (e.getKey().contains(".max")) {
                                vix = 1;
                            }

                            values[vix] = ObjectUtils.callOrDefault(
                                    () -> Double.parseDouble(e.getValue().getAsString()), 0.0d);
                        }

                    }

                    // Only the start time is required here, so a record without values still
                    // yields a point of zeros.
                    if (start != null) {                       // ignore incomplete records
                        processed.add(new DataPoint(start, values));
                    }

                }


            }
            catch (Throwable t) {
                Logger2.logObjects(">kpirc process threw ", t);
            }

            return processed;
        }

    }

    /**
     * Reads only the first record. An empty array throws inside the try and yields an empty set,
     * which requestStats then neither caches nor delivers.
     */
    class BatteryMaxCapProcessor implements KpiProcessor {

        @Override
        public TreeSet<DataPoint> process(JsonArray kpand) {

            TreeSet<DataPoint> processed = new TreeSet<>();

            try {

                JsonElement kpv = kpand.get(0);
                JsonObject rec = kpv.getAsJsonObject();

                double batCap = ObjectUtils.callOrDefaultLogged(
                        () -> Double.parseDouble(rec.get("DeviceDetail.battery").toString()), -1.0d);

                double avgUnplugCap = ObjectUtils.callOrDefaultLogged(
                        () -> Double.parseDouble(rec.get("ChargingSession.avgBatteryCapacity").getAsString()), -1.0d);

                double lastCap = ObjectUtils.callOrDefaultLogged(
                        () -> Double.parseDouble(rec.get("ChargingSession.currentBatteryCapacityPct").getAsString()), -1.0d);

                // Timestamp 0 because this is a single summary point; updateCapacity depends on
                // the value order.
                processed.add(new DataPoint(0L, new double[] {batCap, avgUnplugCap, lastCap}));

            }
            catch (Throwable t) {
                Logger2.logObjects(">kpirc batMaxCap processKpi  threw ", t);
            }

            Logger2.logObjects(">kpirc batMaxCap processed ", processed);

            return processed;
        }

    }

}
