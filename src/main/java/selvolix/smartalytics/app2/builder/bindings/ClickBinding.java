/*
 * Binds a click callback to a View: applying it installs a click listener that hands each clicked
 * view to the stored consumer.
 */
package selvolix.smartalytics.app2.builder.bindings;

import android.view.View;

import selvolix.smartalytics.ui.builder.Property;
import selvolix.smartalytics.core.function.Consumer;

public class ClickBinding extends Property<Consumer<View>, View> {

    public ClickBinding(Consumer<View> value) {
        super(value);
    }

    @Override
    public void apply(View entry) {
        entry.setOnClickListener(value::accept);
    }
}
