/*
 * Adds a View spec to a ViewGroup as its last child and reports whether it did so; any other spec
 * is left for the later appliers.
 */
package selvolix.smartalytics.ui.builder.apply;

import android.view.View;
import android.view.ViewGroup;

public class ViewGroupApplier {

    public static boolean applyChild(ViewGroup viewGroup, Object obj) {
        if (obj instanceof View) {
            viewGroup.addView((View) obj);
            return true;
        }
        return false;
    }

}
