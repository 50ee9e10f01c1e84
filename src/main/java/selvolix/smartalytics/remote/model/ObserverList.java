package selvolix.smartalytics.remote.model;

import java.util.Vector;

/**
 * The chat history: messages in the order they were sent or received.
 */
public class ObserverList extends Vector<KeyValue> {

    public void addObserver(KeyValue message) {
        add(message);
    }
}
