/*
 * Adds a CharSequence spec to a FullyRoundedButton as an opaque black text layer inside
 * RelativeRect(0.15, 0.35, 0.85, 0.65). The return value reports whether the spec was used.
 */
package selvolix.smartalytics.ui.builder.apply;

import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.chart.RelativeRect;

public class ButtonTextApplier {

    public static boolean applyButtonText(FullyRoundedButton b, Object obj) {
        if (obj instanceof CharSequence) {
            b.addTextLayer(obj.toString(), 0xFF000000, new RelativeRect(0.15F, 0.35F, 0.85F, 0.65F));
            return true;
        }
        return false;
    }

}
