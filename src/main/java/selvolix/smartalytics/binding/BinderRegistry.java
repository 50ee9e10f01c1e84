package selvolix.smartalytics.binding;

import androidx.annotation.NonNull;

import selvolix.smartalytics.core.function.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * Static lookup from an object's runtime class name to the binder that converts such objects.
 */
public class BinderRegistry {
    /** all currently registered binders, mapped per object classname */
    protected static Map<String, Binder> binders = new HashMap<>();

    public static void runAll(Runnable... runnables) {
        for (Runnable task: runnables) {
            task.run();
        }
    }

    /** registers a binding. Calls to {@link #deliver(Object,Consumer)} for objects with the
     * given classname will now be possible */
    public static <S> void register(String className, Binder<S, ?, ?> binding) {
        // A later registration under the same class name replaces the earlier binder.
        binders.put(className, binding);
    }

    /**
     * Converts the given object via a registered {@link Binder binder}
     * and hands the result to the given receiver.
     *
     * @param   object - must not be {@code null}
     * @param   callback - must not be {@code null}
     **/
    public static <S, R> boolean deliver(@NonNull S object, Consumer<R> callback) {
        // The key is the exact runtime class name, so instances of a subclass find no binder
        // registered for their parent.
        Binder binder = binders.get(object.getClass().getName());
        if (binder != null) {
            try {
                Object value = binder.apply(object);
                binder.getResponder().accept(value, callback);
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached both when no binder exists and when conversion or response threw; such failures
        // are only printed.
        return false;
    }
}
