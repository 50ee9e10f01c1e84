package selvolix.smartalytics.core;

import android.os.Build;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * Calls with a fallback value, number conversions and collection builders.
 */
public class ObjectUtils {

    /**
     * Returns the call's result, or defaultValue when the call throws or returns null.
     */
    public static <T> T callOrDefault(Callable<T> call, T defaultValue) {
        try {
            T value = call.call();
            return value != null ? value : defaultValue;
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    /**
     * As {@link #callOrDefault(Callable, Object)}, and a throwing call is logged.
     */
    public static <T> T callOrDefaultLogged(Callable<T> call, T defaultValue) {
        try {
            T value = call.call();
            return value != null ? value : defaultValue;
        } catch (Throwable t) {
            Logger2.logObjects(">objutl call threw ", t);
            return defaultValue;
        }
    }

    /** Hands the value to the consumer unless it is null. */
    public static <T> void ifNotNull(@Nullable T value, Consumer<T> consumer) {
        if (value != null) consumer.accept(value);
    }

    public static int round(double value) {
        return (int) Math.round(value);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static int ceil(double value) {
        return (int) Math.ceil(value);
    }

    /** Rounds to the given number of decimal digits, e.g. roundTo(3.14159, 2) is 3.14. */
    public static double roundTo(double value, int digits) {
        double scale = Math.pow(10, digits);
        return Math.round(value * scale) / scale;
    }

    public static int toInt(long value) {
        return (int) value;
    }

    public static Integer toInteger(Number value) {
        return value.intValue();
    }

    public static float toFloat(Object value) {
        if (value instanceof Number) return ((Number) value).floatValue();
        return Float.parseFloat(String.valueOf(value));
    }

    /**
     * Builds a map from alternating keys and values: newHashMap(k1, v1, k2, v2, ...).
     */
    @SuppressWarnings("unchecked")
    public static <K, V> HashMap<K, V> newHashMap(Object... keysAndValues) {
        HashMap<K, V> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((K) keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return map;
    }

    @SafeVarargs
    public static <T> ArrayList<T> newArrayList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** A mutable vector of the items; a null array (e.g. from File.listFiles) gives an empty one. */
    @SafeVarargs
    public static <T> Vector<T> newVector(T... items) {
        return items == null ? new Vector<>() : new Vector<>(Arrays.asList(items));
    }

    @SafeVarargs
    public static <T> HashSet<T> newHashSet(T... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    /** Adds all items to the collection; a null array adds nothing. */
    @SafeVarargs
    public static <T> void addAllToCollection(Collection<T> collection, T... items) {
        if (items != null) Collections.addAll(collection, items);
    }

    public static String[] toArray(Collection<String> items) {
        return items.toArray(new String[0]);
    }

    public static boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }
}
