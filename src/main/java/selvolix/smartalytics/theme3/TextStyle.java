/*
 * Applies text color, gravity, size, typeface and all-caps settings to either a TextView or a
 * chart TextMarker layer, reading each optional setting from the attribute map. apply picks the
 * target by its type and prints any failure instead of throwing.
 */
package selvolix.smartalytics.theme3;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.ui.view.chart.TextMarker;

import java.util.Map;

public class TextStyle extends BaseStyle {

	public static String textGravityKey = "textGravityInt";
	public static String textSizeKey = "textSizeFloat";
	public static String textTypefaceKey = "textTypeface";
	public static String allCapsKey = "allCapsBoolean";

	public TextStyle(int textColor, int backgroundColor, @Nullable Map<String, Object> attributes) {
		super(textColor, backgroundColor, attributes);
	}

	@Override
	public void apply(Object value) {
		try {
			if (value instanceof TextView) {
				TextView tv = (TextView) value;
				applyToTextView(tv);
			} else if (value instanceof TextMarker) {
				applyToLayer((TextMarker) value);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public void applyToTextView(TextView tv) {
		// A text color of 0 counts as unset and leaves the view's color alone, so fully
		// transparent text can't be applied through this style.
		if (textColor != 0)
			tv.setTextColor(textColor);

		ObjectUtils.ifNotNull(getIntAttribute(textGravityKey), tv::setGravity);
		// The cast and unboxing throw when the size is missing or not a Float, which is why this
		// call runs through runSafely instead of a null check. TextView.setTextSize(float) takes
		// the value in sp.
		ThreadHelper.runSafely((ThrowingRunnable) () -> tv.setTextSize((float) getAttribute(textSizeKey)), null);
		ObjectUtils.ifNotNull((Typeface) getAttribute(textTypefaceKey), tv::setTypeface);
		ObjectUtils.ifNotNull((Boolean) getAttribute(allCapsKey), tv::setAllCaps);
	}

	public void applyToLayer(TextMarker layer) {
		Paint paint = layer.getPaint();
		if (textColor != 0)
			paint.setColor(textColor);

		ObjectUtils.ifNotNull((Integer) getAttribute(textGravityKey), layer::setGravity);

		// toFloat accepts the stored size whatever its numeric type. Auto-size is turned off first
		// so that the explicit size, converted from sp to pixels, is kept.
		Object textSize = getAttribute(textSizeKey);
		if (textSize != null) {
			layer.setAutoSize(false);
			paint.setTextSize(UiUtils.spToPx(ObjectUtils.toFloat(textSize)));
		}

		ObjectUtils.ifNotNull((Typeface) getAttribute(textTypefaceKey), paint::setTypeface);
		ObjectUtils.ifNotNull((Boolean) getAttribute(allCapsKey), layer::setUppercase);
	}

}
