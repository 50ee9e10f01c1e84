package selvolix.smartalytics.tool.models;

import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.time.CryptoHelper;
import selvolix.smartalytics.tool.models.data.KeyRecord;
import selvolix.smartalytics.tool.models.data.app.AppRecord;
import selvolix.smartalytics.tool.models.data.app.AppsSnapshotRecord;
import selvolix.smartalytics.tool.net.errors.NtpRuntimeException;

import com.google.gson.JsonObject;

import io.objectbox.query.QueryConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static selvolix.smartalytics.core.logging.Logger2.logDefault;

/**
 * Consume elements of a query and collect them in a combined list of AppSnapshots JSON for upload.
 */
public class AppSnapshotBatch implements QueryConsumer<AppsSnapshotRecord> {

    // Maximum length of the collected JSON before further records are refused.
    protected int maxLength;

    // ids of all records that have been added
    protected List<Long> snapshotIds;

    // for "appsMap" object
    protected Map<Long, String> appIds;

    // collects actually used cipher keys
    protected Map<String, String> secretKeys;

    /**
     * Starts as {"metrics": [ and gets its closing ] plus appsMap, secretMap and } only from
     * build. build appends each time, so call it once after the last record.
     */
    protected StringBuilder json;

    /**
     * The limit is compared against the builder's char count.
     */
    public AppSnapshotBatch(final int maxLengthOfBatchBytes) {
        this.maxLength = maxLengthOfBatchBytes;
        this.snapshotIds = new ArrayList<>(maxLengthOfBatchBytes);
        this.appIds = new HashMap<>();
        this.secretKeys = new HashMap<>();
        this.json = new StringBuilder("{\"").append("metrics").append("\": [");
    }

    @Override
    public void accept(final AppsSnapshotRecord snapshot) {
        // The check runs before adding, so the final JSON can exceed maxLength by up to one record
        // plus the build sections. The exception leaves accept and reaches the caller.
        final int batchLength = json.length();
        if (batchLength >= maxLength) {
            throw new NtpRuntimeException(this + " reached " + batchLength);
        }
        addRecord(snapshot);
        // The id is added even when addRecord returned early for a record without a key.
        snapshotIds.add(snapshot.getId());
    }

    public void addRecord(final AppsSnapshotRecord record) {
        final KeyRecord keyRecord = record.getKey().getTarget();
        if (keyRecord == null) {
            logDefault("NO_CIPHER", new StringBuilder("appsnapshot ").append(record.getId())
                                                                      .append(" has no enckey ")
                                                                      .append(record.getKey().getTargetId())
                                                                      .toString());
            return;
        }

        // A separator is written once an earlier record has contributed app ids.
        if (!appIds.isEmpty()) {
            json.append(',');
        }

        for (final AppRecord appRecord : record.getContainedApps()) {
            // Duplicate app record ids overwrite, so each id appears once in appsMap.
            appIds.put(appRecord.getId(), appRecord.getAppId());
        }
        // Keyed by secret id as text, so records sharing a key store it once.
        secretKeys.put(String.valueOf(keyRecord.getSecretId()), keyRecord.getKey());

        // may throw exceptions for incomplete objects, so be careful
        record.dumpAsJsonIn(json);
    }

    public List<Long> getIds() {
        return snapshotIds;
    }

    /**
     * Create combined JSON of all DB-records with mandatory additional sections.
     * @return this batch.
     */
    public AppSnapshotBatch build() {
        json.append(']');
        // add appsMap section
        final JsonObject mapRecord = new JsonObject();
        for (final Map.Entry<Long, String> e : appIds.entrySet()) {
            mapRecord.addProperty(e.getKey().toString(), e.getValue());
        }
        // pass the map to the encryption method
        if (!CryptoHelper.isReady()) {
            CryptoHelper.initKeys();
        }
        final KeyRecord keyRecord = CryptoHelper.getKeyRecord();
        if (keyRecord != null) {
            final JsonObject appMap = new JsonObject();
            appMap.addProperty("secretId", keyRecord.getSecretId());
            // The key used for the appsMap is also added to secretMap.
            secretKeys.put(String.valueOf(keyRecord.getSecretId()), keyRecord.getKey());

            final String encoded = CryptoHelper.encrypt(mapRecord.toString());
            appMap.addProperty("value", encoded);

            appendSection("appsMap", appMap);
        }

        // add cipher keys section
        final JsonObject keyDetails = new JsonObject();
        for (final Map.Entry<String, String> e : secretKeys.entrySet()) {
            keyDetails.addProperty(e.getKey(), e.getValue());
        }
        appendSection("secretMap", keyDetails);

        // finishing
        json.append('}');



        Logger2.logDebug("apps snapshot batch built, length " + json.length());
        return this;
    }

    public StringBuilder getJson() {
        return json;
    }

    /**
     * Starts with a comma, so it is only valid after the metrics array has been closed.
     */
    private void appendSection(final String key, final JsonObject body) {
        json.append(",\"").append(key).append("\":").append(body.toString());
    }
}
