package selvolix.smartalytics.device;

import androidx.annotation.NonNull;

import selvolix.smartalytics.core.function.Consumer;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * registers functions for arbitrary signals that are identified by marker objects.
 **/
public class ListenerRegistry {
    // functions that will be called when an arbitrary signal is received
    private static Map<Object, List<Consumer<?>>> listeners = new ConcurrentHashMap<>();

    // Registers the given function for the signal identified by the marker object
    public static <A> void addListener(@NonNull A marker, @NonNull Consumer<A> listener ) {
        // Holding the map lock makes the get-then-put in listenersFor atomic, so concurrent adds
        // for a new marker share one list.
        synchronized (listeners) {
            listenersFor(marker).add(listener);
        }
    }

    // called to pass the signal object to all registered functions for it
    public static void notifyListeners(Object marker ) {
        // Markers match by equals and hashCode; each listener receives the marker itself, in
        // registration order.
        List<Consumer<?>> consumers;
        synchronized (listeners) {
            consumers = listeners.get(marker);
            if (consumers != null) {
                consumers = new LinkedList<>(consumers);
            }
        }
        if (consumers != null) {
            for (Consumer consumer: consumers) {
                consumer.accept(marker);
            }
        }
    }

    // removes the given consumer for the signal marker from the registry
    public static <A> boolean removeListener(@NonNull A marker, @NonNull Consumer<A> listener ) {
        synchronized (listeners) {
            List<Consumer<?>> current = listeners.get(marker);
            if (current != null) {
                // Removes only the first equal registration; the list stays in the map even when
                // it becomes empty.
                return current.remove(listener);
            }
        }
        return false;
    }

    // returns the current listener list for the marker or creates a new empty one when not found.
    private static List<Consumer<?>> listenersFor(Object marker) {
        // Callers must hold the lock on listeners, or two threads could each put a new list for
        // the same marker.
        List<Consumer<?>> consumers = listeners.get(marker);
        if (consumers == null) {
            consumers = new LinkedList<>();
            listeners.put(marker, consumers);
        }
        return consumers;
    }
}
