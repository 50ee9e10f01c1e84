/*
 * Holds one network traffic sample as an ObjectBox entity: a timestamp plus mobile and total byte
 * counts, each split into up and down. NetTrafficCounterRecordCursor.put reads the getters when
 * storing and writes the resulting id back into id.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.annotation.Entity;

@Entity
public class NetTrafficCounterRecord {

    /**
     * The record has no getter or setter for id. The cursor in this package assigns it directly
     * after each put, which protected access allows.
     */
    protected long id;

    private long mobileDownBytes;
    private long mobileUpBytes;
    private long timestamp;
    private long totalDownBytes;
    private long totalUpBytes;

    public NetTrafficCounterRecord() {
    }

    public long getMobileDownBytes() {
        return mobileDownBytes;
    }

    public long getMobileUpBytes() {
        return mobileUpBytes;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getTotalDownBytes() {
        return totalDownBytes;
    }

    public long getTotalUpBytes() {
        return totalUpBytes;
    }

    public void setMobileDownBytes(long mobileDownBytes) {
        this.mobileDownBytes = mobileDownBytes;
    }

    public void setMobileUpBytes(long mobileUpBytes) {
        this.mobileUpBytes = mobileUpBytes;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTotalDownBytes(long totalDownBytes) {
        this.totalDownBytes = totalDownBytes;
    }

    public void setTotalUpBytes(long totalUpBytes) {
        this.totalUpBytes = totalUpBytes;
    }

    @Override
    public String toString() {
        // Down precedes up in both pairs. For example, timestamp 1000, mobile down 10, mobile up
        // 20, total down 30 and total up 40 give "@1000  M: 10 | 20 T: 30 40".
        return String.format("@%d  M: %d | %d T: %d %d", timestamp, mobileDownBytes, mobileUpBytes, totalDownBytes, totalUpBytes);
    }
}
