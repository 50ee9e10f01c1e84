package selvolix.smartalytics.tool.models;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import static selvolix.smartalytics.convert.Formats.formatTimeDate;

/**
 * Summary data for an app's usage in a specific time interval.
 */
public class AppUsageEntry {

    /**
     * Fields left unset by the constructor (lastUsedAt, launches, millisInForeground, appLaunches)
     * stay 0 until their setters run.
     */
    @SerializedName("packageName")
    protected String  packageName;
    @SerializedName("start")
    protected long    intervalStart;
    @SerializedName("end")
    protected long    intervalEnd;
    @SerializedName("lastUsedAt")
    protected long    lastUsedAt;
    // The number of times the app was launched.
    @SerializedName("launches")
    protected int     appLaunches;
    /**
     * Transient, so Java serialization skips it. toString shows it only when appLaunches is 0 or
     * negative.
     */
    protected transient int     launches;
    @SerializedName("millisInForeground")
    protected long    millisInForeground;

    public AppUsageEntry(final String packageName, final long fromTime, final long toTime) {
        this.packageName = packageName;
        this.intervalStart = fromTime;
        this.intervalEnd = toTime;
    }

    public int getAppLaunches() {
        return appLaunches;
    }

    public long getIntervalEnd() {
        return intervalEnd;
    }

    public long getIntervalStart() {
        return intervalStart;
    }

    public long getLastUsedAt() {
        return lastUsedAt;
    }

    public int getLaunches() {
        return launches;
    }

    public long getMillisInForeground() {
        return millisInForeground;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppLaunches(final int appLaunches) {
        this.appLaunches = appLaunches;
    }

    public void setLastUsedAt(final long lastUsedAtMillis) {
        this.lastUsedAt = lastUsedAtMillis;
    }

    public void setLaunches(final int launches) {
        this.launches = launches;
    }

    public void setMillisInForeground(final long recentTimeInForeground) {
        this.millisInForeground = recentTimeInForeground;
    }

    @Override
    @NonNull
    public String toString() {
        final StringBuilder sb = new StringBuilder(packageName);
        sb.append(":\n");
        sb.append(formatTimeDate(intervalStart));
        sb.append(" - ");
        sb.append(formatTimeDate(intervalEnd));
        sb.append("\nlast @");
        sb.append(formatTimeDate(lastUsedAt));
        sb.append("\nlaunched ");
        // A positive appLaunches wins over launches. For example, appLaunches 0 with launches 4
        // prints "launched 4".
        if (appLaunches > 0) {
            sb.append(appLaunches);
        }
        else {
            sb.append(launches);
        }
        return sb.toString();
    }
}
