/*
 * Single-method mapping from an input value to an output value.
 */
package selvolix.smartalytics.convert;

public interface Function<I,O> {
    O apply(I value);
}
