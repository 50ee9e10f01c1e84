package selvolix.smartalytics.app.ui.rows;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.app.Dimens;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.ui.Fonts;
import selvolix.smartalytics.ui.Res;
import selvolix.smartalytics.ui.build.Params;
import selvolix.smartalytics.ui.build.Props;
import selvolix.smartalytics.ui.build.Views;
import selvolix.smartalytics.ui.holder.ViewComponent;

/**
 * Row that starts the activity for target when clicked: the icon sits on the left, the detail on
 * the right, and the label between them.
 */
public class ActivityLinkRow extends ViewComponent<ViewGroup> {
	TextView labelView;
	TextView detailView;
	ImageView iconView;
	String target;

	public ActivityLinkRow(String target, int cellHeight, Drawable icon, String label, String detail) {
		this.target = target;

		RelativeLayout.LayoutParams detailParams = Params.relative(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Views.apply(detailParams, rule -> {
			rule.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rule.addRule(RelativeLayout.CENTER_VERTICAL);
		});

		// The icon is a square cellHeight wide and high, so the row's height follows cellHeight.
		RelativeLayout.LayoutParams iconParams = Params.relative(cellHeight, cellHeight, Res.dimen(Dimens.margin_small));
		Views.apply(iconParams, rule -> {
			rule.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rule.addRule(RelativeLayout.CENTER_VERTICAL);
		});

		RelativeLayout.LayoutParams labelParams = Params.relative(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Views.apply(labelParams, rule -> {
			rule.addRule(RelativeLayout.CENTER_VERTICAL);
			// Ids 1002 and 1001 must match the Props.id values given to the icon and detail views
			// below, or the label loses its place between them.
			rule.addRule(RelativeLayout.RIGHT_OF, 1002);
			rule.addRule(RelativeLayout.LEFT_OF, 1001);
		});

		view = Views.relativeLayout(
			Props.backgroundColor(Color.WHITE),	//	background
			Props.holder(this),

			Props.onClick(this::onRowClick),

			detailView = Views.textView(
				Props.id(1001),
				detailParams,
				detail,
				Color.BLACK,
				Fonts.regular()
			),

			iconView = Views.imageView(
				Props.id(1002),
				iconParams,
				ImageView.ScaleType.CENTER_INSIDE,
				icon
			),

			labelView = Views.textView(
				labelParams,
				label,
				Color.BLACK,
				Fonts.regular()
			)
		);
	}

	void onRowClick(View view) {
		// Any exception from resolving or starting the intent is logged, so a bad target never
		// propagates out of the click handler.
		ThreadHelper.runSafely((ThrowingRunnable) () -> {
			startActivitySafely(IntentFactory.fromTarget(target));
		}, error -> Logger2.debug(new Object[]{error}));
	}

	/**
	 * Reuses the existing views; the click reads target when tapped, so it always follows the
	 * latest bind.
	 */
	public void bind(String target, Drawable icon, String label, String detail) {
		this.target = target;
		iconView.setImageDrawable(icon);
		labelView.setText(label);
		detailView.setText(detail);
	}

	//	starts the activity, ignoring a null intent
	public static void startActivitySafely(Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		ActivityLauncher.startActivity(intent);
	}
}
