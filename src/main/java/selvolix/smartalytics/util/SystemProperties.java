package selvolix.smartalytics.util;

import androidx.annotation.Nullable;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (the platform's hidden android.os.SystemProperties).
 */
public class SystemProperties {

    /** The property's value, or defaultValue when it is unset, empty or cannot be read. */
    @Nullable
    public static String get(String key, @Nullable String defaultValue) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, "");
            return value == null || value.isEmpty() ? defaultValue : value;
        } catch (Throwable t) {
            return defaultValue;
        }
    }
}
