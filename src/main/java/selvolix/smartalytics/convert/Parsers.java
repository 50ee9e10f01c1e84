package selvolix.smartalytics.convert;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.logging.Logger2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Parsers {

    static final DateFormat isoFormat2;

    static {
        // format with zone offset, created but never used
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        isoFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    }

    /**
     * Extracts everything after the forward slash
     */
    @Nullable
    public static String extractAfterSlash(String data) {

        String ret = null;
        try {
            int slash = data.indexOf("/") + 1;
            // The substring is assigned inside this log call. Removing the call would leave ret
            // null.
            Logger2.logObjects(">dest raw |" , ret = data.substring(slash) , "| << " , data);
            ret = ret.trim();
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * parses a double after dropping every character other than digits, '.', '-' and '+'
     */
    @Nullable
    public static Double parseDouble(String value) {
        Double out = null;
        if (value != null && !value.isEmpty()) {
            // this takes cares of potential space character issues
            StringBuilder data = new StringBuilder();
            for (int r = 0; r < value.length(); r++) {
                char cc = value.charAt(r);
                if (Character.isDigit(cc) || (cc == '.') || (cc == '-') || (cc == '+')) {
                    data.append(cc);
                }
            }
            try {
                out = Double.parseDouble(data.toString());
            } catch (NumberFormatException e) {
            }
        }
        return out;
    }

    /**
     * Parse timestamps formatted in ISO8601 format.
     *
     * @param iso8601string the date formatted as yyyy-MM-dd'T'HH:mm:ss.SSS
     * @return a millis since unix epoch, or null if parsing fails
     */
    @Nullable
    public static Long parseIsoMillis(String iso8601string) {
        Long ret = null;
        try {
            String s = iso8601string;
            Date parsed = isoFormat2.parse(s);
            ret = parsed.getTime();
        } catch (Exception e) {
            Logger2.logObjects(">stdcvrt iso8601 threw " , e);
        }
        return ret;
    }

    /**
     * Parsed as a double and rounded half up: "2.5" gives 3, "-2.5" gives -2. Parse errors
     * propagate.
     */
    public static int parseInt(String number) {
        double dbl = Double.parseDouble(number);
        return (int) Math.round(dbl);
    }

    /**
     * No rounding: "2.0" throws NumberFormatException.
     */
    public static Long parseLong(String number) {
        return Long.parseLong(number);
    }

    @NonNull
    public static Map<String, String> bundleToMap(final Bundle extras) {
        Map<String, String> map = new HashMap<>();
        try {
            for (String s : extras.keySet()) {
                String content = ObjectUtils.<String>callOrDefaultLogged(() -> extras.get(s).toString(), null);
                if (content != null) {
                    map.put(s, content);
                }
            }
        } catch (Throwable e) {
        }
        return map;
    }

    @Nullable
    public static  <T> T identity(@Nullable T

                                          s) {
        return s;
    }

    /**
     * The value's text parsed as parseDouble does; null for null.
     */
    @Nullable
    public static Double toDouble(@Nullable Object value) {
        return value == null ? null : parseDouble(value.toString());
    }
}
