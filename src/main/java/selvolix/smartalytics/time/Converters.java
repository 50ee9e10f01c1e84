/*
 * Static conversion helpers that pull numbers out of loosely formatted text and lists, returning
 * null, zero or an empty list on bad input instead of throwing.
 */
package selvolix.smartalytics.time;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.convert.JsonMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Converters extends JsonMapper {
    static {
        Arrays.asList(1024L, 1048576L, 1073741824L, 256L);
    }

    @Nullable
    public static Float parseFloat(String floatString) {
        if (floatString == null || floatString.isEmpty()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        char ch;
        for (int i = 0; i < floatString.length(); i++) {
            ch = floatString.charAt(i);
            // Every other character is dropped, so "21.5 °C" becomes "21.5", and an exponent loses
            // its 'e', so "1e5" parses as 15.
            if (Character.isDigit(ch) || ch == '.' || ch == '-' || ch == '+') {
                sb.append(ch);
            }
        }

        try {
            return Float.parseFloat(sb.toString());
        } catch (NumberFormatException ex) {
            // Input with no usable characters leaves an empty string, which also lands here and
            // yields null.
            return null;
        }
    }

    public static long[] toLongArray(@NonNull List<Long> list) {
        long[] result = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            Long l = list.get(i);
            // Null elements become 0, so the array always has the list's size.
            result[i] = (l == null ? 0 : l);
        }

        return result;
    }

    public static String stripQuotes(String s) {
        return s != null ? s.replaceAll("\"", "") : s;
    }

    @NonNull
    public static List<Long> parseLongs(List<String> strings) {
        List<Long> result = new ArrayList<>();

        try {
            for (String st : strings) {
                result.add(Long.parseLong(st));
            }
        } catch (Exception ex) {
            // One bad entry empties the whole result, so callers get every value or none; a null
            // list also ends up here as an empty list.
            result.clear();
        }

        return result;
    }

    public static float fromTenths(short tenths) {
        // Example: 215 gives 21.5f.
        return tenths / 10f;
    }
}
