package selvolix.smartalytics.tool.models;

import android.app.usage.UsageEvents;
import android.content.res.Configuration;

import com.google.gson.annotations.SerializedName;

import static selvolix.smartalytics.convert.Formats.formatTimeDate;

/**
 * UsageEventEntry provides a description of a single occurrence of a usage event.
 */
public class UsageEventEntry {

    // The package name of the app that this usage event is associated with.
    @SerializedName("packageName")
    String packageName;

    // The class name of the app that generated this event.
    @SerializedName("className")
    String className;

    // The time when this event occurred, measured in milliseconds the epoch unix time
    @SerializedName("timestamp")
    long timestamp;

    // The event type
    @SerializedName("eventType")
    int eventType;

    /** The device configuration when this event occurred. */
    @SerializedName("configuration")
    Configuration config;

    /**
     * Only four fields come from the system event. config stays null until setConfig is called.
     */
    public UsageEventEntry(final UsageEvents.Event sysEvent) {
        this.packageName = sysEvent.getPackageName();
        this.eventType = sysEvent.getEventType();
        this.timestamp = sysEvent.getTimeStamp();
        this.className = sysEvent.getClassName();
    }

    /**
     * Empty constructor.
     */
    public UsageEventEntry() {
    }

    public String getClassName() {
        return className;
    }

    public Configuration getConfig() {
        return config;
    }

    public int getEventType() {
        return eventType;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setClassName(final String className) {
        this.className = className;
    }

    public void setConfig(final Configuration config) {
        this.config = config;
    }

    public void setEventType(final int eventType) {
        this.eventType = eventType;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UsageEvent [ ");
        sb.append("package='").append(packageName);
        sb.append(", #").append(eventType);
        sb.append(", @").append(formatTimeDate(timestamp));
        // The class part is written only when className is non-null. An event built by the empty
        // constructor without setters prints null package and 0 timestamp.
        if (className != null) {
            sb.append(", class:'").append(className).append(']');
        }
        return sb.toString();
    }
}
