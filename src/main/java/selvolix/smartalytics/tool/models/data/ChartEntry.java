/*
 * Holds one stored chart sample: the parameter it belongs to, its value as text, and the time it
 * was taken, plus an id that ChartEntryCursor fills in on put. containsMeasurement tells values
 * other than the literal "N/A" apart. toString renders a one-line summary led by the formatted
 * minute.
 */
package selvolix.smartalytics.tool.models.data;

import selvolix.smartalytics.time.TimeFormatter;

import io.objectbox.annotation.Entity;

@Entity
public class ChartEntry {

    protected long id;

    protected String parameterId;

    protected String parameterValue;

    protected long timestamp;

    /**
     * Leaves every field at its default, with id 0, the strings null and timestamp 0.
     */
    public ChartEntry() {}

    public ChartEntry(String parameterId, String value, long timestamp) {
        this.parameterId = parameterId;
        this.parameterValue = value;
        this.timestamp = timestamp;
    }

    /**
     * Returns true for any value other than the exact string "N/A", including null, because equals
     * is called on the literal.
     */
    public boolean containsMeasurement() {
        return ! "N/A".equals(parameterValue);
    }

    public String getParameterId() {
        return parameterId;
    }

    public String getParameterValue() {
        return parameterValue;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setParameterId(String parameterId) {
        this.parameterId = parameterId;
    }

    public void setParameterValue(String parameterValue) {
        this.parameterValue = parameterValue;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Gives "@<minute> speed : 42 " for parameterId speed and value 42, with a trailing space
        // after the value.
        return String.format("@%s %s : %s ", TimeFormatter.formatMinute(timestamp), parameterId, parameterValue);
    }
}
