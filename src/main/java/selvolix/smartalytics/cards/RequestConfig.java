/*
 * Builds per-evaluation configuration maps keyed by Eligibility class, each one a merge of shared
 * defaults (timeout and resource sampling interval) with type-specific overrides. The display and
 * ghost-touch tests share one grid map whose row and column counts come from a menu lookup or from
 * the screen size. configFor resolves a map by walking from the evaluation's runtime class up
 * through its superclasses and returns the defaults when nothing matches. All maps returned are
 * unmodifiable.
 */
package selvolix.smartalytics.cards;

import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.evaluation.Eligibility;
import selvolix.smartalytics.autonomy.ChargingEvalController;
import selvolix.smartalytics.benchmark.GpsEval;
import selvolix.smartalytics.connectivity.BluetoothEval;
import selvolix.smartalytics.connectivity.WifiEvaluation;
import selvolix.smartalytics.evaluation.screen.DisplayEvalTest;
import selvolix.smartalytics.evaluation.screen.GhostTouchTest;
import selvolix.smartalytics.eval.permission.AudioEvaluationSpec;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RequestConfig {
    private Map<String,?> defaults;
    protected Map<Class<? extends Eligibility>,Map<String,?>> configByType;

    public RequestConfig(long standardProbabilityTimeoutMs, @Nullable Long resourceSamplingIntervalMs) {
        // Must be set before any withDefaults call below, because withDefaults copies this map.
        defaults = Collections.unmodifiableMap(
                ObjectUtils.newHashMap("Timeout_cfg", standardProbabilityTimeoutMs,
                        "ResScrTime_cfg", resourceSamplingIntervalMs));
        configByType = new HashMap<>();
        Map<String,?> displayCfg = displayGridConfig();
        configByType.put(DisplayEvalTest.class, displayCfg);
        configByType.put(GhostTouchTest.class, displayCfg);
        configByType.put(ChargingEvalController.class, withDefaults(ObjectUtils.newHashMap("Timeout_cfg",20000L)));

        configByType.put(AudioEvaluationSpec.class, withDefaults(ObjectUtils.newHashMap("Timeout_cfg",50000L)));
        configByType.put(GpsEval.class, withDefaults(ObjectUtils.newHashMap("Timeout_cfg", 90000L)));
        configByType.put(WifiEvaluation.class, withDefaults(ObjectUtils.newHashMap("Timeout_cfg", 7000L)));
        configByType.put(BluetoothEval.class, withDefaults(ObjectUtils.newHashMap("Timeout_cfg", 7000L)));
    }

    /**
     * Override keys replace default keys; the result is a new unmodifiable map, e.g. the GPS entry
     * keeps ResScrTime_cfg but uses a timeout of 90000 ms.
     */
    public Map<String,?> withDefaults(Map<String,?> overrides) {
        Map<String, Object> map2 = new HashMap<>(defaults);
        map2.putAll(overrides);
        return Collections.unmodifiableMap(map2);
    }

    /**
     * If reading the metrics throws, the map is empty and only the defaults are returned.
     */
    private Map<String, ?> displayGridConfig() {
        Map<String,Object> map = new HashMap<>();
        try {
            DisplayMetrics dm = Session.getResources().getDisplayMetrics();
            int widthPixels = dm.widthPixels;
            int heightPixels = dm.heightPixels;
            int cols, rows;
            try {
                Pair<Integer,Integer> pair;
                pair = (Pair) AppState.menuFactory.findByName("eval_touchGridDimensions");
                rows = pair.first;
                cols = pair.second;
            }
            catch(Throwable t) {
                // Aims at about three cells per inch: 2400 pixels at 400 dpi gives 18 rows.
                rows = (int)Math.floor(3 * heightPixels / dm.ydpi);
                cols = (int)Math.floor(3 * widthPixels / dm.xdpi);
            }
            // With square pixels, each cell is kept at least 80 pixels: 40 rows on 2400 pixels
            // would give 60-pixel cells, so rows becomes 30; a zero count is replaced the same
            // way.
            if ((dm.xdpi == dm.ydpi)) {
                if (rows == 0 || heightPixels / rows < 80) {
                    rows = heightPixels / 80;
                }
                if (cols == 0 || widthPixels / cols < 80) {
                    cols = widthPixels / 80;
                }
            }
            map.put("Rows_cfg", rows);
            map.put("Cols_cfg", cols);
        }
        catch(Exception e) {
            /* ignore */
        }
        return withDefaults(map);
    }

    /** get configuration values for given eligibility */
    @NonNull
    Map<String, ?> configFor(Eligibility e) {
        // Matched on the runtime class or the nearest registered superclass.
        Map<String,?> ret = null;
        // Stops at the first class with an entry, so a registered subclass overrides its
        // registered superclass.
        for (Class<?> c = e.getClass(); ret == null && c != null; c = c.getSuperclass())
            ret = configByType.get(c);
        return ret == null ? defaults : ret;
    }
}
