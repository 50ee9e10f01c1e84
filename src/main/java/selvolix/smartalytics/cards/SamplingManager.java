/*
 * Tracks which measurement keys callers read and keeps asking SamplingAgent to refresh them.
 * getSampleValue returns the agent's current value for a key, marks the key active with a
 * timestamp, and starts a refresh cycle if none ran within timeoutMillis. sendSampleRequest drops
 * keys not read for over 16 s, sends a caching SamplingAction for the rest, and reschedules itself
 * every timeoutMillis while keys remain. getParameters returns ISP details refetched in the
 * background at most once per 20 s.
 */
package selvolix.smartalytics.cards;

import android.os.SystemClock;

import androidx.annotation.Nullable;

import selvolix.smartalytics.actions.SamplingAction;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tool.core.SamplingAgent;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.models.StatusCode;
import selvolix.smartalytics.tool.net.BackendApi;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicLong;

public class SamplingManager {
    /**
     * Serves as both the staleness limit for starting a refresh and the delay between repeated
     * sample requests.
     */
    public static volatile long timeoutMillis = 2000L;

    private static SamplingManager instance;
    private volatile Pair<String, String> parameters;
    private volatile AtomicLong lastRefreshTime = new AtomicLong(0);
    private volatile AtomicLong lastFetchTime = new AtomicLong(0);
    private volatile Map<String, Long> paramTimestamps = new ConcurrentHashMap();
    private volatile Set<String> activeParams = new ConcurrentSkipListSet<>();

    private SamplingManager() {
    }

    /**
     * Created lazily on first call.
     */
    public static SamplingManager getInstance() {
        if (instance == null) {
            instance = new SamplingManager();
        }

        return instance;
    }

    /**
     * Returns 0 whenever the lookup or parseInt throws, such as for a missing or non-numeric
     * value.
     */
    public static Integer getSampleRate() {
        return ObjectUtils.callOrDefault(() -> {
            String value = getInstance().getSampleValue(StatusCode.CODE_501.getCode());
            return Integer.parseInt(value);
        }, 0);
    }

    @Nullable
    public String getSampleValue(String key) {
        // A failing lookup yields null; the key is still registered, so the next request includes
        // it.
        String value = ObjectUtils.callOrDefault(() -> SamplingAgent.getMeasurement(key).getParameterValue(), null);
        synchronized (activeParams) {
            activeParams.add(key);
        }

        long last = lastRefreshTime.longValue();
        // With timeoutMillis 2000, a read 2500 ms after the last request starts a new cycle; a
        // read at 1500 ms relies on the repeat already posted.
        if (last == 0 || SystemClock.elapsedRealtime() - last > timeoutMillis) {
            sendSampleRequest();
        }

        // The read time, not the refresh time, decides when clearExpiredParams drops the key.
        paramTimestamps.put(key, SystemClock.elapsedRealtime());
        return value;
    }

    public void refreshParams() {
        // The fetch timestamp is set as soon as the fetch is scheduled, not when it completes, so
        // getParameters can return the previous or a null value until the background fetch
        // finishes.
        long lastFetch = TimeUtils.elapsedSince(lastFetchTime.longValue());
        if (lastFetch > 20000) {
            ThreadHelper.executeOnThreadPool(() -> {
                parameters = BackendApi.fetchIspDetails();
            });

            lastFetchTime.set(SystemClock.elapsedRealtime());
        }
    }

    public void sendSampleRequest() {
        // Set first, so getSampleValue calls arriving during this request don't start a second
        // cycle.
        lastRefreshTime.set(SystemClock.elapsedRealtime());

        clearExpiredParams();

        synchronized (activeParams) {
            if (!activeParams.isEmpty()) {
                SamplingAction sa = new SamplingAction("kpi ref", activeParams.toArray(new String[activeParams.size()]));
                sa.setCacheResults(true);
                sa.setExtraIgnoreSchedule(true);
                Launcher.sendActionToService(sa, SamplingAgent.class);
                // The cycle keeps itself alive while any key is active; once all keys expire it
                // stops, and the next getSampleValue restarts it.
                ThreadHelper.postDelayed(() -> sendSampleRequest(), timeoutMillis);
            } else {
                Logger2.logObjects(">smplctrl sample aborted - no params");
            }
        }
    }

    @Nullable
    public Pair<String, String> getParameters() {
        refreshParams();
        return parameters;
    }

    /**
     * Checks timestamps on a copy, outside the lock; keys without a timestamp are kept. A key last
     * read 17 s ago goes, since 17000 > 16000.
     */
    public void clearExpiredParams() {
        Logger2.logObjects(">smplctrl clearing exp para");
        List<String> vActiveParams;
        synchronized (activeParams) {
            vActiveParams = new Vector<>(activeParams);
        }

        boolean modified = false;
        // Iterating backwards means removing index i doesn't shift entries still to be checked.
        for (int i = vActiveParams.size() - 1; i >= 0; i--) {
            String param = vActiveParams.get(i);
            Long timestamp = paramTimestamps.get(param);
            if (timestamp != null) {
                if (TimeUtils.elapsedSince(timestamp) > 16000) {
                    vActiveParams.remove(i);
                    modified = true;
                }
            }
        }

        if (modified) {
            synchronized (activeParams) {
                activeParams.clear();
                activeParams.addAll(vActiveParams);
            }

            Logger2.logObjects(">smplctrl cleared exp params; remaining : ", activeParams);
        }
    }
}
