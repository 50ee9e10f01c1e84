/*
 * Persistent report record, stored by ObjectBox, that holds a request id, a file path and two
 * timestamps. Its id is read and set by the cursor through getId and setId.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.annotation.Entity;

@Entity
public class ReportRecord {

    protected long id;

    protected String requestId;

    protected long dataUploadedAt;

    protected long lastDownloadedAt;

    protected String filePath;

    /**
     * Resets every field except id, so the object still refers to the same stored record. A later
     * put stores it under that id with both times 0 and the two strings left out.
     */
    public void clear() {
        requestId = null;
        dataUploadedAt = 0L;
        lastDownloadedAt = 0L;
        filePath = null;
    }

    public long getDataUploadedAt() {
        return dataUploadedAt;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getId() {
        return id;
    }

    public long getLastDownloadedAt() {
        return lastDownloadedAt;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setDataUploadedAt(long dataUploadedAt) {
        this.dataUploadedAt = dataUploadedAt;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The cursor calls this to write back the id assigned on put. Setting it to 0 makes the next
     * put insert a new record.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setLastDownloadedAt(long lastDownloadedAt) {
        this.lastDownloadedAt = lastDownloadedAt;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
