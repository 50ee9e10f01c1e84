/*
 * Tracks one app's last reported parameters and turns each new report into a JSON record.
 * createAppJson compares the payload hash with lastHash, copies parameters only on change, and
 * labels the record install or update from id, removal flag and stored time; createAppRemovedEvent
 * builds the remove counterpart. State changed here is stored only when the record is put again.
 */
package selvolix.smartalytics.tool.models.data.app;

import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tool.models.ParamMap;

import com.google.gson.JsonObject;

import io.objectbox.annotation.Entity;

import java.util.Map;

@Entity
public class AppRecord {
    /**
     * Zero until the store assigns an id on put; createTag and the install branch both treat zero
     * as not yet stored.
     */
    protected long id;

    protected String appId;

    protected int lastHash;

    protected long lastUpdateTime;

    protected boolean appRemoved;

    public AppRecord() {

    }

    public AppRecord(ParamMap payload, long timestamp) {
        appId = payload.getPrefix();
        lastUpdateTime = timestamp;
    }

    public String createTag() {
        // A stored record with id 5 gives "5"; an unsaved one falls back to hashCode, which is the
        // appId hash or -1 for a null appId.
        return String.valueOf(id != 0 ? id : this.hashCode());
    }

    public JsonObject createAppJson(ParamMap payload) {
        JsonObject jsonRecord = new JsonObject();

        jsonRecord.addProperty("appTag", createTag());
        // A payload for another app yields only appTag and changes no state; an equal hash below
        // does the same.
        if (appId.equals(payload.getPrefix())) {
            int currentHash = payload.hashCode();
            if (lastHash != currentHash) {
                for (Map.Entry<String, String> param : payload.getParams().entrySet()) {
                    jsonRecord.addProperty(param.getKey(), param.getValue());
                }

                lastHash = currentHash;

                String event = null;
                // Example: id 5, not removed, lastUpdateTime 1000 and a stored long of 2000 move
                // the time to 2000 and add "update"; an equal or older value, or a zero
                // lastUpdateTime, adds no event. An unsaved or removed record becomes an install
                // and its removed flag is cleared.
                if (!appRemoved && id != 0) {
                    if (lastUpdateTime > 0) {
                        if (lastUpdateTime < payload.getStoredLong()) {
                            lastUpdateTime = payload.getStoredLong();
                            event = "update";
                        }
                    }
                } else {
                    appRemoved = false;
                    event = "install";
                }

                if (event != null) {
                    jsonRecord.addProperty("event", event);
                }
            }
        } else {
            Logger2.logDebug("app id mismatch " + payload.getPrefix() + " =/= " + appId);
        }

        return jsonRecord;
    }

    public JsonObject createAppRemovedEvent() {
        JsonObject jsonRecord = new JsonObject();
        jsonRecord.addProperty("appTag", createTag());
        jsonRecord.addProperty("event", "remove");

        return jsonRecord;
    }

    /**
     * Equality rests on appId alone, with two null appIds equal, matching hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof AppRecord ? appId == null ? ((AppRecord)obj).appId == null : appId.equals(((AppRecord)obj).appId) : false;
    }

    public String getAppId() {
        return appId;
    }

    public long getId() {
        return id;
    }

    public int getLastHash() {
        return lastHash;
    }

    @Override
    public int hashCode() {
        return appId != null ? appId.hashCode() : -1;
    }

    public boolean isAppRemoved() {
        return appRemoved;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppRemoved(boolean appRemoved) {
        this.appRemoved = appRemoved;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastHash(int lastHash) {
        this.lastHash = lastHash;
    }
}
