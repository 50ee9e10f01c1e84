/*
 * Turns timestamps, temperatures, UTC offsets and number lists into display strings with fixed
 * locales. The two static SimpleDateFormat instances and the single currentDate are shared by
 * every caller: formatTimestamp and formatMinute overwrite currentDate before formatting it.
 * setTimeZone changes the zone only for dateTimeFormat, so formatTimestamp and formatDate follow
 * it while formatMinute keeps the zone it was built with.
 */
package selvolix.smartalytics.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFormatter {
    public static final Locale US_LOCALE = Locale.US;

    private static Date currentDate = new Date();

    /**
     * Output carries milliseconds and a numeric zone offset such as +0200.
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZZZ", Locale.ENGLISH);
    public static SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    static {
        new SimpleDateFormat("MMM dd", Locale.ENGLISH);
        new SimpleDateFormat("HH:mm:ss.SSSZZZ", Locale.ENGLISH);
    }

    public static void setTimeZone(TimeZone timeZone) {
        dateTimeFormat.setTimeZone(timeZone);
    }

    public static String formatTimestamp(long timestamp) {
        currentDate.setTime(timestamp);
        return dateTimeFormat.format(currentDate);
    }

    public static String formatDate(Date date) {
        return dateTimeFormat.format(date);
    }

    public static String formatMinute(long timestamp) {
        currentDate.setTime(timestamp);
        return minuteFormat.format(currentDate);
    }

    public static String formatTemperatureEnglish(float temperature) {
        return String.format(Locale.ENGLISH, "%.1f \u00B0C", temperature);
    }

    public static String formatTemperature(float temperature) {
        // Uses the default locale, so the decimal separator may be a comma;
        // formatTemperatureEnglish always uses a dot.
        return String.format("%.1f \u00B0C", temperature);
    }

    public static String formatMessage(String format, Object... args) {
        String s;
        try {
            s = String.format(US_LOCALE, format, args);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A pattern that does not match its arguments yields "N/A" instead of an exception.
            s = "N/A";
        }

        return s;
    }

    public static String formatUtcOffset(TimeZone timeZone, long when) {
        // Offset in milliseconds at the given instant, including daylight saving; for example,
        // -19800000 (UTC-5:30) prints as "-05:30".
        int utcOffset = timeZone.getOffset(when);

        String sign = utcOffset >= 0 ? "+" : "-";
        utcOffset = Math.abs(utcOffset);

        int hours = (int) (utcOffset / (60 * 60 * 1000));
        if (hours > 12) {
            hours = 0;
        }

        int minutes = (int) ((utcOffset - (hours * 60 * 60 * 1000)) / (60 * 1000));
        if (minutes > 59) {
            minutes = 0;
        }

        return String.format(US_LOCALE, "%s%02d:%02d", sign, hours, minutes);
    }

    /**
     * Collapses runs of consecutive values in an ascending list into "start .. end" and separates
     * the rest with commas. For [1, 2, 3, 5], the run start 1 is written when 2 arrives. When 5
     * jumps by more than one, " .. 3," closes the run, and the final block adds "5", giving "1 ..
     * 3,5". A two-value run prints as "1,2", and an empty list prints as "".
     */
    public static <N extends Number> String formatNumberRanges(List<N> list) {
        Number roundStart = null;
        Number roundEnd = null;
        StringBuilder sb = new StringBuilder();

        for (N item : list) {
            if (roundStart == null) {
                roundStart = item;
            }

            if (item.longValue() - roundStart.longValue() == 1) {
                sb.append(roundStart);
            }

            if (roundEnd != null && item.longValue() - roundEnd.longValue() > 1) {
                long diff = roundEnd.longValue() - roundStart.longValue();
                if (diff > 1) {
                    sb.append(" .. ");
                } else if (diff == 1) {
                    sb.append(',');
                }

                sb.append(roundEnd).append(',');
                roundStart = item;
            }

            roundEnd = item;
        }

        // Flushes the last run with the same rules as the in-loop close, minus the trailing comma;
        // this is skipped only for an empty list.
        if (roundEnd != null) {
            long diff = roundEnd.longValue() - roundStart.longValue();
            if (diff > 1) {
                sb.append(" .. ");
            } else if (diff == 1) {
                sb.append(',');
            }

            sb.append(roundEnd);
        }

        return sb.toString();
    }

}
