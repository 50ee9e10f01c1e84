package selvolix.smartalytics.tool.models;

import selvolix.smartalytics.tool.core.TimeKeeper;

import com.google.gson.annotations.SerializedName;

/**
 * Basic structure that allows storing any object with the timestamp of its creation and a maximum age.
 * @param <T> the type of the wrapped value.
 */
public class CacheEntry<T> {

    /**
     * Taken once in the constructor. Entries are never refreshed in place, so a new value needs a
     * new entry.
     */
    @SerializedName("ts")
    protected long timestamp;

    @SerializedName("ispid")
    protected T    value;

    protected long maxAge;

    /**
     * @param maxAgeMillis for how long the value shall be regarded as fresh.
     */
    public CacheEntry(final T value, final long maxAgeMillis) {
        this.value = value;
        this.maxAge = maxAgeMillis;
        timestamp = TimeKeeper.getUtcTimeMillis();
    }

    /**
     * Check for freshness and return the current value
     * @return null if the value is stale. Otherwise the value that was passed to the constructor.
     */
    public T getValue() {
        // A stored null and a stale entry both come back as null.
        return isStale() ? null : value;
    }

    public boolean isStale() {
        // An entry is stale once elapsed time reaches maxAge. For example, created at 1000 with
        // maxAge 500, it is stale from 1500. A maxAge of 0 or less is stale at once.
        return TimeKeeper.getUtcTimeMillis() - timestamp >= maxAge;
    }
}
