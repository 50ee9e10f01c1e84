/*
 * Maps watcher ids to Boolean conditions, built once in the private constructor of a lazily
 * created singleton. Keys are either strings or Class objects, so getCallable needs the same kind
 * of key: ProximityEval.class finds its entry, while the string "ProximityEval" does not. The
 * first three string-keyed watchers are active during the first day after first start or when
 * isFlagEnabled holds; every other entry uses isFlagEnabled alone.
 */
package selvolix.smartalytics.app;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.action.Action;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.bot.AppBootstrap;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.convert.Clock;
import selvolix.smartalytics.evaluation.screen.GhostTouchTest;
import selvolix.smartalytics.autonomy.ChargingSpeedLegacyTest;
import selvolix.smartalytics.benchmark.NfcEval;
import selvolix.smartalytics.benchmark.UsbHostCheck;
import selvolix.smartalytics.eval.permission.HeadphonesEvaluation;
import selvolix.smartalytics.sensors.ProximityEval;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

// registry of watcher conditions and result actions
public class WatcherRegistry {

    private static WatcherRegistry instance;
    /**
     * Static maps filled by the constructor, so they stay empty until getInstance has run once;
     * the method references are bound to that instance.
     */
    private static Map<Object, Callable<Boolean>> callableWatchers = new HashMap<>();
    private static Map<Object, Action> resultWatchers = new HashMap<>();

    private WatcherRegistry(){

        callableWatchers.put("batTempWatcher", this::isWatchActive);
        callableWatchers.put("chargingLevelWatcher", this::isWatchActive);
        callableWatchers.put("slowChargingWatcher", this::isWatchActive);
        callableWatchers.put("FK_SHARE_EVAL_RES", this::isFlagEnabled);

        callableWatchers.put(ProximityEval.class, this::isFlagEnabled);

        callableWatchers.put(ChargingSpeedLegacyTest.class, this::isFlagEnabled);

        callableWatchers.put(HeadphonesEvaluation.class, this::isFlagEnabled);

        callableWatchers.put(NfcEval.class, this::isFlagEnabled);
        callableWatchers.put(UsbHostCheck.class, this::isFlagEnabled);

        callableWatchers.put(GhostTouchTest.class, this::isFlagEnabled);

        callableWatchers.put("communicationTopic", this::isFlagEnabled);
    }

    public static synchronized WatcherRegistry getInstance(){
        if(instance == null){
            instance = new WatcherRegistry();
        }
        return instance;
    }

    // true within a day of the first start, and also when the check fails
    public boolean isFreshInstall(){
        // Example: a first start three hours ago gives an age of 10,800,000 ms, which is below
        // 86,400,000, so the result is true.
        return ObjectUtils.callOrDefaultLogged(() -> Clock.ageOf(AppBootstrap.firstStartTimeSetting.getValue()) < 86400000L, true);
    }

    public boolean isWatchActive() {
        return isFreshInstall() || isFlagEnabled();
    }

    public boolean isFlagEnabled(){
        // Delegates to InAppStore.applyToStore with isPending, so the result depends entirely on
        // that store.
        return InAppStore.applyToStore(InAppStore::isPending);
    }

    public @Nullable Action getResult(@NonNull Object  featureName){
        // Returns null for any key that has no registered action.
        return resultWatchers.get(featureName);
    }

    public @Nullable Callable<Boolean> getCallable(@NonNull Object  watcherId){
        return callableWatchers.get(watcherId);
    }


}
