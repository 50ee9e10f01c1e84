/*
 * Builds a white, clickable list row with an icon on the left, a detail text on the right and a
 * label placed between them, and stores it as this ViewWrapper's view. Tapping the row turns the
 * stored target string into an Intent through IntentFactory and launches it. Any failure there is
 * logged rather than thrown. bind lets one row be reused for other data by swapping the target,
 * icon and texts in place.
 */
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

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app.Dimens;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;

public class ActivityLinkRow extends ViewWrapper<ViewGroup> {
	TextView labelView;
	TextView detailView;
	ImageView iconView;
	/**
	 * Read only when the row is clicked, so a later bind changes where the next tap goes.
	 */
	String target;

	public ActivityLinkRow(String target, int cellHeight, Drawable icon, String label, String detail) {
		this.target = target;

		RelativeLayout.LayoutParams detailParams = LayoutParamsFactory.relativeLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewFactory.applyProperty(detailParams, rule -> {
			rule.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rule.addRule(RelativeLayout.CENTER_VERTICAL);
		});

		// The icon cell is a square with cellHeight on each side, and the small margin is passed
		// as its margin.
		RelativeLayout.LayoutParams iconParams = LayoutParamsFactory.relativeLayoutParams(cellHeight, cellHeight, UiUtils.getDimensionPixelSize2(Dimens.margin_small));
		ViewFactory.applyProperty(iconParams, rule -> {
			rule.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rule.addRule(RelativeLayout.CENTER_VERTICAL);
		});

		RelativeLayout.LayoutParams labelParams = LayoutParamsFactory.relativeLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewFactory.applyProperty(labelParams, rule -> {
			rule.addRule(RelativeLayout.CENTER_VERTICAL);
			// Ids 1002 and 1001 must match the ViewProps.id values given to the icon and detail views
			// below, or the label loses its place between them.
			rule.addRule(RelativeLayout.RIGHT_OF, 1002);
			rule.addRule(RelativeLayout.LEFT_OF, 1001);
		});

		// The row carries this wrapper as its tag. RelativeLayout places children by their layout
		// rules, not by the order they are passed in here.
		view = ViewFactory.relativeLayout(
			ViewProps.backgroundColor(Color.WHITE),	//	background
			ViewProps.tag(this),

			ViewProps.onClick(this::onRowClick),

			detailView = ViewFactory.textView(
				ViewProps.id(1001),
				detailParams,
				detail,
				Color.BLACK,
				FontCache.getRegularTypeface()
			),

			iconView = ViewFactory.imageView(
				ViewProps.id(1002),
				iconParams,
				ImageView.ScaleType.CENTER_INSIDE,
				icon
			),

			labelView = ViewFactory.textView(
				labelParams,
				label,
				Color.BLACK,
				FontCache.getRegularTypeface()
			)
		);
	}

	/**
	 * The target is resolved at click time, so the value last set by the constructor or bind is
	 * used. An exception from resolving or launching goes to the debug log.
	 */
	void onRowClick(View view) {
		ThreadHelper.runSafely((ThrowingRunnable) () -> {
			startActivitySafely(IntentFactory.fromTarget(target));
		}, error -> Logger2.debug(new Object[]{error}));
	}

	/**
	 * Updates the existing child views instead of building new ones, so the layout rules and ids
	 * set up in the constructor stay in place.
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
