/*
 * A home-screen widget that draws one tinted icon per alert watcher into up to eight image slots
 * and wires up its taps. prepare loads the watcher list from AlertManager, and applyInfo renders
 * from that list; a null or empty list leaves the slots untouched. Each received broadcast
 * requests a sample from the sampling service unless told not to. It then either opens the alerts
 * screen or refreshes all widget instances.
 */
package selvolix.smartalytics.app.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import selvolix.smartalytics.evaluation.Colors;
import selvolix.smartalytics.app.Dimens;
import selvolix.smartalytics.app.Ids;
import selvolix.smartalytics.app.Layouts;
import selvolix.smartalytics.alerts.AlertWatcher;
import selvolix.smartalytics.alerts.AlertManager;
import selvolix.smartalytics.upkeep.alerts.AlertBase;
import selvolix.smartalytics.upkeepui.cards.DeviceWatcherCard;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.actions.SamplingAction;
import selvolix.smartalytics.tool.core.SamplingAgent;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.widget.BaseWidgetProvider;
import selvolix.smartalytics.upkeep.activity.AlertsActivity;

import java.util.List;

public class AlertsWidgetProvider extends BaseWidgetProvider {
	static final int[] iconImageIds = new int[]{
			Ids.icon_1_image,
			Ids.icon_2_image,
			Ids.icon_3_image,
			Ids.icon_4_image,
			Ids.icon_5_image,
			Ids.icon_6_image,
			Ids.icon_7_image,
			Ids.icon_8_image
	};
	/**
	 * With 0.2, the longer side of an icon takes 80% of its cell.
	 */
	static float iconPaddingRatio = .2f;	// fraction of the cell left empty around an icon

	List<AlertWatcher<?, DeviceWatcherCard>> alertList;

	@Override
	public void applyInfo(@Nullable AppWidgetProviderInfo info, RemoteViews views, Context context) {
		drawAlertIcons(views);
	}

	@Override
	public int getLayoutId() {
		return Layouts.widget_alerts;
	}

	@Override
	public ComponentName getComponentName() {
		return new ComponentName(Session.getContext(), AlertsWidgetProvider.class);
	}

	@Override
	protected void prepare() {
		alertList = AlertManager.getWatcherList();
	}

	protected void requestSampling() {
		Launcher.sendActionToService(new SamplingAction("widget"), SamplingAgent.class);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		Analytics2.trackName("widget_alerts_created");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		Logger2.debug(">lrtwdgprv recv ", intent);

		String action = intent.getStringExtra("sm_alert_widget_action");

		//	sample right away unless the intent asks not to
		if (!intent.hasExtra("widget_extra_no_sampling")) requestSampling();

		// The alerts-group click built in applyUpdate carries this action, so that tap opens
		// AlertsActivity. Any other action value, or none, leads to updateAll.
		if ("sm_open_alerts_activity".equals(action)) launchActivity(context, AlertsActivity.class);
		else												updateAll(context);
	}

	@Override
	public void applyUpdate(RemoteViews views, Context context, int appWidgetId) {
		//	Alerts group click opens the alerts screen
		Intent updateIntent = new Intent();
		updateIntent.putExtra("sm_alert_widget_action", "sm_open_alerts_activity");
		updateIntent.setComponent(new ComponentName(context, AlertsWidgetProvider.class));
		// PendingIntent matching ignores extras, so this request code keeps the intent apart from
		// other broadcasts to the same provider. FLAG_UPDATE_CURRENT refreshes its extras on each
		// update.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 532643475, updateIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		views.setOnClickPendingIntent(Ids.alerts_group, pendingIntent);

		//	Logo click updates the widget
		pendingIntent = IntentFactory.broadcastPendingIntent(1244631,
				BaseWidgetProvider.createIntent("updateAll", context, AlertsWidgetProvider.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		views.setOnClickPendingIntent(Ids.logo_image, pendingIntent);
	}

	void drawAlertIcons(RemoteViews views) {
		if (alertList == null || alertList.isEmpty()) return;

		int cell = UiUtils.getDimensionPixelSize2(Dimens.widget_alert_icon_size);
		Canvas canvas;

		int count = 0;
		Bitmap bitmap;
		Paint paint = new Paint(0);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3f);

		Logger2.debug("@#$ cell ", cell);

		for (AlertWatcher<?, DeviceWatcherCard> alert : alertList) {
			// Only as many alerts as there are slot ids (eight) are drawn, and the rest are
			// skipped. Slots past the end of a shorter list keep whatever they showed before.
			if (count >= iconImageIds.length) break;

			int id = iconImageIds[count++];

			// Each icon gets its own square bitmap, because RemoteViews keeps the bitmap it is
			// given for that slot.
			bitmap = Bitmap.createBitmap(
					cell,
					cell,
					Bitmap.Config.ARGB_8888
			);

			canvas = new Canvas(bitmap);

			// Every alert in the list must be an AlertBase, or the cast throws.
			drawAlertIcon(canvas, (AlertBase) alert, paint, 0, 0, cell);
			views.setImageViewBitmap(id, bitmap);
		}
	}

	void drawAlertIcon(Canvas canvas, AlertBase alert, Paint paint, int left, int top, int iconAreaSize) {
		int cell = iconAreaSize;

		Drawable icon = alert.getIcon();

		// The icon is scaled to fit the padded cell while keeping its aspect ratio, then centred.
		// For example, a cell of 100 gives a size of 80. A 200 by 100 icon has ratio 2, so its
		// width is 80 and height 40, with offsets 10 and 30, giving bounds from 10,30 to 90,70.
		float ratio = icon.getIntrinsicWidth() * 1f / icon.getIntrinsicHeight();

		float iconSizeDp = ObjectUtils.round(cell * (1f-iconPaddingRatio));
		int width  = ObjectUtils.round(iconSizeDp * (ratio > 1f ? 1f : ratio));
		int height = ObjectUtils.round(iconSizeDp * (ratio < 1f ? 1f : 1f/ratio));


		int offsetH = (cell - width)/2;
		int offsetV = (cell - height)/2;

		icon.setBounds(left+offsetH, top+offsetV, left+offsetH+width, top+offsetV+height);

		// The drawable's previous filter is put back after drawing so the alert tint does not stay
		// on it.
		ColorFilter orgFilter = icon.getColorFilter();
		icon.setColorFilter(alertColorFilter(alert));
		icon.draw(canvas);
		icon.setColorFilter(orgFilter);
	}

	ColorFilter alertColorFilter(AlertBase alert) {
		int color;
		if (alert.isEnabled()) {
			byte state = alert.getState();
			// State 31 tints orange, 127 uses the triggered color, and any other state uses the OK
			// color. A disabled alert is plain grey whatever its state.
			color = state == 31 ?
					UiUtils.getColor(Colors.orange) :
					state == 127 ?
							UiUtils.getColor(Colors.widget_alert_triggered) :
							UiUtils.getColor(Colors.widget_alert_ok);
		}
		else color = 0xffaaaaaa;

		// SRC_ATOP paints the color only where the icon is opaque, so the icon keeps its outline
		// in one flat color.
		return new PorterDuffColorFilter(
				color,
				PorterDuff.Mode.SRC_ATOP
		);
	}
}
