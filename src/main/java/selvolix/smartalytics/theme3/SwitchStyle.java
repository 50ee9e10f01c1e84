/*
 * Text style for Switch widgets that also tints the thumb with a state-dependent color list; apply
 * ignores anything that isn't a Switch, including plain TextViews.
 */
package selvolix.smartalytics.theme3;

import android.content.res.ColorStateList;
import android.os.Build;
import android.widget.Switch;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.device.ThrowingRunnable;

public class SwitchStyle extends TextStyle {

    public static String switchThumbColorsKey = "switchThumbColorsByState";

    public SwitchStyle(int textColor, int backgroundColor, ColorStateList switchThumbColors) {
        super(textColor, backgroundColor, ObjectUtils.newHashMap(
                switchThumbColorsKey, switchThumbColors));
    }

    @Override
    public void apply(Object value) {
        if (value instanceof Switch) {

            Switch switchW = (Switch) value;

            applyToTextView(switchW);

            // setThumbTintList exists only from API 23, so older devices get the text styling
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ThreadHelper.runSafely((ThrowingRunnable) () -> {
                    switchW.setThumbTintList((ColorStateList) getAttribute(switchThumbColorsKey));
                }, null);

        }
    }

}
