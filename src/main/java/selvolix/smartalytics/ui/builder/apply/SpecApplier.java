/*
 * Sends each spec to the first applier that accepts it, in a fixed order: View, ViewGroup,
 * TextView, ImageView, FullyRoundedButton, then Property through applyJot. This order decides the
 * meaning of a spec, so a View spec becomes a child only when the target is a ViewGroup. Also, an
 * Integer on a TextView becomes a text color.
 */
package selvolix.smartalytics.ui.builder.apply;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.ui.builder.Property;
import selvolix.smartalytics.ui.view.FullyRoundedButton;

public class SpecApplier {

    public static void applySpecs(Object target, Object... specs) {
        for(Object spec : specs) {
            try {
                // ViewApplier also takes Property specs through applyJot, so the later type checks
                // run only for specs that ViewApplier rejects.
                if (target instanceof View && ViewApplier.applyView((View) target, spec)) continue;
                if (target instanceof ViewGroup && ViewGroupApplier.applyChild((ViewGroup) target, spec)) continue;
                if (target instanceof TextView && TextViewApplier.applyText((TextView) target, spec)) continue;
                if (target instanceof ImageView && ImageViewApplier.applyImage((ImageView) target, spec)) continue;
                if (target instanceof FullyRoundedButton && ButtonTextApplier.applyButtonText((FullyRoundedButton) target, spec)) continue;

                // Reached only when no type-specific applier took the spec. In debug sessions the
                // miss is logged together with the caller three stack frames up.
                boolean success = applyJot(target, spec);
                if (!success && Session.isDebug()) {
                    Logger2.logObjects(">ft unfitd spec ", spec, " : ", spec.getClass().getSimpleName(), " by ", target, " at ", Logger2.callerInfo(Thread.currentThread(), 3));
                }
            } catch (Throwable ex) {
                Logger2.logObjects(">ftr getJot (", spec, " , ", target, " threw ", ex);
            }
        }
    }

    /**
     * Only Property specs are applied here. Any other spec returns false, so the caller can try
     * another applier or log the miss.
     */
    public static boolean applyJot(Object target, Object spec) {
        if (spec instanceof Property) {
            ((Property) spec).apply(target);
            return true;
        }
        return false;
    }
}
