package selvolix.smartalytics.app.ui.rows;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selvolix.smartalytics.app.Dimens;
import selvolix.smartalytics.app.Drawables;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.ui.Fonts;
import selvolix.smartalytics.ui.Res;
import selvolix.smartalytics.ui.build.Params;
import selvolix.smartalytics.ui.build.Props;
import selvolix.smartalytics.ui.build.Views;
import selvolix.smartalytics.ui.holder.ViewComponent;

/**
 * Row with a title and subtitle on the left and a fixed green-circle icon on the right; a click
 * runs the given action.
 */
public class IconTextRow extends ViewComponent<ViewGroup> {
	TextView titleView;
	TextView subtitleView;

	public IconTextRow(String title, String subtitle, Consumer<View> action) {
		// These params are for the icon, which is pinned to the right edge.
		RelativeLayout.LayoutParams iconParams = Params.relative(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Views.apply(iconParams, rule -> {
			rule.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rule.addRule(RelativeLayout.CENTER_VERTICAL);
		});

		// The text column is pinned to the left edge and centred vertically.
		RelativeLayout.LayoutParams textParams = Params.relative(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Views.apply(textParams, rule -> {
			rule.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rule.addRule(RelativeLayout.CENTER_VERTICAL);
		});

		view = Views.relativeLayout(
				Props.padding(new int[]{Res.dimen(Dimens.margin_medium)}),	//	padding
				Props.backgroundColor(Color.WHITE),
				Props.onClick(action),
				Views.imageView(
						iconParams,
						Res.drawable(Drawables.ic_green_circle),
						ImageView.ScaleType.CENTER_INSIDE
				),
				Views.linearLayout(
						textParams,
						titleView = Views.textView(title, Props.textColor(Color.BLACK), Props.textSize(18f), Fonts.regular()),
						subtitleView = Views.textView(subtitle, Props.textColor(Color.BLACK), Props.textSize(18f), Fonts.regular())
				)
		);

		// Must run after the builder call, because titleView is assigned only inside it.
		Res.styleTitle(titleView);
	}
}
