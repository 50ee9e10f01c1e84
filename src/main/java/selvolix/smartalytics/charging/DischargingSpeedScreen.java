/*
 * Drives a battery discharge screen that sets up colored value bands for the charge and discharge
 * graphs, shows a rotating OpenGL scene and a remaining-time text, and draws device and model
 * capacity bars. Band setup fills rangeMap and gives each key a color lookup built from the same
 * band entries, so the labeled entries and the graph colors come from one list. updateBatteryInfo
 * fills the comparison, device and model rows from its three inputs, then animates the last row it
 * filled after a short delay. Shared views, margins, colors and keys come from the
 * BaseChargeScreen superclass.
 */
package selvolix.smartalytics.charging;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.battery.BatteryStats;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.RangeEntry;
import selvolix.smartalytics.convert.RangeLookupFunction;
import selvolix.smartalytics.device.DeviceInfoUtils;
import selvolix.smartalytics.device.DisplayInfo;
import selvolix.smartalytics.evaluation.Colors;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.LayoutIds;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.render.gl.RotatingSceneRenderer;
import selvolix.smartalytics.app.gl.ScenePoint;
import selvolix.smartalytics.ui.view.chart.PathShape;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;
import selvolix.smartalytics.ui.view.graph.GraphEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class DischargingSpeedScreen extends BaseChargeScreen {

	/**
	 * Marked volatile so that a thread other than the one running initGlSurface sees the assigned
	 * renderer reference and not a stale null.
	 */
	public volatile RotatingSceneRenderer renderer;
	public TextView fpsText;
	public GLSurfaceView glSurfaceView;


	public DischargingSpeedScreen() {
		 // Reads the inherited view field; Java runs the superclass constructor before this body,
		 // so the lookup depends on that constructor having set view.
		 fpsText = view.findViewById(IdRes2.fps_text);
	}

	@Override
	public void updateBatteryLevel(int percent, @Nullable Vector rawCurrentSeries, @Nullable Vector rawVoltageSeries, @Nullable Vector rawPowerSeries, @Nullable Vector currentLevelSeries, @Nullable Vector levelSeries) {
		super.updateBatteryLevel(percent, rawCurrentSeries, rawVoltageSeries, rawPowerSeries, currentLevelSeries, levelSeries);

		// The level is taken from the BatteryStats singleton and only logged here; the parent
		// class already got the percent and series through the super call.
		int batteryLevel = BatteryStats.getInstance().getChargePercent();
		Logger2.logObjects(">chgspdhld batteryLevel ", batteryLevel);
		float barHeight = Math.max(batteryLevel - 16f, 1f);
	}

	@Override
	public int getGraphHeight() {
		// A quarter of the stored screen height, for example 2400 px tall gives a 600 px graph.
		return screenSize.y /4;
	}

	@Override
	int getLayoutResId() { return LayoutIds.view_discharging_speed;	}

	@Override
	void setupDischargeRanges() {
		// Three bands over the discharge value: below -1.1 is gray, -1.1 to -0.5 is red, above
		// -0.5 is green; a null bound leaves that end open.
		Vector<GraphEntry<RangeEntry<Double, Integer>>> list = ObjectUtils.newVector(
			new GraphEntry("too high consumption", grayColor, new RangeEntry<>(null, -1.1d, grayColor)),
			new GraphEntry("average\n consumption", redColor, new RangeEntry<>(-1.1d, -0.5d, redColor)),
			new GraphEntry("low\n consumption", greenColor, new RangeEntry<>(-0.5d, null, greenColor))
		);
		// This puts into the map that setupChargeRanges creates, so setupChargeRanges has to run
		// first; running it afterwards would replace the map and drop this list.
		rangeMap.put(dischargeKey, list);
		List<RangeEntry> entries = new Vector<>();
		for(GraphEntry<RangeEntry<Double, Integer>> entry : list) {
			entries.add((RangeEntry) entry.range);
		}

		// The lookup is built from the same RangeEntry objects the list holds, in band order, so
		// the labeled entries and the graph colors stay in step.
		RangeEntry<Double, Integer>[] rangeEntries = entries.toArray(new RangeEntry[entries.size()]);
		dischargeKey.setColorMapper(new RangeLookupFunction<>(rangeEntries));
	}

	@Override
	void setupChargeRanges() {
		// A fresh map is created on every call, discarding entries from any earlier setup,
		// including the discharge list.
		rangeMap = new HashMap<>();

		// Bands: below 3.1 is gray, 3.1 to 4.0 is green, 4.0 to 5.0 is red, and above 5.0 is
		// gray.
		List<GraphEntry<RangeEntry<Double, Integer>>> list = ObjectUtils.newVector(
			new GraphEntry("abnormal,\n bad battery", grayColor, new RangeEntry<>(null, 3.1d, grayColor)),
			new GraphEntry("normal range", greenColor, new RangeEntry<>(3.1d, 4.0d, greenColor)),
			new GraphEntry("above normal ", redColor, new RangeEntry<>(4.0d, 5.0d, redColor)),
			new GraphEntry("too high,\n danger zone", grayColor, new RangeEntry<>(5.0d, null, grayColor))
		);

		rangeMap.put(chargeKey, list);

		Vector<RangeEntry<Double, Integer>> entries = new Vector<>();
		for(GraphEntry<RangeEntry<Double, Integer>> entry : list) {
			entries.add((RangeEntry) entry.range);
		}

		// As in setupDischargeRanges, the four entries' ranges become the chargeKey color lookup,
		// in band order.
		RangeEntry<Double, Integer>[] rangeEntries = entries.toArray(new RangeEntry[entries.size()]);
		chargeKey.setColorMapper(new RangeLookupFunction<>(rangeEntries));
	}

	/**
	 * Adds an empty RelativeLayout to main_group, attaches a new renderer to the a_surface view
	 * and sizes that view; GLSurfaceView.setRenderer may be called only once per view, so this
	 * method must run only once for a given layout.
	 */
	public void initGlSurface() {
		ViewGroup parent = view.findViewById(IdRes2.main_group);
		Context context = parent.getContext();

		RelativeLayout rootView = new RelativeLayout(context);
		parent.addView(rootView);

		int textSize = UiUtils.getDimensionPixelSize2(Dimens.text_small);

		glSurfaceView = view.findViewById(IdRes2.a_surface);

		// The points use even coordinates, x from 0 to 46 and y from 0 down to -10, and are handed
		// to the renderer in this order.
		renderer = new RotatingSceneRenderer (
				3,
				new ScenePoint(0, 0),
				new ScenePoint(2, 0),
				new ScenePoint(4, 0),
				new ScenePoint(6, 0),
				new ScenePoint(6, -2),
				new ScenePoint(4, -4),
				new ScenePoint(2, -6),
				new ScenePoint(0, -8),
				new ScenePoint(0, -10),
				new ScenePoint(2, -10),
				new ScenePoint(4, -10),
				new ScenePoint(6, -10),

				new ScenePoint(10, 0),
				new ScenePoint(10, -2),
				new ScenePoint(10, -4),
				new ScenePoint(10, -6),
				new ScenePoint(10, -8),
				new ScenePoint(10, -10),

				new ScenePoint(14, 0),
				new ScenePoint(22, 0),

				new ScenePoint(14, -2),
				new ScenePoint(16, -2),
				new ScenePoint(22, -2),

				new ScenePoint(14, -4),
				new ScenePoint(18, -4),
				new ScenePoint(22, -4),

				new ScenePoint(14, -6),
				new ScenePoint(18, -6),
				new ScenePoint(22, -6),

				new ScenePoint(14, -8),
				new ScenePoint(20, -8),
				new ScenePoint(22, -8),

				new ScenePoint(14, -10),
				new ScenePoint(22, -10),

				new ScenePoint(26, 0),
				new ScenePoint(34, 0),

				new ScenePoint(26, -2),
				new ScenePoint(28, -2),
				new ScenePoint(34, -2),

				new ScenePoint(26, -4),
				new ScenePoint(30, -4),
				new ScenePoint(34, -4),

				new ScenePoint(26, -6),
				new ScenePoint(30, -6),
				new ScenePoint(34, -6),

				new ScenePoint(26, -8),
				new ScenePoint(32, -8),
				new ScenePoint(34, -8),

				new ScenePoint(26, -10),
				new ScenePoint(34, -10),

				new ScenePoint(38, 0),
				new ScenePoint(46, 0),

				new ScenePoint(38, -2),
				new ScenePoint(46, -2),

				new ScenePoint(40, -4),
				new ScenePoint(44, -4),

				new ScenePoint(42, -6),

				new ScenePoint(42, -8),

				new ScenePoint(42, -10)
		);
		glSurfaceView.setRenderer(renderer);

		Point size = DisplayInfo.getRealSize(DisplayInfo.getDefaultDisplay2());
		ViewGroup.LayoutParams layoutP = UiUtils.getLayoutParams(glSurfaceView);
		// The surface height is the real display height divided by 3, e.g. 2400 gives 800 px.
		layoutP.height = size.y /3;
	}

	/**
	 * Formats a millisecond count as minutes and seconds, e.g. 125000 ms gives mins 2 and secs 5,
	 * shown as the remaining_time text plus " 02:05".
	 */
	public void updateRemainingTime(long timeMls) {
		int mins = (int) (timeMls / 60000);
		int secs = (int) ((timeMls - (mins * 60 * 1000))/1000);
		// Only seconds are clamped at zero: -5000 ms gives mins 0, since Java division truncates
		// toward zero, and secs -5, shown as 00:00; minutes above 99 print more digits.
		String time = UiUtils.getString2(StringRes2.remaining_time) + Formats.formatWithDefaultLocale(" %02d:%02d", mins, Math.max(0, secs));
		remainingTimeText.setText(time);
	}

	@Override
	public void updateBatteryInfo(float capacityPercent, float deviceCapacity, float modelCapacity) {

		batteryInfoView.setVisibility(View.VISIBLE);
		StringBuilder sb = new StringBuilder();
		// Row height is 1/36 of screen height and bar width two thirds of screen width, e.g. 2400
		// x 1080 gives 66 px and 720 px.
		int margin = screenSize.y / 36;
		int defLength = screenSize.x * 2 / 3;

		View compareView = batteryInfoView;
		if (capacityPercent >= 0 && capacityPercent <= 100) {
			String tmpl = UiUtils.getString2(StringRes2.battery_discharging_comparison_template);

			String deviceLabel = DeviceInfoUtils.getBrandAndModel();
			String compare = Formats.formatWithDefaultLocale(tmpl, capacityPercent, deviceLabel);
			sb.append(compare).append("\n");
			comparisonText.setVisibility(View.VISIBLE);
			comparisonText.setText(compare);
			compareView = comparisonText;
		}

		if (deviceCapacity != Float.MIN_VALUE) {
			// adjust device capacity value
			ViewGroup.LayoutParams layoutP= UiUtils.getLayoutParams(deviceTrack);
			layoutP.width = defLength;
			layoutP.height = margin;
			PathShape track = deviceTrack.getTrackLayer();
			// The bar spans the space between the relative margins in proportion to deviceCapacity
			// out of 100: with leftMargin and rightMargin 0.1 and capacity 50, length is 0.8 * 0.5
			// = 0.4 and the bar ends at 0.5.
			float trackLength = (1 - leftMargin - rightMargin) * deviceCapacity / 100;
			float trackEndPx = leftMargin + trackLength;
			Logger2.logObjects(new Object[]{">chgspdhld device px " + trackEndPx});
			track.setRelativeBounds(new RelativeRect(leftMargin, topMargin, trackEndPx, 1 - topMargin));
			track.setWidthFlag((byte) 11);
			track.setStrokeScale(1);
			track.getPaint().setColor(UiUtils.getColor(Colors.orange));

			deviceValueView.setVisibility(View.VISIBLE);
			TextMarker markerLabel = new TextMarker(ObjectUtils.round(deviceCapacity) + " / " + UiUtils.getString2(StringRes2.unit_hour), true);
			// The value label starts 0.06 past the bar end and runs to 0.95, so a bar ending near
			// the right edge leaves the label little or no width.
			markerLabel.setRelativeBounds(new RelativeRect(trackEndPx + 0.06f, topMargin, 0.95f, 1 - topMargin));
			markerLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			markerLabel.getPaint().setColor(-1965964);
			deviceTrack.addLayer(markerLabel);
			deviceTrack.invalidate();
			deviceTrack.setVisibility(View.VISIBLE);

			// The lambda captures the deviceCapacity parameter, so a click broadcasts the value as
			// it was when this call ran.
			deviceTrack.setOnClickListener(v -> {
				MessageAction action = new MessageAction("" + deviceCapacity);
				ActivityLauncher.broadcastAction(action);
			});
		}

		String duration;
		if (modelCapacity != Float.MIN_VALUE && modelCapacity != 0) {
			String tmpl = UiUtils.getString2(StringRes2.battery_discharging_duration_template);
			// The duration is derived from modelCapacity, which the guard checks. For example,
			// 15 gives 6.667 h, which is shown as 6 h 40 min.
			double hours = 100 / modelCapacity;
			int hoursDigits = ObjectUtils.floor(hours);
			double minutesFraction = hours - hoursDigits;
			int minutes = ObjectUtils.round(minutesFraction * 60);
			String labelTmpl = UiUtils.getString2(StringRes2.duration_h_m_template);
			String label = Formats.formatWithDefaultLocale(labelTmpl, hoursDigits, minutes);

			duration = Formats.formatWithDefaultLocale(tmpl, label);
			// The duration row replaces the comparison row as the view to animate.
			compareView = durationView;
			sb.append(duration);

			// adjust capacity value
			ViewGroup.LayoutParams layoutP = UiUtils.getLayoutParams(modelTrack);
			layoutP.width = defLength;
			layoutP.height = margin;
			PathShape track = modelTrack.getTrackLayer();
			// Same proportion as the device bar, using modelCapacity out of 100.
			float trackLength = (1 - leftMargin - rightMargin) * modelCapacity / 100;
			float trackEndPx = leftMargin + trackLength;
			Logger2.logObjects(new Object[]{">chgspdhld model px " + trackEndPx});
			track.setRelativeBounds(new RelativeRect(leftMargin, topMargin, trackEndPx, 1- topMargin));
			track.setStrokeScale(1);
			track.getPaint().setColor(modelColor);

			modelValueView.setVisibility(View.VISIBLE);
			TextMarker markerLabel = new TextMarker(ObjectUtils.round(modelCapacity) + " / " + UiUtils.getString2(StringRes2.unit_hour), true);
			markerLabel.setRelativeBounds(new RelativeRect(trackEndPx + 0.06f, topMargin, 0.95f, 1 - topMargin));
			markerLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			markerLabel.getPaint().setColor(-10066330);
			modelTrack.addLayer(markerLabel);
			modelTrack.setVisibility(View.VISIBLE);
		}
		else {
			// With no usable model capacity the duration row still shows, with the
			// unknown-duration text, but compareView is left unchanged.
			duration = UiUtils.getString2(StringRes2.battery_discharging_duration_unknown);
		}
		durationView.setVisibility(View.VISIBLE);
		durationView.setText(duration);

		if(compareView != null) {
			View finalCompareView = compareView;
			// The copy is needed because compareView is reassigned and a lambda can capture only
			// effectively final locals.
			ThreadHelper.postDelayed(() -> animateView(finalCompareView), 200);
		}
	}

}
