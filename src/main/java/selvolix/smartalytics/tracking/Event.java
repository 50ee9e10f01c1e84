package selvolix.smartalytics.tracking;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.convert.Pair;

/**
 * Named analytics event whose parameters are all stored as strings in a Bundle.
 */
public class Event {

    protected Bundle params;
    protected String eventName;

    /**
     * Creates a new Event object which can be dispatched to a number of {@link Tracker} instances.
     *
     * @param pairs An optional list of key-value pairs representing this event's parameters
     */
    @SuppressWarnings({"varargs"})
    public Event(@NonNull String eventName,
                 @Nullable Pair<String, Object>... pairs) {

        this.eventName = eventName;
        params = new Bundle();

        if (pairs != null && pairs.length > 0) {

            for (Pair<String, Object> pair : pairs) {
                // Values are stored via toString, so each pair's value must be non-null. A later
                // pair with the same key replaces an earlier one.
                params.putString(pair.first, pair.second.toString());
            }
        }
    }

    public Bundle getBundle() {
        // Returns the live bundle; Analytics2 adds global params into it.
        return params;
    }

    public String getName() {
        return eventName;
    }
}
