/*
 * Sets up to four compound drawables on a TextView from an array read in left, top, right, bottom
 * order, giving each one a bounds box before it is attached. Drawables with no intrinsic size fall
 * back to a square whose side is 1.2 times the text size.
 */
package selvolix.smartalytics.app2.builder.bindings;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import selvolix.smartalytics.ui.builder.Property;
import selvolix.smartalytics.core.ObjectUtils;

public class CompoundDrawableBinding extends Property<Drawable[], TextView> {
    public CompoundDrawableBinding(Drawable... value) {
        super(value);
    }


    @Override
    public void apply(TextView entry) {
        // A null or empty array leaves the TextView's current compound drawables untouched.
        if (value != null && value.length > 0) {

            // fallback size for drawables without an intrinsic size
            int textSize = ObjectUtils.round(entry.getTextSize() * 1.2);

            Drawable left = null;
            Drawable right = null;
            Drawable top = null;
            Drawable bottom = null;

            // Later slots are read only after a length check, so a short array leaves the missing
            // sides null and they are drawn empty.
            left = (Drawable) ObjectUtils.callOrDefaultLogged(() -> value[0], null);

            if (left != null) {
                fitBounds(left, textSize, textSize);
            }

            if (value.length > 1) {
                top = value[1];
            }

            if (top != null) {
                fitBounds(top, textSize, textSize);
            }


            if (value.length > 2) {
                right = value[2];
            }

            if (right != null) {
                fitBounds(right, textSize, textSize);
            }

            if (value.length > 3) {
                bottom = value[3];
            }

            if (bottom != null) {
                fitBounds(bottom, textSize, textSize);
            }

            // setCompoundDrawables draws each drawable at its own bounds, which is why fitBounds
            // must run on every non-null side first.
            entry.setCompoundDrawables(left, top, right, bottom);
        }
    }


    /**
     * Uses the intrinsic size on each axis and swaps in w or h only where it is 0 or negative. The
     * drawable is anchored at the origin.
     */
    void fitBounds(Drawable drawable, int w, int h) {
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if (dw <= 0) {
            dw = w;
        }
        if (dh <= 0) {
            dh = h;
        }
        // Example: intrinsic size 24 by -1 with w = h = 19 gives bounds 0, 0, 24, 19.
        drawable.setBounds(0, 0, dw, dh);


    }
}
