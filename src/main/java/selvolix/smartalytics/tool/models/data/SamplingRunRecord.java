package selvolix.smartalytics.tool.models.data;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToOne;

/**
 * One sampling run: the encrypted sample content, the mode it ran in, the id of the key it was
 * encrypted with, its size and the reboot counter. uploadRecord links it to its upload batch.
 */
@Entity
public class SamplingRunRecord {

    /**
     * Not stored. Set by SamplingRunRecordCursor.put; the ToOne relation needs it.
     */
    transient BoxStore __boxStore;

    long id;

    long timestamp;
    int modeId;
    String content;
    long keyId;
    long size;
    long rebootCounter;
    boolean uploaded;

    /**
     * Bound to SamplingRunRecord_.uploadRecord; its target id is stored as uploadRecordId.
     */
    ToOne<UploadRecord> uploadRecord = new ToOne<>(this, SamplingRunRecord_.uploadRecord);

    public SamplingRunRecord() {
    }

    public SamplingRunRecord(long timestamp, int modeId, String content, long keyId, long size, long rebootCounter) {
        this.timestamp = timestamp;
        this.modeId = modeId;
        this.content = content;
        this.keyId = keyId;
        this.size = size;
        this.rebootCounter = rebootCounter;
    }

    public long getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getModeId() {
        return modeId;
    }

    public String getContent() {
        return content;
    }

    public long getKeyId() {
        return keyId;
    }

    public long getSize() {
        return size;
    }

    public long getRebootCounter() {
        return rebootCounter;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public ToOne<UploadRecord> getUploadRecord() {
        return uploadRecord;
    }
}
