/*
 * Collects static helpers that turn numbers, dates, durations, byte arrays, maps, arrays,
 * collections and exceptions into display or log text, plus a fixed-width text splitter and a
 * quote escaper. Each date helper formats through a shared static SimpleDateFormat created at
 * class load, so its output follows the time zone in effect then and, for formats built without a
 * locale, the default locale at that moment. Number helpers differ in locale: formatDecimal and
 * formatWithDefaultLocale follow the device locale, format2 uses US, and formatFloat and
 * formatDoubleFixed use English. The String.format wrappers catch every Throwable and return an
 * empty string instead.
 */
package selvolix.smartalytics.convert;

import android.app.AlarmManager;
import android.icu.util.Currency;
import android.os.Build;

import androidx.annotation.NonNull;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.logging.Logger2;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Formats {
    /**
     * Only this format and the next pin Locale.US; the rest take the default locale at class load,
     * which decides month names in the MMM and MMMM patterns.
     */
    public final static SimpleDateFormat dotDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    public final static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public final static SimpleDateFormat slashDateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    public final static SimpleDateFormat dotDateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    public final static SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat("HH:mm dd.MM");
    /**
     * Not final, unlike its neighbours, so a reassignment changes what formatIsoDateTimeMinutes
     * prints.
     */
    public static SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public final static SimpleDateFormat isoTimeDateFormat = new SimpleDateFormat("HH:mm:ss.SSS dd/MM/yy");
    public final static SimpleDateFormat timeMillisFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    public final static SimpleDateFormat monthDayYearFormat = new SimpleDateFormat("MMM-dd-yyyy");

    /**
     * MMMM gives the full month name in the default locale captured when the class loaded.
     */
    public final static SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMMM");
    public final static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMM dd");
    /**
     * Locale used by format2; fixed to US, so decimals always use a dot whatever the device
     * setting.
     */
    private static Locale defaultLocale = Locale.US;

    static {
        // formats that are created but never used
        new SimpleDateFormat("HH:mm dd.MM.yyyy");
        new SimpleDateFormat("yyyyMMddHH");
    }

    @NonNull
    public static String format2(String format, Object... params) {
        // A formatting error, such as an argument that does not match its conversion, is swallowed
        // and the empty string is returned.
        String ret = "";
        try {
            ret = String.format(defaultLocale, format, params);
        } catch (Throwable e) {
        }
        return ret;
    }

    @NonNull
    public static String formatWithDefaultLocale(String format, Object... params) {
        String ret = "";
        try {
            // Uses the device's current default locale, so 1.5 with "%.1f" prints "1,5" under a
            // German locale.
            ret = String.format(Locale.getDefault(), format, params);
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * formatting with the default locale
     */
    public static String formatDecimal(double value, int decimals) {
        // Output uses the device locale's decimal separator, e.g. 3.14159 with 2 decimals gives
        // "3.14" or "3,14".
        return String.format("%." + decimals + "f", value);
    }

    public static String formatDecimals(double value, int decimals) {
        return formatDecimal(value, decimals);
    }

    /**
     * Rounded to the given decimals, trailing zeros dropped.
     */
    public static String formatRounded(double value, int decimals) {
        // Both steps use the default locale, so the separator stripTrailingZeros looks for matches
        // formatDecimal's output, e.g. 2.5 with 3 decimals gives "2.500" then "2.5", and 4.0 gives
        // "4".
        return stripTrailingZeros(formatDecimal(value, decimals));
    }

    @NonNull
    public static String format(String format, Object... params) {
        return formatWithDefaultLocale(format, params);
    }

    @NonNull
    public static String formatText(String format, Object... params) {
        return formatWithDefaultLocale(format, params);
    }


    public static String stripTrailingZeros(String src) {
        // determine decimal point
        DecimalFormat decFormat = (DecimalFormat) DecimalFormat.getInstance();
        DecimalFormatSymbols dfsymbols = decFormat.getDecimalFormatSymbols();
        char decSep = dfsymbols.getDecimalSeparator();

        // Only text that is an optional sign, a digit run and an optional fractional part is
        // processed; anything else is returned unchanged.
        String regex = "[-+]?[0-9]+" + decSep + "?[0-9]*"; // something.somethingElse
        if (src.matches(regex)) {
            int endPosition = src.indexOf(decSep); // position of the decimal separator
            if (endPosition > 0) { // separator present and not leading
                int dataSize = src.length();
                // Moves endPosition just past each non-zero fraction digit, so it ends right after
                // the last significant one; if there is none it stays on the separator and the
                // separator is cut too. Trace: "3.1400" ends at 4 giving "3.14", while "3.000"
                // stays at 1 giving "3".
                for (int d = endPosition + 1; d < dataSize; d++) {
                    char ch = src.charAt(d);
                    if (ch != '0') { // non trailing zero found so bump pointer
                        endPosition = d + 1;
                    }
                }
                if (endPosition < dataSize) {
                    src = src.substring(0, endPosition);
                }
            }
        }
        return src;

    }


    public static String formatIsoDateTimeMinutes(long millis) {
        return isoDateTimeFormat.format(new Date(millis));
    }

    public static String formatTimeMillis(long millis) {
        return timeMillisFormat.format(new Date(millis));
    }

    public static String formatTimeDate(long millis) {
        return isoTimeDateFormat.format(new Date(millis));
    }


    public static String formatFloat(float value, int decimals) {
        String fmt = "%." + decimals + "f";
        // Locale.ENGLISH fixes the separator to a dot regardless of device locale, e.g. 1.5f with
        // 2 decimals gives "1.50".
        return String.format(Locale.ENGLISH,fmt, value);
    }

    public static String formatDoubleFixed(double value, int decimals) {
        String fmt = "%." + decimals + "f";
        // Same as formatFloat but for doubles, so the output is dot-separated on every device.
        return String.format(Locale.ENGLISH,fmt, value);
    }

    /**
     * return the currency symbol for a given currency
     */
    public static String currencySymbol(String currencyCode) {
        String ret = null;
        // RON gets the fixed label "Lei" instead of the ICU lookup.
        if ("RON".equals(currencyCode))
            ret = "Lei";
        else {
            // android.icu.util.Currency exists only from API 24 (N); older devices get the code
            // itself back, e.g. "EUR".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ret = ObjectUtils.callOrDefaultLogged(() -> Currency.getInstance(currencyCode).getSymbol(Locale.getDefault()),currencyCode);
            else ret = currencyCode;
        }
        return ret;
    }

    public static String toHex(byte[] hash) {
        // The capacity is exact because each byte yields two hex characters.
        StringBuilder hexString = new StringBuilder(2 * hash.length);
        int n = hash.length;
        for (int i = 0; i < n; i++) {
            // %02x prints a byte as its unsigned value in two lowercase digits, e.g. 10 gives "0a"
            // and -1 gives "ff".
            String h = String.format("%02x", hash[i]);

            hexString.append(h);
        }
        return hexString.toString();
    }

    public static String formatSlashDateTime(Date date) {
        return slashDateTimeFormat.format(date);
    }

    public static String formatDotDateTime(long unixmillis) {
        return dotDateTimeFormat.format(new Date(unixmillis));
    }

    public static String formatMonthDayYear(long unixmillis) {
        return monthDayYearFormat.format(new Date(unixmillis));
    }
    public static String formatDigits(double value, int digits) {
        // Builds a pattern such as "######.##" for 2 digits, so at most that many fraction digits
        // appear with the default locale's separator and trailing zeros dropped, e.g. 3.14159
        // gives "3.14" and 2.5 gives "2.5".
        StringBuilder bld = new StringBuilder("######.");
        for (int i = 0; i < digits; i++) bld.append("#");
        return new DecimalFormat(bld.toString()).format(value);
    }

    public static String formatMonthDay(long unixmillis) {
        return monthDayFormat.format(new Date(unixmillis));
    }

    public static String mapToString(Map<?, ?> map, boolean withEols) {
        StringBuilder bld = new StringBuilder();
        bld.append("[ ");
        // A null map yields only the opening "[ ", because the closing bracket is appended inside
        // this check.
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Every entry, the last one included, is followed by a newline or " ; ", e.g. a
                // map holding a=1 gives "[ a -> 1 ;  ]".
                bld.append(entry.getKey().toString()).append(" -> ").append(entry.getValue()).append(withEols ? "\n" : " ; ");
            }
            bld.append(" ]");
        }
        return bld.toString();
    }

    /**
     * Puts sep only between elements, e.g. "a","b","c" with "," gives "a,b,c"; a null or empty
     * array gives "". The int, float and double variants below repeat this logic for primitive
     * arrays.
     */
    public static String join(String[] ss, String sep) {
        StringBuilder bld = new StringBuilder();
        if (ss != null) {
            if (ss.length > 0) {
                bld.append(ss[0]);
                if (ss.length > 1) {
                    for (int i = 1; i < ss.length; i++) {
                        bld.append(sep).append(ss[i]);
                    }
                }
            }
        }
        return bld.toString();
    }
    public static String joinInts(int[] ss, String sep) {
        StringBuilder bld = new StringBuilder();
        if (ss != null) {
            if (ss.length > 0) {
                bld.append(ss[0]);
                if (ss.length > 1) {
                    for (int i = 1; i < ss.length; i++) {
                        bld.append(sep).append(ss[i]);
                    }
                }
            }
        }
        return bld.toString();
    }
    /**
     * Elements are appended as StringBuilder's float text, not through locale formatting, so 0.5f
     * prints "0.5" on any device.
     */
    public static String joinFloats(float[] ss, String sep) {
        StringBuilder bld = new StringBuilder();
        if (ss != null) {
            if (ss.length > 0) {
                bld.append(ss[0]);
                if (ss.length > 1) {
                    for (int i = 1; i < ss.length; i++) {
                        bld.append(sep).append(ss[i]);
                    }
                }
            }
        }
        return bld.toString();
    }
    public static String joinDoubles(double[] ss, String sep) {
        StringBuilder bld = new StringBuilder();
        if (ss != null) {
            if (ss.length > 0) {
                bld.append(ss[0]);
                if (ss.length > 1) {
                    for (int i = 1; i < ss.length; i++) {
                        bld.append(sep).append(ss[i]);
                    }
                }
            }
        }
        return bld.toString();
    }

    public static String joinCollection(Collection<?> ss, String sep) {
        StringBuilder bld = new StringBuilder();
        if (ss != null) {
            int count = 0;
            // max is size minus one, so the separator follows every element except the last.
            int max = ss.size() - 1;
            for (Object o : ss) {
                bld.append(o);
                if (count++ < max) bld.append(sep);
            }
        }
        return bld.toString();
    }


    public static String formatDotDate(Date value) {
        return dotDateFormat.format(value);
    }

    public static String formatShortDateTime(long unixmillis) {
        return shortDateTimeFormat.format(new Date(unixmillis));
    }

    public static String formatDuration(long delta, boolean showSeconds) {
        // delta is in milliseconds; INTERVAL_HOUR is 3,600,000, and hours are not capped at 24.
        long hours = delta / (AlarmManager.INTERVAL_HOUR);
        delta -= hours * AlarmManager.INTERVAL_HOUR;
        // Trace: 3,723,000 ms gives 1 hour, the remaining 123,000 gives 2 minutes and the
        // remaining 3,000 gives 3 seconds, so "01:02:03", or "01:02" without seconds; leftover
        // milliseconds are truncated.
        long minutes = delta / 60000L;
        String ret = "";
        if (showSeconds) {
            delta -= minutes * 60000L;
            long seconds = delta / 1000;
            ret = String.format(Locale.ENGLISH,"%02d:%02d:%02d", hours, minutes, seconds);
        } else
            ret = String.format(Locale.ENGLISH,"%02d:%02d", hours, minutes);

        return ret;
    }

    @NonNull
    public static String stackTraceToString(@NonNull Throwable e) {
        StringBuilder bld = new StringBuilder(e.toString());
        bld.append(" at:");
        StackTraceElement a[] = e.getStackTrace();
        // A trace of zero or one frame yields just the exception text followed by " at:".
        if (a != null && a.length > 1) {

            for (StackTraceElement x : a) {
                String fullName = x.getClassName();
                // Skips lambda-generated classes and frames from java or javax packages, then
                // stops at the first android frame, so only frames before that one are listed.
                if (fullName.contains("ambda$") || fullName.startsWith("java"))
                    continue;
                if (fullName.startsWith("android")) break;
                // lastIndexOf gives -1 for an unqualified name, which makes i zero and keeps the
                // whole name.
                int i = 1 + fullName.lastIndexOf('.');
                String className = fullName.substring(i);
                bld.append(" \n-+- ").append(className).append('.').append(x.getMethodName()).append("():").append(x.getLineNumber());
            }
        }
        return bld.toString();
    }

    public static List<String> wrapText(String s, final int width) {
        // s.length() sits outside the try, so a null s throws to the caller.
        int len = s.length();
        List<String> ret = new ArrayList<>();
        // Non-positive widths fall back to 80 characters per chunk.
        int w = width > 0 ? width : 80;
        int count = 0;
        try {

            // Cuts fixed-width chunks with no regard to word boundaries, e.g. length 10 and width
            // 4 give chunks 0-4, 4-8 and 8-10; the do-while means an empty string still yields one
            // empty chunk.
            do {
                int from = count * w;
                count++;
                int to = count * w;
                to = to <= len ? to : len;
                String sub = s.substring(from, to);
                ret.add(sub);

            } while (count * w < len);
        } catch (Exception e) {
            // On failure the chunks gathered so far are returned.
            Logger2.logObjects(">frmt wrapString err: " , e);
        }
        return ret;
    }

    // The goal of this code is to escape single "'" quotes using a single "\" backslash
    public static String escapeQuotes(String plain) {
        StringBuilder bld = new StringBuilder();
        int plainlength = plain.length();
        for (int i = 0 ;i < plainlength ;i++) {
            char cur = plain.charAt(i);
            // Only single quotes are escaped and existing backslashes are left as they are, so
            // "it's" becomes "it\'s".
            if (cur == '\'') { //start by escaping single quotes
                bld.append("\\");
            }
            bld.append(cur);
        }
        return bld.toString();
    }

}
