/*
 * Base of the battery request bodies, carrying the first and last battery levels with their
 * timestamps under the Gson keys shown. Subclasses compute their derived field once in the
 * constructor from these values.
 */
package selvolix.smartalytics.eval.model.net;

import com.google.gson.annotations.SerializedName;

public abstract class BaseBatteryReqData {
    @SerializedName("firstBatteryLevel")
    protected float initialLevel;

    @SerializedName("lastBatteryLevel")
    protected float finalLevel;

    @SerializedName("firstTimestamp")
    protected long startTime;

    @SerializedName("lastTimestamp")
    protected long endTime;

    /**
     * Integer levels are widened to float for the JSON body. Setters change only their own field,
     * so a subclass value derived at construction is not recomputed afterwards.
     */
    public BaseBatteryReqData(int init, int fin, long start, long end) {
        initialLevel = init;
        finalLevel = fin;
        startTime = start;
        endTime = end;
    }

    public long getEndTime() {
        return endTime;
    }

    public float getFinalLevel() {
        return finalLevel;
    }

    public float getInitialLevel() {
        return initialLevel;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFinalLevel(float finalLevel) {
        this.finalLevel = finalLevel;
    }

    public void setInitialLevel(float initialLevel) {
        this.initialLevel = initialLevel;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
