/*
 * Reads a spec for a TextView by its type: a CharSequence becomes the text, as a String, and a
 * Typeface becomes the typeface. An Integer becomes the text color, and a TextStyle applies
 * itself. Anything else falls back to Property handling.
 */
package selvolix.smartalytics.ui.builder.apply;

import android.graphics.Typeface;
import android.widget.TextView;

import selvolix.smartalytics.theme3.TextStyle;

public class TextViewApplier {

    public static boolean applyText(TextView tv, Object obj) {
        if (obj instanceof CharSequence) {
            tv.setText(obj.toString());
            return true;
        } else if (obj instanceof Typeface) {
            tv.setTypeface((Typeface) obj);
            return true;
        } else if (obj instanceof Integer) {
            tv.setTextColor((Integer) obj);
            return true;
        } else if (obj instanceof TextStyle) {
            ((TextStyle)obj).apply(tv);
            return true;
        }
        return SpecApplier.applyJot(tv, obj);
    }

    public static void applyTextSize(Float aFloat, TextView textView) {
        textView.setTextSize(aFloat);
    }

}
