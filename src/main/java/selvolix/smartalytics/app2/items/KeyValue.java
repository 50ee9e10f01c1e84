package selvolix.smartalytics.app2.items;

import androidx.annotation.NonNull;

/**
 * Simple key-value-pair, with key always being a string, and the value of any type.
 *
 * @param <T> - class of the value.
 */
public class KeyValue<T> {

    protected String key;

    protected T value;

    public KeyValue(@NonNull  String key, @NonNull T value) {
        this.key = key;
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    @NonNull
    @Override
    public String toString() {
        // A null value prints as "-".
        return String.format("%s : %s", key, value == null ? "-" : value.toString());
    }
}
