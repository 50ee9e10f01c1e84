package selvolix.smartalytics.remote.model;

import androidx.annotation.Nullable;

/**
 * A chat history entry: the message id as key and its text or HTML as value, with the sender
 * ("user" or "bot") it came from.
 */
public class KeyValue extends selvolix.smartalytics.app2.items.KeyValue<String> {

    protected String sender;

    public KeyValue(@Nullable String key, @Nullable String value) {
        super(key, value);
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Marks whom the entry came from; the key then only refers to the message it answers.
     */
    public void ignoreKey(String sender) {
        this.sender = sender;
    }
}
