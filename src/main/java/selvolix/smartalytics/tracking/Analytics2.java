/*
 * Static fan-out of analytics events: setTrackers installs the delegates, and track stamps each
 * event with the global parameters before handing it, through ThreadHelper.callSafely, to each
 * tracker whose accepts() returns true for the event's name. With no trackers installed or a null
 * name, tracking only logs.
 */
package selvolix.smartalytics.tracking;

import android.os.Bundle;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Analytics2 {

    private static List<Tracker> trackers = new ArrayList<>();
    private static Map<String, String> globalParams = new HashMap<>();


    public static void setTrackers(Tracker... delegates) {
        synchronized (trackers) {
            trackers.clear();
            ObjectUtils.addAllToCollection(trackers, delegates);
        }
    }

    /**
     * Returns the live map, not a copy; entries added through it are stamped on every later
     * tracked event.
     */
    public static Map<String, String> getGlobalParams() {
        return globalParams;
    }

    public static boolean isEnabled() {
        return !trackers.isEmpty();
    }

    public static void track(Event event) {

        String name = event.getName();
        if (name != null && !trackers.isEmpty()) {
            // Global values are written after the event's own, so they win on equal keys: an event
            // with app=y and a global app=x reaches trackers with app=x.
            addGlobalParams(event);

            try {
                for (Tracker tracker: trackers) {
                    if (tracker.accepts(name)) {
                        ThreadHelper.callSafely(() -> tracker.track(event), null);
                    }
                }
            } catch (Throwable t) {
                Logger2.logException(">anltc post threw ",t);
            }

        } else {
            Logger2.logObjects(">anltc no event or trackers");
        }
    }

    public static void disable() {
        synchronized (trackers) {
            trackers.clear();
            Logger2.logObjects(">anltc disabled");
        }
    }


    public static void trackName(String eventName) {
        track(new Event(eventName));
    }

    private static void addGlobalParams(Event event) {
        Bundle bundle = event.getBundle();
        Set<Map.Entry<String, String>> entrySet = globalParams.entrySet();
        for (Map.Entry<String, String> param: entrySet) {
            bundle.putString(param.getKey(), param.getValue());
        }
    }
}
