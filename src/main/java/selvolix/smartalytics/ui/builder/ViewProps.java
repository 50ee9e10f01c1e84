/*
 * Provides factory methods that return Property specs for ViewFactory's spec lists; each one wraps
 * one value with a lambda that writes it onto the target when SpecApplier calls apply. The methods
 * return the raw Property type, so the target type is checked only at apply time. The LinearLayout
 * and GridLayout properties cast the target, so they need a target of that class; a failed cast is
 * caught and logged by SpecApplier. Several methods are plain aliases, and rectOf turns 1, 2 or 4
 * ints into a Rect for padding.
 */
package selvolix.smartalytics.ui.builder;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.ui.builder.apply.TextViewApplier;
import selvolix.smartalytics.ui.builder.apply.ViewApplier;
import selvolix.smartalytics.app2.builder.bindings.ClickBinding;
import selvolix.smartalytics.app2.builder.bindings.CompoundDrawableBinding;
import selvolix.smartalytics.app2.builder.bindings.DrawableBinding;
import selvolix.smartalytics.app2.builder.bindings.FloatBinding;

public class ViewProps {
//region Text

    public static Property hint(final String text) {
        final Property<String, TextView> props = new Property<>(text);
        return props.setApplier((s, textView) -> textView.setHint(s));
    }

//endregion

//region Layout

    public static Property weightSum(Float sum) {
        // The lambda uses the captured sum rather than its f argument; both hold the same value.
        return new Property<>(sum).setApplier((f, o) -> {
            LinearLayout linLay = (LinearLayout) o;
            linLay.setWeightSum(sum);
        });
    }

    public static Property gravity(Integer gravity) {
        return new Property<>(gravity).setApplier((i, o) -> {
            LinearLayout linLay = (LinearLayout) o;
            linLay.setGravity(gravity);
        });
    }

//endregion

//region Property

    public static Property textGravity(final int gravity) {
        // Works on any TextView, while gravity() requires a LinearLayout target.
        return new Property<Integer, TextView>(gravity).setApplier((i, o) -> o.setGravity(gravity));
    }

    public static Property padding(int... padding) {
        // padding(8) sets 8 on every side, and padding(8, 4) sets 8 on the left and right and 4 on
        // the top and bottom. Any other length gives zero padding, because rectOf returns an
        // all-zero Rect for it.
        return new Property<Rect, View>(rectOf(padding))
                .setApplier((rect, target) -> target.setPadding(rect.left, rect.top, rect.right, rect.bottom));
    }

    public static Property id(int id) {
        return new Property<Integer, View>(id).setApplier((i, o) -> o.setId(i));
    }

    public static Property onClick(Consumer<View> clickA) {
        return new ClickBinding(clickA);
    }

    public static Property withId(int id) { return id(id); }

    public static Property withIdValue(Integer id) { return id(id); }

    public static Property viewAction(Consumer<View> clickA) { return onClick(clickA); }

    public static Property linearGravity(int gravity) { return gravity(gravity); }

    /**
     * Forwards the Drawables to compoundDrawables; it adds no child views.
     */
    public static Property children(Drawable... ds) { return compoundDrawables(ds); }

    public static Property columnCount(Integer columnCount) {
        return new Property<>(columnCount).setApplier((i, o) -> {
            GridLayout grid = (GridLayout) o;
            grid.setColumnCount(columnCount);
        });
    }

    public static Property textSize(Float size) {
        // TextViewApplier.applyTextSize passes the value to TextView.setTextSize(float), which
        // reads it as scaled pixels.
        return new FloatBinding<TextView>(size).setApplier(TextViewApplier::applyTextSize);
    }

    public static Property background(Drawable d1) {
        return new DrawableBinding<View>(d1).setApplier(ViewApplier::applyBackground);
    }

    public static Property textColor(int colorId) {
        // keeps the current text color when the drawable is not a ColorDrawable
        return new DrawableBinding<TextView>(colorId).setApplier(
                (d, tv) -> tv.setTextColor(ObjectUtils.callOrDefaultLogged(() -> ((ColorDrawable) d).getColor(),
                        tv.getCurrentTextColor())));
    }

    public static Property compoundDrawables(Drawable... ds) {
        return new CompoundDrawableBinding(ds);
    }

    public static Property backgroundColor(int colorId) {
        return new DrawableBinding<View>(colorId).setApplier(ViewApplier::applyBackground);
    }

    public static Property tag(Object tag) {
        return new Property<Object, View>(tag).setApplier((obj, o) -> o.setTag(obj));
    }

    @NonNull
    public static Rect rectOf(int... elements) {
        Rect rect = new Rect();
        switch (elements.length) {
            case 1:
                rect.left = rect.top = rect.right = rect.bottom = elements[0];
                break;
            case 2:
                rect.left = rect.right = elements[0];
                rect.top = rect.bottom = elements[1];
                break;
            case 4:
                rect.left = elements[0];
                rect.top = elements[1];
                rect.right = elements[2];
                rect.bottom = elements[3];
                break;
            default:
        }
        return rect;
    }

//endregion

}
