/*
 * Callback interface that takes one item and returns nothing.
 */
package selvolix.smartalytics.core.function;

public interface Consumer<T> {
    void accept(T item);
}
