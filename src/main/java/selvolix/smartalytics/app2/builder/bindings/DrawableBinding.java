/*
 * Holds a Drawable as a builder property value; the int constructor wraps a color in a
 * ColorDrawable so that a plain color can be passed.
 */
package selvolix.smartalytics.app2.builder.bindings;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import selvolix.smartalytics.ui.builder.Property;

public class DrawableBinding<E> extends Property<Drawable, E> {
    public DrawableBinding(int color) {
        super(new ColorDrawable(color));
    }

    public DrawableBinding(Drawable value) {
        super(value);
    }
}
