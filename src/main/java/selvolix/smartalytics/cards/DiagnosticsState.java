package selvolix.smartalytics.cards;

import android.os.SystemClock;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.GenericAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evalclient.EvalApiClient;
import selvolix.smartalytics.result.TestResult;
import selvolix.smartalytics.battery.Measurement;
import selvolix.smartalytics.battery.ProviderContract;
import selvolix.smartalytics.tool.core.SamplingAgent;
import selvolix.smartalytics.tool.core.TimeKeeper;
import selvolix.smartalytics.tool.models.StatusCode;
import selvolix.smartalytics.tool.models.data.CacheRecord;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;
import selvolix.smartalytics.tool.net.BackendApi;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DiagnosticsState {

    private static long measureWaitMs = 8000L;
    private static volatile long feedIntervalMs = 10000L;

    private static volatile long feedStartMs;
    private static volatile boolean feedActive;

    private static List<String> parameterIds = new Vector<>();
    private static Map<Measurement<?>, List<String>> measurementsByMethod;
    private static CountDownLatch measureLatch;

    private static Object lock = new Object();

    private static String feedUrl;
    private static long feedUrlTime;

    static {
        // desired params
        ArrayList<String> params = ObjectUtils.newArrayList(
            StatusCode.CODE_103.getCode(),
            StatusCode.CODE_104.getCode(),
            StatusCode.CODE_106.getCode(),
            StatusCode.CODE_111.getCode(),
            StatusCode.CODE_115.getCode(),
            StatusCode.CODE_116.getCode(),
            StatusCode.CODE_114.getCode(),
            StatusCode.CODE_202.getCode(),
            StatusCode.CODE_203.getCode(),
            StatusCode.CODE_204.getCode(),
            StatusCode.CODE_205.getCode(),
            StatusCode.CODE_213.getCode(),
            StatusCode.CODE_214.getCode(),
            StatusCode.CODE_215.getCode(),
            StatusCode.CODE_217.getCode(),
            StatusCode.CODE_216.getCode(),
            StatusCode.CODE_218.getCode(),
            StatusCode.CODE_219.getCode(),
            StatusCode.CODE_220.getCode(),
            StatusCode.CODE_233.getCode(),
            StatusCode.CODE_305.getCode(),
            StatusCode.CODE_307.getCode(),
            StatusCode.CODE_306.getCode(),
            StatusCode.CODE_401.getCode(),
            StatusCode.CODE_603.getCode(),
            StatusCode.CODE_604.getCode(),
            StatusCode.CODE_403.getCode(),
            StatusCode.CODE_321.getCode(),
            StatusCode.CODE_322.getCode(),
            StatusCode.CODE_304.getCode(),
            StatusCode.CODE_404.getCode(),
            StatusCode.CODE_405.getCode(),
            StatusCode.CODE_408.getCode(),
            StatusCode.CODE_409.getCode(),
            StatusCode.CODE_410.getCode(),
            StatusCode.CODE_413.getCode(),
            StatusCode.CODE_414.getCode(),
            StatusCode.CODE_417.getCode(),
            StatusCode.CODE_431.getCode(),
            StatusCode.CODE_501.getCode(),
            StatusCode.CODE_502.getCode(),
            StatusCode.CODE_504.getCode(),
            StatusCode.CODE_506.getCode(),
            StatusCode.CODE_507.getCode(),
            StatusCode.CODE_508.getCode(),
            StatusCode.CODE_509.getCode(),
            StatusCode.CODE_510.getCode(),
            StatusCode.CODE_550.getCode(),
            StatusCode.CODE_902.getCode(),
            StatusCode.CODE_1010.getCode()

        );
        parameterIds = new Vector<>(params);
    }

    private static volatile Map<String, JsonObject> latestResults = new ConcurrentHashMap<>();

    public static boolean uploadResults(boolean retryCached) {
        boolean result = false;

        if (!latestResults.isEmpty()) {
            List<Object> results = new ArrayList<>();

            int resultCount = latestResults.size();
            for (Map.Entry<String, JsonObject> entry : latestResults.entrySet()) {
                JsonObject paramsJson = entry.getValue();
                try {
                    String value = paramsJson.get("paramValue").getAsString();
                    Map resultParams = ObjectUtils.newHashMap("Value", value);
                    String status = "".equals(value) ? "2" : "1";
                    long time = Long.parseLong(paramsJson.get("paramTs").toString());
                    JsonObject record = (JsonObject) JsonMapper.toJsonString(new TestResult(status, time, 1L, TimeKeeper.getLocalTimeString(), resultParams));
                    record.addProperty("TestId", entry.getKey());
                    results.add(record);
                } catch (Throwable e) {
                    Logger2.logError(">datfdr upload eval threw: ", e);
                }
            }
            if (retryCached) {
                List<CacheRecord> recordsFromCache = EvalResultCache.getRecordsByExpired(true);
                try {
                    resultCount += recordsFromCache.size();
                    for (CacheRecord entry : recordsFromCache) {
                        String value = entry.getValue();
                        Logger2.logObjects(">datfdr $$% ", entry.getKey(), " : ", value);
                        JsonObject record = (JsonObject) JsonMapper.getTree().parse(value);
                        results.add(record);
                    }
                } catch (Throwable e) {
                    Logger2.logError(">datfdr upload threw", e);
                }
            }
            String resultsJson = JsonMapper.toJson(results);
            Logger2.logObjects(">datfdr uploading ", resultCount, " objects : ", resultsJson);
            // post results
            result = BackendApi.postEvalResult(resultsJson);
        }
        return result;
    }

    public static boolean isFeedActive() {
        return feedActive;
    }

    static void resetLatest() {
        latestResults.clear();
        for (Map.Entry<Measurement<?>, List<String>> entry : measurementsByMethod.entrySet()) {
            List<String> list = entry.getValue();
            entry.getKey().refresh(list);
        }
    }

    public static String getFeedUrl() {
        loadFeedUrl();

        String result = feedUrl;
        if (result == null || TimeUtils.ageOf(feedUrlTime) > 3600000L) {
            result = EvalApiClient.getEvalResultPageLink();
            if (result != null) {
                feedUrl = result;
                feedUrlTime = System.currentTimeMillis();

                FileOps.writeFile(feedUrl, FileOps.internalFile("feed_sharing_url.txt"));
            }
        }

        return result;
    }

    static void feedTick() {
        synchronized (lock) {
            if (feedActive) {
                try {
                    Logger2.logObjects(">datfdr feed");
                    awaitMeasurements(measureWaitMs);

                    uploadResults(false);
                    // the feed runs for at most five minutes
                    boolean shouldContinue = TimeUtils.elapsedSince(feedStartMs) < 300000L;

                    if (shouldContinue) {
                        ThreadHelper.postDelayed(DiagnosticsState::scheduleFeedTick, feedIntervalMs);
                    } else {
                        toggleFeed();
                        Logger2.logObjects(">datfdr stop feed");
                    }
                } catch (Throwable t) {
                    Logger2.logError(">datfdr feed threw ", t);
                }
            }
        }
    }

    static void scheduleFeedTick() {
        if (feedActive) {
            ThreadHelper.executeOnThreadPool(DiagnosticsState::feedTick);
        }
    }

    public static void measureOnce() {
        synchronized (lock) {
            if (!feedActive) {
                registerListeners(true);
                awaitMeasurements(measureWaitMs);
                registerListeners(false);
            } else {
                Logger2.logObjects(">datfdr : measure aborted because feed is active");
            }
        }
    }

    /**
     * Takes one round of measurements, so the feed starts with current values.
     */
    public static void prepare() {
        measureOnce();
    }

    /**
     * Switches the feed on or off as asked, if it is not already so.
     * @return whether the feed runs
     */
    public static boolean check(boolean run) {
        synchronized (lock) {
            if (feedActive != run) {
                toggleFeed();
            }
            return feedActive;
        }
    }

    public static boolean toggleFeed() {
        Logger2.logObjects(">datfdr toggle ");
        synchronized (lock) {
            if (feedActive) {
                Logger2.logObjects(new Object[]{">datfdr feed sw off"});
                latestResults.clear();
                feedActive = false;
                registerListeners(false);
                ActivityLauncher.broadcastAction(new GenericAction("evt_liveFeedFinished", null));
            } else {
                Logger2.logObjects(new Object[]{">datfdr feed sw on"});
                feedActive = true;
                registerListeners(true);
                feedStartMs = SystemClock.elapsedRealtime();
                scheduleFeedTick();
            }
        }
        return feedActive;
    }

    private static void awaitMeasurements(long measureWaitMs) {
        measureLatch = new CountDownLatch(parameterIds.size());
        long now = SystemClock.elapsedRealtime();
        resetLatest();

        try {
            measureLatch.await(measureWaitMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger2.logError(">datfdr single meas threw ", e);
        }
    }

    static void registerListeners(boolean register) {
        if (measurementsByMethod == null) {
            measurementsByMethod = new ConcurrentHashMap<>();
            // preinstantiates managers used for measurements
            for (String parameterId : parameterIds) {
                ProviderContract handler = SamplingAgent.getHandler(parameterId);
                if (handler instanceof Measurement) {
                    List<String> list = measurementsByMethod.get(handler);
                    if (list == null) {
                        list = new Vector<>();
                        measurementsByMethod.put((Measurement<?>) handler, list);
                    }
                    list.add(parameterId);
                }
            }
        }
        for (Map.Entry<Measurement<?>, List<String>> entry : measurementsByMethod.entrySet()) {
            Measurement m = entry.getKey();
            if (register) {
                for (String id : entry.getValue()) {
                    m.addListener(id, (Consumer<MeasurementRecord>) DiagnosticsState::onMeasurement);
                }
            } else {
                for (String id : entry.getValue()) {
                    m.removeListener(id, (Consumer<MeasurementRecord>) DiagnosticsState::onMeasurement);
                }
            }
        }
    }

    /**
     * Loads the cached feed link once, if it is less than an hour old.
     */
    static void loadFeedUrl() {
        if (feedUrlTime != 0) {
            return;
        }

        File cache = FileOps.internalFile("feed_sharing_url.txt");
        long ts = cache.lastModified();
        if (cache.exists() && cache.length() > 0 && TimeUtils.ageOf(ts) < 3600000L) {
            feedUrl = ThreadHelper.callSafely(() -> FileOps.readStream(new FileInputStream(cache)), null);
        }

        feedUrlTime = feedUrl == null ? System.currentTimeMillis() : ts;
    }

    static void onMeasurement(MeasurementRecord m) {
        String parameterId = m.getParameterId();
        String value = m.getParameterValue();

        long ts = TimeKeeper.getUtcTimeMillis();
        String dateTime = Formats.formatTimeDate(ts);
        Logger2.logObjects(">datfdr  " + dateTime + ": " + parameterId + " = " + value);

        if (parameterIds.contains(parameterId)) {

            JsonObject record = new JsonObject();
            record.addProperty("paramId", parameterId);
            record.addProperty("paramValue", value);
            record.addProperty("paramTs", Long.valueOf(ts));

            Object old = latestResults.get(parameterId);
            if (old == null) {
                measureLatch.countDown();
            }

            if (old == null || !"".equals(value)) {
                // updates value iff first or non-empty
                latestResults.put(parameterId, record);
            }
        }
    }
}
