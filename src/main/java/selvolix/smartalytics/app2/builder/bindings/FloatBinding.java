/*
 * Holds a Float as a builder property value for elements of type E.
 */
package selvolix.smartalytics.app2.builder.bindings;

import selvolix.smartalytics.ui.builder.Property;

public class FloatBinding<E> extends Property<Float, E> {
    public FloatBinding(Float value) {
        super(value);
    }
}
