package selvolix.smartalytics.charging;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.autonomy.BatteryDataUtils;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.convert.RangeEntry;
import selvolix.smartalytics.device.DisplayInfo;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.ui.view.ChartView;
import selvolix.smartalytics.ui.view.SliderView;
import selvolix.smartalytics.ui.view.chart.DataSeries;
import selvolix.smartalytics.ui.view.graph.GraphEntry;
import selvolix.smartalytics.ui.view.graph.SmartGraphView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Live battery test screen: a chart of the sampled voltage (chargeKey) or current (dischargeKey)
 * coloured by the ranges the subclass sets up, the device and model speed tracks, and the
 * remaining-time, comparison and duration texts.
 */
public abstract class BaseChargeScreen extends ViewWrapper<ViewGroup> {
    public Point screenSize;
    public int grayColor, redColor, greenColor, modelColor;

    /** Track bounds as fractions of the slider. */
    public float leftMargin = 0.02f, rightMargin = 0.3f, topMargin = 0.3f;

    protected Map<DataSeries, List<GraphEntry<RangeEntry<Double, Integer>>>> rangeMap = new HashMap<>();
    protected DataSeries<Double> chargeKey = new DataSeries<>();
    protected DataSeries<Double> dischargeKey = new DataSeries<>();
    protected DataSeries<Double> levelSeries = new DataSeries<>();
    protected DataSeries<Double> temperatureSeries = new DataSeries<>();

    public TextView graphNameText, remainingTimeText, batteryInfoView, comparisonText, durationView;
    public TextView deviceValueView, modelValueView;
    public SliderView deviceTrack, modelTrack;
    public SmartGraphView graphView;
    public ChartView chartView;
    protected ScrollView scrollView;

    public BaseChargeScreen() {
        view = UiUtils.inflateView(getLayoutResId());
        screenSize = DisplayInfo.getRealSize(DisplayInfo.getDefaultDisplay2());

        grayColor = 0xff999999;
        redColor = AppTheme.getFailColor();
        greenColor = AppTheme.getPassColor();
        modelColor = AppTheme.getBlue2Color();

        scrollView = view.findViewById(IdRes2.content_scroll);
        graphNameText = view.findViewById(IdRes2.graph_name_text);
        graphView = view.findViewById(IdRes2.charging_graph);
        chartView = view.findViewById(IdRes2.charging_chart);
        deviceValueView = view.findViewById(IdRes2.crt_label_text);
        deviceTrack = view.findViewById(IdRes2.crt_speed_slider);
        modelValueView = view.findViewById(IdRes2.avg_label_text);
        modelTrack = view.findViewById(IdRes2.avg_speed_slider);
        remainingTimeText = view.findViewById(IdRes2.time_text);
        batteryInfoView = view.findViewById(IdRes2.results_title_text);
        comparisonText = view.findViewById(IdRes2.comparison_text);
        durationView = view.findViewById(IdRes2.duration_text);
        for (TextView text : new TextView[]{graphNameText, remainingTimeText, batteryInfoView, comparisonText, durationView}) {
            if (text != null) text.setTextColor(AppTheme.getTextColor());
        }
    }

    abstract int getLayoutResId();

    public int getGraphHeight() {
        return screenSize.y / 3;
    }

    /** Sets up chargeKey's colour ranges; runs first and may create rangeMap afresh. */
    abstract void setupChargeRanges();

    /** Sets up dischargeKey's colour ranges, after setupChargeRanges. */
    abstract void setupDischargeRanges();

    /**
     * Starts a run of the given duration in seconds; the vectors, where given, hold the x values
     * and the level, voltage, current and temperature samples recorded so far.
     */
    public void configure(int duration, @Nullable Vector xValues, @Nullable Vector<Double> levels, @Nullable Vector<Double> voltages,
                          @Nullable Vector<Double> currents, @Nullable Vector<Double> temperatures) {
        levelSeries = xValues != null && levels != null ? new DataSeries<>(xValues, levels) : new DataSeries<>();
        chargeKey = xValues != null && voltages != null ? new DataSeries<>(xValues, voltages) : new DataSeries<>();
        dischargeKey = xValues != null && currents != null ? new DataSeries<>(xValues, currents) : new DataSeries<>();
        temperatureSeries = xValues != null && temperatures != null ? new DataSeries<>(xValues, temperatures) : new DataSeries<>();
        for (DataSeries<Double> series : new DataSeries[]{levelSeries, chargeKey, dischargeKey, temperatureSeries}) {
            series.setLabelFormatter(BatteryDataUtils::formatDuration);
            series.setHighlighted(true);
        }
        levelSeries.setTitle(String.format(UiUtils.getString2(StringRes2.title_battery_level_template), UiUtils.getString2(StringRes2.unit_percent)));
        chargeKey.setTitle(String.format(UiUtils.getString2(StringRes2.title_battery_voltage_template), UiUtils.getString2(StringRes2.unit_volt)));
        dischargeKey.setTitle(String.format(UiUtils.getString2(StringRes2.title_battery_amps_template), UiUtils.getString2(StringRes2.unit_ampere)));
        temperatureSeries.setTitle(String.format(UiUtils.getString2(StringRes2.title_battery_temperature_template), UiUtils.getString2(StringRes2.unit_degree_celsius)));

        setupChargeRanges();
        setupDischargeRanges();

        if (graphView != null) {
            UiUtils.getLayoutParams(graphView).height = getGraphHeight();
            graphView.getViewport().setManualBounds(true);
            graphView.getViewport().setMinY(0);
            if (duration > 0) graphView.getViewport().setMaxX(duration);
        }
        if (chartView != null) {
            UiUtils.getLayoutParams(chartView).height = getGraphHeight();
            chartView.setData(chargeKey);
            chargeKey.addListener(chartView);
        }
        if (graphNameText != null) graphNameText.setText(chargeKey.getTitle());
    }

    /**
     * Adds one sample: time, level in percent, voltage, current and temperature.
     */
    public void recordSample(long time, int level, double voltage, double current, double temperature) {
        levelSeries.addPoint((double) time, (double) level);
        chargeKey.addPoint((double) time, voltage);
        dischargeKey.addPoint((double) time, current);
        temperatureSeries.addPoint((double) time, temperature);
    }

    /**
     * Shows the current level; the vectors, where given, replace the series shown.
     */
    public void updateBatteryLevel(int percent, @Nullable Vector rawCurrentSeries, @Nullable Vector rawVoltageSeries, @Nullable Vector rawPowerSeries,
                                   @Nullable Vector currentLevelSeries, @Nullable Vector levelSeries) {
        if (batteryInfoView != null) {
            batteryInfoView.setText(percent + UiUtils.getString2(StringRes2.unit_percent));
        }
    }

    /**
     * Shows the result: the comparison with other devices, the device's and the model's speed.
     */
    public abstract void updateBatteryInfo(float capacityPercent, float deviceCapacity, float modelCapacity);

    /**
     * Scrolls the view into sight and fades it in.
     */
    public void animateView(View target) {
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, target.getBottom());
        }
        target.setAlpha(0f);
        target.animate().alpha(1f).setDuration(400).start();
    }
}
