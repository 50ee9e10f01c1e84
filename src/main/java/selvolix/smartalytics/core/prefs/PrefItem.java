/*
 * Wraps one preference key with a cached value. Writes go through the Prefs writer found for the
 * value class, and reads come back through Prefs.
 */
package selvolix.smartalytics.core.prefs;

import androidx.annotation.Nullable;

public class PrefItem<T> {

    protected String key;
    protected volatile T cachedValue;
    protected Prefs.Writer<T> writer;

    public PrefItem(String key, Class<T> klass) {
        this.key = key;
        this.writer = (Prefs.Writer<T>) Prefs.getWriters().get(klass);
    }

    @Nullable
    public T getValue() {
        // A null cache triggers a fresh lookup on every call, whether the value was never read,
        // was cleared, or the key is absent.
        if (cachedValue == null) {
            cachedValue = Prefs.getValue(key);
        }

        return cachedValue;
    }

    public void clear() {
        Prefs.remove2(key);
        this.cachedValue = null;
    }

    public void setValue(T value) {
        writer.write(key, value);
        // Reads the stored value back after writing, so the cache matches what Prefs returns.
        T t =  Prefs.getValue(key);
        cachedValue = t;
    }

}
