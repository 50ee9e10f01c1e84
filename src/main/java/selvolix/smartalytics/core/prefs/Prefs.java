/*
 * Static access to one private SharedPreferences file, opened lazily from Session's context by
 * getPreferences on first use. Writes go through a map from boxed value class to Writer, built in
 * the static initializer, whose entries call the put methods. Each put commits with apply inside
 * Logger2.runSafely under the tag "sharedpref", so failures are not thrown to the caller. Reads
 * return raw objects taken from getAll.
 */
package selvolix.smartalytics.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.HashMap;
import java.util.Map;

public class Prefs {

    private static SharedPreferences preferences;
    private static Map<Class<?>, Writer<?>> writers;

    static {
        initWriters();
    }

    @Nullable
    public static <T> T getValue(String key) {
        T v = null;
        try {
            // The cast to T is unchecked and erased, so a stored value of another type fails where
            // the caller uses it, not here. Any exception during the lookup, including a null
            // preferences object, yields null.
            v = (T) getPreferences().getAll().get(key);
        } catch (Exception ignore) {
        }
        return v;
    }

    public static void initPreferences() {
        preferences = Session.getContext().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    private static void initWriters() {
        writers = new HashMap<>();
        writers.put(String.class, (Writer<String>) Prefs::putString2);
        writers.put(Boolean.class, (Writer<Boolean>) Prefs::putBoolean2);
        writers.put(Integer.class, (Writer<Integer>) Prefs::putInt2);
        writers.put(Long.class, (Writer<Long>) Prefs::putLong2);
        writers.put(Float.class, (Writer<Float>) Prefs::putFloat2);
    }

    public static Map<Class<?>, Writer<?>> getWriters() {
        // Rebuilds the map if it is null, so callers get the five writers.
        if (writers == null)
            initWriters();
        return writers;
    }

    public static void putString2(String a, String b) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getValue right afterwards sees the new value.
        Logger2.runSafely("sharedpref", () ->  getPreferences().edit().putString(a, b).apply());
    }

    public static void putBoolean2(String a, boolean b) {
        Logger2.runSafely("sharedpref", () -> getPreferences().edit().putBoolean(a, b).apply());
    }

    public static void putInt2(String a, int b) {
        Logger2.runSafely("sharedpref", () -> getPreferences().edit().putInt(a, b).apply());
    }

    public static void remove2(String a) {
        Logger2.runSafely("sharedpref", () -> getPreferences().edit().remove(a).apply());
    }

    public static void putLong2(String a, long b) {
        Logger2.runSafely("sharedpref", () -> getPreferences().edit().putLong(a, b).apply());
    }

    public static void putFloat2(String a, float b) {
        Logger2.runSafely("sharedpref", () -> getPreferences().edit().putFloat(a, b).apply());
    }

    public static boolean getBoolean(String a) {
        boolean r = false;
        // Reads preferences directly rather than through getPreferences, so this returns false
        // until something else has opened the file.
        if (preferences != null) {
            r = preferences.getBoolean(a, false);
        }
        return r;
    }

    @Nullable
    public static SharedPreferences getPreferences() {
        if (preferences == null) {
            initPreferences();
        }
        return preferences;
    }

    /**
     * Writes the value with the writer for its class; a value of no known class is not stored.
     */
    @SuppressWarnings("unchecked")
    public static void putValue(String key, Object value) {
        // The lookup matches the exact runtime class, so only String, Boolean, Integer, Long and
        // Float values are written; a Double, for example, finds no writer.
        Writer<Object> writer = value == null ? null : (Writer<Object>) getWriters().get(value.getClass());
        if (writer != null) {
            writer.write(key, value);
        }
    }

    public interface Writer<T> {
        public void write(String key, T value);
    }

}
