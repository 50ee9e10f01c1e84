/*
 * Builds a white, padded, clickable row with a title and subtitle stacked on the left and a fixed
 * green circle icon on the right. The caller's action becomes the row's click handler. Both texts
 * are black regular text at size 18, and the title is then restyled bold through the app theme.
 */
package selvolix.smartalytics.app.ui.rows;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.app.Dimens;
import selvolix.smartalytics.app.Drawables;
import selvolix.smartalytics.core.function.Consumer;

public class IconTextRow extends ViewWrapper<ViewGroup> {
	TextView titleView;
	TextView subtitleView;

	public IconTextRow(String title, String subtitle, Consumer<View> action) {
		RelativeLayout.LayoutParams iconParams = LayoutParamsFactory.relativeLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewFactory.applyProperty(iconParams, rule -> {
			rule.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rule.addRule(RelativeLayout.CENTER_VERTICAL);
		});

		RelativeLayout.LayoutParams textParams = LayoutParamsFactory.relativeLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewFactory.applyProperty(textParams, rule -> {
			rule.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rule.addRule(RelativeLayout.CENTER_VERTICAL);
		});

		// The icon is aligned to the parent's right edge and the text column to its left edge,
		// both vertically centred, inside the medium-margin padding.
		view = ViewFactory.relativeLayout(
				ViewProps.padding(new int[]{UiUtils.getDimensionPixelSize2(Dimens.margin_medium)}),	//	padding
				ViewProps.backgroundColor(Color.WHITE),
				ViewProps.onClick(action),
				ViewFactory.imageView(
						iconParams,
						UiUtils.getDrawable2(Drawables.ic_green_circle),
						ImageView.ScaleType.CENTER_INSIDE
				),
				ViewFactory.verticalLinearLayout(
						textParams,
						titleView = ViewFactory.textView(title, ViewProps.textColor(Color.BLACK), ViewProps.textSize(18f), FontCache.getRegularTypeface()),
						subtitleView = ViewFactory.textView(subtitle, ViewProps.textColor(Color.BLACK), ViewProps.textSize(18f), FontCache.getRegularTypeface())
				)
		);

		// This has to run after the layout call, because titleView is only assigned inside it. The
		// theme's bold style is applied on top of the regular typeface given there.
		AppTheme.getBoldTextStyle().apply(titleView);
	}
}
