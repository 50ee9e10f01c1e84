package selvolix.smartalytics.core.convert.time;

import android.os.SystemClock;

import java.util.Calendar;

/**
 * Time stamps and time spans. Two time bases: {@link #elapsedSince(long)} takes
 * {@link SystemClock#elapsedRealtime()} stamps (immune to clock changes, restarting at boot);
 * {@link #ageOf(long)}, {@link #timeSince(long)}, {@link #millisSince(long)} and
 * {@link #daysSince(long)} take wall-clock stamps such as {@link System#currentTimeMillis()} or
 * File.lastModified().
 */
public class TimeUtils {

    /** milliseconds since an elapsed-realtime stamp */
    public static long elapsedSince(long elapsedRealtimeStamp) {
        return SystemClock.elapsedRealtime() - elapsedRealtimeStamp;
    }

    /** milliseconds since a wall-clock stamp */
    public static long millisSince(long wallClockMillis) {
        return System.currentTimeMillis() - wallClockMillis;
    }

    /** milliseconds since a wall-clock stamp */
    public static long ageOf(long wallClockMillis) {
        return millisSince(wallClockMillis);
    }

    /** milliseconds since a wall-clock stamp */
    public static long timeSince(long wallClockMillis) {
        return millisSince(wallClockMillis);
    }

    /** whole days since a wall-clock stamp */
    public static long daysSince(long wallClockMillis) {
        return millisSince(wallClockMillis) / 86400000L;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Local midnight starting the latest day, today included, whose day of month is the given one
     * (capped at the month's length): with today the 10th, day 5 gives the 5th of this month, day
     * 20 the 20th of last month.
     */
    public static long startOfDayMillis(int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (cal.get(Calendar.DAY_OF_MONTH) < dayOfMonth) {
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MONTH, -1);
        }
        cal.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return cal.getTimeInMillis();
    }
}
