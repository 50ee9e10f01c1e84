/*
 * Extends TextStyle to restyle a FullyRoundedButton. The background layer gets the background
 * color and an optional fill flag, each TextMarker layer gets the inherited text settings, and an
 * optional aspect ratio is set before the button redraws. Any other value falls through to
 * TextStyle.apply.
 */
package selvolix.smartalytics.theme3;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.chart.AbstractRenderer;
import selvolix.smartalytics.ui.view.chart.BorderRenderer;
import selvolix.smartalytics.ui.view.chart.TextMarker;

public class ButtonStyle extends TextStyle {

	public static String bkFilledKey = "bkFilled";
	public static String aspectRatioKey = "aspectRatio";

	public ButtonStyle(int textColor, int backgroundColor) {
		super(textColor, backgroundColor, null);
	}

	/**
	 * BaseStyle copies the attribute entries into a new map, so changing the copy leaves the
	 * original unchanged, though the attribute values themselves are shared.
	 */
	public ButtonStyle(ButtonStyle copy) {
		super(copy.textColor, copy.backgroundColor, copy.attributes);
	}

	@Override
	public void apply(Object value) {
		try {
			if (value instanceof FullyRoundedButton) {
				FullyRoundedButton btn = (FullyRoundedButton) value;

				BorderRenderer bkLayer = btn.getBackgroundLayer();
				bkLayer.getPaint().setColor(backgroundColor);

				Boolean bkFilled = getAttribute(bkFilledKey);
				if (bkFilled != null)
					bkLayer.setFilled(bkFilled);

				for (AbstractRenderer renderer : btn.getLayers()) {
					if (renderer instanceof TextMarker)
						applyToLayer((TextMarker) renderer);
				}

				// The aspect ratio must be stored as a Float, which setAspectRatio ensures.
				ObjectUtils.ifNotNull((Float) getAttribute(aspectRatioKey), btn::setAspectRatio);

				// Requests a redraw so the changed paints become visible.
				btn.invalidate();
			} else {            // pass to super
				super.apply(value);
			}
		} catch (Throwable ex) {
			// A failure such as a wrongly typed attribute is printed, and the remaining styling
			// steps are skipped.
			ex.printStackTrace();
		}
	}

	public ButtonStyle setFilled(boolean value) {
		setAttribute(bkFilledKey, value);
		return this;
	}

	public ButtonStyle setAspectRatio(float value) {
		setAttribute(aspectRatioKey, value);
		return this;
	}

}
