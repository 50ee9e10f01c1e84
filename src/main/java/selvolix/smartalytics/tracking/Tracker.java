package selvolix.smartalytics.tracking;

import java.util.HashSet;
import java.util.Set;

/**
 * Base class for all kinds of trackers.
 */
public abstract class Tracker {

    /**
     * Null means no filter, so every event is accepted.
     */
    protected Set<String> eventNames;

    public Tracker() {
        this.eventNames = null;
    }

    /**
     * You can provide an initial list of event names to subscribe to; without any, all events are accepted.
     *
     */
    public Tracker(String... eventNames) {

        // With no names given, the filter stays null and the tracker accepts all events.
        if (eventNames.length > 0) {
            this.eventNames = new HashSet<>();
            for (String name : eventNames) {
                this.eventNames.add(name);
            }
        }
    }

    /**
     * Implement the integration with your analytics service here.
     */
    public abstract boolean track(Event event);

    /**
     * The name must match exactly, including case.
     */
    public boolean accepts(String eventName) {
        return eventNames == null || eventNames.contains(eventName);
    }
}
