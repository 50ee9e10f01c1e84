/*
 * Interface that tests one item and answers true or false.
 */
package selvolix.smartalytics.core.function;

public interface Predicate2<T> {
    public boolean test(T item);
}
