package selvolix.smartalytics.tool.models.data;

import io.objectbox.annotation.Entity;

/**
 * The single record of the tool's state: active modes, the times of the last uploads and updates,
 * and the reboot counter.
 */
@Entity
public class StateRecord {

    long id;

    int activeModes;

    long lastUpload;
    long lastLogUpload;
    long lastAppsUpload;
    long lastUploadedUsageStatsEnd;

    long lastConfigUpdate;
    long lastTimeUpdate;

    long rebootCounter;

    public StateRecord() {
    }

    public int getActiveModes() {
        return activeModes;
    }

    public void setActiveModes(int activeModes) {
        this.activeModes = activeModes;
    }

    public long getLastUpload() {
        return lastUpload;
    }

    public void setLastUpload(long lastUpload) {
        this.lastUpload = lastUpload;
    }

    public long getLastLogUpload() {
        return lastLogUpload;
    }

    public void setLastLogUpload(long lastLogUpload) {
        this.lastLogUpload = lastLogUpload;
    }

    public long getLastAppsUpload() {
        return lastAppsUpload;
    }

    public void setLastAppsUpload(long lastAppsUpload) {
        this.lastAppsUpload = lastAppsUpload;
    }

    public long getLastUploadedUsageStatsEnd() {
        return lastUploadedUsageStatsEnd;
    }

    public void setLastUploadedUsageStatsEnd(long lastUploadedUsageStatsEnd) {
        this.lastUploadedUsageStatsEnd = lastUploadedUsageStatsEnd;
    }

    public long getLastConfigUpdate() {
        return lastConfigUpdate;
    }

    public void setLastConfigUpdate(long lastConfigUpdate) {
        this.lastConfigUpdate = lastConfigUpdate;
    }

    public long getLastTimeUpdate() {
        return lastTimeUpdate;
    }

    public void setLastTimeUpdate(long lastTimeUpdate) {
        this.lastTimeUpdate = lastTimeUpdate;
    }

    public long getRebootCounter() {
        return rebootCounter;
    }
}
