/*
 * Handles the specs that any View accepts: LayoutParams are set on the view, a BaseStyle applies
 * all of its settings, and any other spec falls back to Property handling. applyBackground is the
 * applier that ViewProps uses for its background properties.
 */
package selvolix.smartalytics.ui.builder.apply;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import selvolix.smartalytics.theme3.BaseStyle;

public class ViewApplier {

    public static boolean applyView(View view, Object obj) {
        if (obj instanceof ViewGroup.LayoutParams) {
            view.setLayoutParams((ViewGroup.LayoutParams) obj);
        } else if (obj instanceof BaseStyle) {
            ((BaseStyle)obj).applyAll(view);
        } else {
            // A Property on any View is used here, so the type-specific appliers later in
            // SpecApplier only ever see specs that are not Property specs.
            return SpecApplier.applyJot(view, obj);
        }
        return true;
    }

    public static void applyBackground(Drawable drawable, View view) {
        view.setBackground(drawable);
    }
}
