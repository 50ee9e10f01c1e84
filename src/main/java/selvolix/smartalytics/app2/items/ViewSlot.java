/*
 * Bundles a view with the layout params and the optional gravity used to place it. The
 * two-argument constructor leaves gravity null, meaning none was given.
 */
package selvolix.smartalytics.app2.items;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class ViewSlot<V extends View, L extends ViewGroup.LayoutParams> {

    protected V view;

    protected L params;

    protected  Integer gravity;

    public ViewSlot(V view, L params) {
        this(view, params, null);
    }

    public ViewSlot(V view, L params, @Nullable Integer gravity) {
        this.view = view;
        this.params = params;
        this.gravity = gravity;
    }

    public L getParams() {
        return params;
    }

    /**
     * Returns null when no gravity was supplied, so callers must check before unboxing.
     */
    public Integer getGravity() {
        return gravity;
    }

    public V getView() {
        return view;
    }
}
