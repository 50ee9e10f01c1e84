/*
 * Persistent schedule entry, stored by ObjectBox, that ties a parameter id to a period, a
 * priority, a config mode id and the time of its last measurement.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.annotation.Entity;

@Entity
public class ParameterScheduleRecord {

    /**
     * Stays 0 until the first put. The cursor then assigns a new id and writes it back here.
     */
    protected long id;

    /**
     * Boxed so it can be null. A null value is left out when the record is stored.
     */
    protected Integer parameterId;

    protected long period;

    protected long lastMeasurementAt;

    protected int priority;

    protected int configModeId;

    public ParameterScheduleRecord() {
    }

    /**
     * lastMeasurementAt and id stay 0 until they are set or the record is stored.
     */
    public ParameterScheduleRecord(Integer parameterId, long period, int priority, int configModeId) {
        this.parameterId = parameterId;
        this.period = period;
        this.priority = priority;
        this.configModeId = configModeId;
    }

    public int getConfigModeId() {
        return configModeId;
    }

    public long getLastMeasurementAt() {
        return lastMeasurementAt;
    }

    public Integer getParameterId() {
        return parameterId;
    }

    public long getPeriod() {
        return period;
    }

    public int getPriority() {
        return priority;
    }

    public void setConfigModeId(int configModeId) {
        this.configModeId = configModeId;
    }

    public void setLastMeasurementAt(long lastMeasurementAt) {
        this.lastMeasurementAt = lastMeasurementAt;
    }

    public void setParameterId(Integer parameterId) {
        this.parameterId = parameterId;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        // period is divided by 1000 with integer division, so parameterId 5 with period 90500
        // gives "5 @ 90". A null parameterId prints as "null".
        return parameterId + " @ " + period / 1000;
    }
}
