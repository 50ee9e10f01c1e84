package selvolix.smartalytics.eval.model.net;

import g.a.e.z.c_2;

/**
 * Levels are passed as ints but stored as floats, so subclasses compute differences in float
 * arithmetic.
 */
public abstract class BaseBatteryReqData {
    @c_2("firstBatteryLevel")
    protected float initialLevel;

    @c_2("lastBatteryLevel")
    protected float finalLevel;

    @c_2("firstTimestamp")
    protected long startTime;

    @c_2("lastTimestamp")
    protected long endTime;

    /**
     * Subclass constructors read initialLevel and finalLevel right after this call, so these
     * fields must be set here, in the base constructor.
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
