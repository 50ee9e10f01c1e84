/*
 * Stores one snapshot: a timestamp, a content string, a to-one link to a KeyRecord and a to-many
 * link to the AppRecords it contains. Both links are ObjectBox relation objects bound to this
 * entity, and dumpAsJsonIn writes the snapshot as JSON with the key's secretId.
 */
package selvolix.smartalytics.tool.models.data.app;

import selvolix.smartalytics.tool.models.data.KeyRecord;

import com.google.gson.JsonObject;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToMany;
import io.objectbox.relation.ToOne;

import java.util.List;

@Entity
public class AppsSnapshotRecord {

    protected long id;

    protected ToOne<KeyRecord> key;

    /**
     * Initialized at declaration, before either constructor body runs, so the four-argument
     * constructor can already add apps.
     */
    protected ToMany<AppRecord> containedApps = new ToMany<>(this, AppsSnapshotRecord_.containedApps);

    protected long timestamp;

    protected String content;

    /**
     * Set by the cursor on put so ObjectBox relations can reach the store; transient keeps it out
     * of serialization.
     */
    transient BoxStore __boxStore;

    public AppsSnapshotRecord(long timestamp, String content, KeyRecord key, List<AppRecord> apps) {
        this.key = new ToOne<>(this, AppsSnapshotRecord_.key);
        this.timestamp = timestamp;
        this.content = content;
        this.key.setTarget(key);
        containedApps.addAll(apps);
    }

    public AppsSnapshotRecord() {
        key = new ToOne<>(this, AppsSnapshotRecord_.key);
    }

    public void dumpAsJsonIn(StringBuilder builder) {
        JsonObject record = new JsonObject();

        record.addProperty("timestamp", timestamp);
        record.addProperty("secretId", key.getTarget().getSecretId());
        record.addProperty("value", content);

        // Appends a single JSON object with no separator, so callers joining several snapshots add
        // their own.
        builder.append(record.toString());
    }

    public ToMany<AppRecord> getContainedApps() {
        return containedApps;
    }

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public ToOne<KeyRecord> getKey() {
        return key;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setContainedApps(ToMany<AppRecord> containedApps) {
        this.containedApps = containedApps;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKey(KeyRecord key) {
        this.key.setTarget(key);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
