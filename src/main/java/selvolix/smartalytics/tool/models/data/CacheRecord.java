package selvolix.smartalytics.tool.models.data;

import io.objectbox.annotation.Entity;

/**
 * A cached evaluation result: its key, the result JSON and its time. expired marks a result that
 * has been uploaded.
 */
@Entity
public class CacheRecord {

    long id;

    String key;
    String value;

    boolean expired;

    long timestamp;

    public CacheRecord() {
    }

    public CacheRecord(String key, String value, long timestamp) {
        this.key = key;
        this.value = value;
        this.timestamp = timestamp;
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    @Override
    public String toString() {
        return "CacheRec#" + id + " " + key;
    }
}
