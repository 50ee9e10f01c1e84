/*
 * Builds the charging-speed screen: four battery series (level, voltage, current, temperature)
 * sampled over time, a graph and chart that show one selected series, a colour legend for that
 * series, and two speed sliders with an estimated time to full charge. The constructor inflates
 * the layout and styles the four selector buttons. setData must run next: it creates the series,
 * the colour bands and the click handlers, and it selects the level series. addSample then appends
 * readings to all four series at the same uptime. showResults reveals the comparison, speed and
 * duration views and scrolls to the last one shown.
 */
package selvolix.smartalytics.charging;

import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.evaluation.Colors;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.LayoutIds;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.autonomy.BatteryDataUtils;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.RangeEntry;
import selvolix.smartalytics.convert.RangeLookupFunction;
import selvolix.smartalytics.device.DeviceInfoUtils;
import selvolix.smartalytics.device.DisplayInfo;
import selvolix.smartalytics.util.ReflectionHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.ui.view.ChartView;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.SliderView;
import selvolix.smartalytics.ui.view.graph.GridLabelRenderer;
import selvolix.smartalytics.ui.view.graph.GraphEntry;
import selvolix.smartalytics.ui.view.graph.SmartGraphView;
import selvolix.smartalytics.ui.view.graph.Viewport;
import selvolix.smartalytics.ui.view.chart.BorderRenderer;
import selvolix.smartalytics.ui.view.chart.DataSeries;
import selvolix.smartalytics.ui.view.chart.PathShape;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apmem.tools.layouts.FlowLayout;

public class ChargingScreen extends ViewWrapper {


    /**
     * Fractions of each slider's bounds. The left and right insets leave 1 - 0.02 - 0.3 = 0.68 of
     * the width for the progress track, so the remaining 0.3 on the right holds the speed label.
     * The vertical inset trims 0.3 from the top and from the bottom.
     */
    float insetLeft = 0.02f;
    float insetRight = 0.3f;
    float insetVertical = 0.3f;

    /**
     * selectedColor marks the chosen button and buttonColor the others. The rest colour the range
     * bands and legend entries. normalColor and fastColor reuse the pass and action colours.
     */
    int selectedColor;
    int buttonColor, failColor, orangeColor, normalColor, fastColor, blueColor;


    public ViewGroup mainGroup;
    public TextView graphNameText;
    public SmartGraphView chargingGraph;
    public SliderView crtSlider, avgSlider;

    public TextView timeText, resultsTitleText, comparisonText, durationText,
            legendLabelText;

    public ViewGroup legendGroup;

    /**
     * Read only by addSample. While true, readings are held back until a positive current has been
     * recorded.
     */
    public boolean active;


    /**
     * Rebuilt on every setData call. Until then they are null, so addSample and the button
     * handlers need setData to have run first.
     */
    DataSeries<Double> ampsSeries, voltageSeries, temperatureSeries, levelSeries;

    ChartView chargingChart;

    FullyRoundedButton[] buttons;
    FullyRoundedButton levelButton, voltageButton, ampsButton, temperatureButton;
    FullyRoundedButton selectedButton;

    /**
     * The series whose changes chargingChart listens to. selectSeries detaches the chart from it
     * before switching.
     */
    DataSeries selectedSeries;

    TextView crtLabelText, avgLabelText;

    ScrollView scrollView;

    /**
     * screenSize is filled here, so graphHeight and showResults depend on the constructor having
     * finished.
     */
    public ChargingScreen() {
        view = UiUtils.inflateView(layoutId());

        selectedColor = AppTheme.getPassColor();
        buttonColor = AppTheme.getActionColor();
        failColor = AppTheme.getFailColor();
        orangeColor = AppTheme.getOrangeColor();
        normalColor = AppTheme.getPassColor();
        fastColor = AppTheme.getActionColor();
        blueColor = AppTheme.getBlue2Color();

        scrollView = (ScrollView) view.findViewById(IdRes2.content_scroll);

        mainGroup = (ViewGroup) view.findViewById(IdRes2.main_group);

        levelButton = (FullyRoundedButton) view.findViewById(IdRes2.level_button);
        voltageButton = (FullyRoundedButton) view.findViewById(IdRes2.voltage_button);
        ampsButton = (FullyRoundedButton) view.findViewById(IdRes2.amps_button);
        temperatureButton = (FullyRoundedButton) view.findViewById(IdRes2.temperature_button);

        graphNameText = (TextView) view.findViewById(IdRes2.graph_name_text);
        graphNameText.setTextColor(AppTheme.getTextColor());
        // Any failure while finding or styling the graph container is swallowed, so construction
        // goes on.
        try {
            View graphGroup = view.findViewById(IdRes2.graph_group);
            graphGroup.setBackground(AppTheme.getCardDrawable());
        } catch (Throwable t) {
            // the graph keeps its default background
        }
        chargingGraph = (SmartGraphView) view.findViewById(IdRes2.charging_graph);

        chargingChart = (ChartView) view.findViewById(IdRes2.charging_chart);
        crtLabelText = (TextView) view.findViewById(IdRes2.crt_label_text);
        crtSlider = (SliderView) view.findViewById(IdRes2.crt_speed_slider);
        avgLabelText = (TextView) view.findViewById(IdRes2.avg_label_text);
        avgSlider = (SliderView) view.findViewById(IdRes2.avg_speed_slider);
        timeText = (TextView) view.findViewById(IdRes2.time_text);
        timeText.setTextColor(AppTheme.getTextColor());
        resultsTitleText = (TextView) view.findViewById(IdRes2.results_title_text);
        resultsTitleText.setTextColor(AppTheme.getTextColor());
        comparisonText = (TextView) view.findViewById(IdRes2.comparison_text);
        comparisonText.setTextColor(AppTheme.getTextColor());
        durationText = (TextView) view.findViewById(IdRes2.duration_text);
        durationText.setTextColor(AppTheme.getTextColor());
        legendLabelText = (TextView) view.findViewById(IdRes2.legend_label_text);
        legendLabelText.setTextColor(AppTheme.getTextColor());
        legendGroup = (ViewGroup) view.findViewById(IdRes2.legend_group);

        screenSize = DisplayInfo.getRealSize(DisplayInfo.getDefaultDisplay2());
        // Each button starts at one eighth of the real screen width. With the 2:1 aspect ratio set
        // below, a 1080 px wide screen gives 135 x about 67 px.
        int width = (screenSize.x / 8);

        // The buttons, symbol texts, drawables and symbol rectangles are parallel arrays, matched
        // by index i in the loop below. Reordering one array without the others mismatches icons
        // and labels.
        buttons = new FullyRoundedButton[]
                {levelButton, voltageButton, ampsButton, temperatureButton};

        String[] texts = new String[]{UiUtils.getString2(StringRes2.symbol_battery_level),
                UiUtils.getString2(StringRes2.symbol_battery_voltage),
                UiUtils.getString2(StringRes2.symbol_battery_amps),
                UiUtils.getString2(StringRes2.symbol_battery_temperature)};

        int[] drawables = new int[]{DrawableRes2.ic_battery_level_white_32_v, DrawableRes2.ic_battery_white_32_v,
                DrawableRes2.ic_power_clock_white_32_v, DrawableRes2.ic_thermometer_white_32_v};

        // Relative bounds inside each button. The icon takes the left part, and the fourth
        // (temperature) icon gets slightly different bounds. The text sits in textRect to its
        // right.
        RelativeRect[] symbolRects = new RelativeRect[]{
                new RelativeRect(0.19f, 0.15f, 0.55f, 0.85f),
                new RelativeRect(0.19f, 0.15f, 0.55f, 0.85f),
                new RelativeRect(0.19f, 0.15f, 0.55f, 0.85f),
                new RelativeRect(0.21f, 0.2f, 0.55f, 0.80f)};

        RelativeRect textRect = new RelativeRect(0.58f, 0.35f, 0.88f, 0.71f);

        int i = 0;
        for (FullyRoundedButton button : buttons) {
            button.setAspectRatio(2f);
            button.setInitialWidth(width);

            button.addDrawableLayer(UiUtils.getDrawable2(drawables[i]), -1, symbolRects[i])
                    .setHeightFlag((byte) 31);

            TextMarker textLayer = button.addTextLayer(texts[i], AppTheme.getTextColor(), textRect);

            textLayer.setGravity(Gravity.CENTER);
            textLayer.getPaint().setTypeface(AppTheme.getRegularTypeface());

            BorderRenderer borderRenderer = button.getBackgroundLayer();
            borderRenderer.setColor2(buttonColor);
            borderRenderer.setFilled(true);

            i++;
        }

    }


    /**
     * Each null vector yields an empty series, and a non-null one pairs crtCleanValues as x values
     * with it. A positive duration sets the x-axis end and ten evenly spaced axis labels.
     */
    public void setData(int duration, @Nullable Vector crtCleanValues,
                        @Nullable Vector<Double> levels, @Nullable Vector<Double> voltages,
                        @Nullable Vector<Double> amps, @Nullable Vector<Double> temps) {


        if (levels == null) {
            levelSeries = new DataSeries<Double>();
        } else {
            levelSeries = new DataSeries<Double>(crtCleanValues, levels);
        }

        // Only the level series gets an explicit default colour. The other three are coloured by
        // the range mappers built below.
        levelSeries.setDefaultColor(0xffe20074);
        levelSeries.setThreshold(1.0);

        if (voltages == null) {
            voltageSeries = new DataSeries<Double>();
        } else {
            voltageSeries = new DataSeries<Double>(crtCleanValues, voltages);
        }

        voltageSeries.setThreshold(0.1);

        if (amps == null) {
            ampsSeries = new DataSeries<Double>();
        } else {
            ampsSeries = new DataSeries<Double>(crtCleanValues, amps);
        }

        ampsSeries.setThreshold(0.1);

        if (temps == null) {
            temperatureSeries = new DataSeries<Double>();
        } else {
            temperatureSeries = new DataSeries<Double>(crtCleanValues, temps);
        }

        temperatureSeries.setThreshold(1);


        levelSeries.setLabelFormatter(BatteryDataUtils::formatDuration);
        levelSeries.setHighlighted(true);

        ampsSeries.setLabelFormatter(BatteryDataUtils::formatDuration);
        ampsSeries.setHighlighted(true);

        voltageSeries.setLabelFormatter(BatteryDataUtils::formatDuration);
        voltageSeries.setHighlighted(true);

        temperatureSeries.setLabelFormatter(BatteryDataUtils::formatDuration);
        temperatureSeries.setHighlighted(true);

        // Order matters here. buildVoltageRanges creates the seriesRanges map that the charging
        // and temperature builders then add to. It must run after the series are created and
        // before those two builders.
        buildVoltageRanges();
        buildChargingRanges();
        buildTemperatureRanges();

        levelSeries.setTitle(String.format(UiUtils.getString2(StringRes2.title_battery_level_template),
                UiUtils.getString2(StringRes2.unit_percent)));
        voltageSeries.setTitle(String.format(UiUtils.getString2(StringRes2.title_battery_voltage_template),
                UiUtils.getString2(StringRes2.unit_volt)));
        ampsSeries.setTitle(String.format(UiUtils.getString2(StringRes2.title_battery_amps_template),
                UiUtils.getString2(StringRes2.unit_ampere)));
        temperatureSeries.setTitle(String.format(UiUtils.getString2(StringRes2.title_battery_temperature_template),
                UiUtils.getString2(StringRes2.unit_degree_celsius)));


        // Each handler passes its own button along so selectSeries can highlight it.
        levelButton.setOnClickListener(v -> selectSeries(v, levelSeries));
        voltageButton.setOnClickListener(v -> selectSeries(v, voltageSeries));
        ampsButton.setOnClickListener(v -> selectSeries(v, ampsSeries));
        temperatureButton.setOnClickListener(v -> selectSeries(v, temperatureSeries));

        // The graph and the chart both take a third of the screen height; see graphHeight.
        UiUtils.getLayoutParams(chargingGraph).height = graphHeight();
        chargingGraph.setBackgroundColor(AppTheme.getScreenBkColor());
        UiUtils.getLayoutParams(chargingChart).height = graphHeight();

        gridRenderer = chargingGraph.getGridLabelRenderer();

        final Map<Double, String> labelsMap = new LinkedHashMap<Double, String>();

        // Axis labels are the digits 0 to 10 placed at tenths of the duration. For duration 600
        // the step is 60, giving keys 0, 60, ... 600 labelled "0" to "10". With a duration of zero
        // or less the map stays empty.
        if (duration > 0) {
            double step = duration / 10;
            for (int i = 0; i <= 10; i++)
                labelsMap.put(i * step, "" + i);
        }

        gridRenderer.setCustomLabels(labelsMap);
        gridRenderer.setHorizontalAxisTitle(UiUtils.getString2(StringRes2.unit_minutes_abbr));

        gridRenderer.setTextSize(UiUtils.getDimensionPixelSize2(Dimens.text_12));
        GridLabelRenderer.LabelStyle labelStyle = gridRenderer.getLabelStyle();
        // Halves the label padding on the shared label style, which is then logged below.
        labelStyle.padding = labelStyle.padding / 2;

        // A failure in the theme colouring is only logged. The rest of the graph setup still runs.
        try {
            gridRenderer.setHorizontalLabelColor(AppTheme.getTextColor());
            gridRenderer.setVerticalLabelColor(AppTheme.getTextColor());
            gridRenderer.setGridColor(AppTheme.getTextColor());
            chargingGraph.getViewport().setColor(AppTheme.getTextColor());
            labelStyle.horizontalColor = AppTheme.getTextColor();
            labelStyle.verticalColor = AppTheme.getTextColor();
            labelStyle.gridColor = AppTheme.getTextColor();
        } catch (Throwable t) {
            Logger2.logObjects("|>chgspdhld setupGraph threw ", t);
        }

        Logger2.logObjects("|>chgsphld graph padding ", labelStyle.padding);

        viewport = chargingGraph.getViewport();
        // Manual bounds keep the y axis starting at 0. When duration is positive they also end the
        // x axis at it, instead of fitting to the data.
        viewport.setManualBounds(true);
        viewport.setMinY(0);


        viewport.setColor(AppTheme.getTextColor());

        if (duration > 0)
            viewport.setMaxX(duration);

        // One set of time values derived from the duration is shared by all four series.
        Double[] ticks = BatteryDataUtils.buildTimeValues(ObjectUtils.newVector(new Double[]{Double.valueOf(duration)}));

        levelSeries.setFixedValues(ticks);
        voltageSeries.setFixedValues(ticks);
        ampsSeries.setFixedValues(ticks);
        temperatureSeries.setFixedValues(ticks);

        // Shows the level series by default. This also fills its legend and highlights the level
        // button.
        selectSeries(levelButton, levelSeries);

    }


    /**
     * Scrolls the content vertically to the view's bottom edge. Nothing happens when the layout
     * has no scroll view.
     */
    void scrollToView(View v) {
        if (scrollView != null) {
            int y = v.getBottom();
            Logger2.logObjects(">chgspdhld scrolling to ", y);
            scrollView.scrollTo(0, y);
        }
    }

    Viewport viewport;
    private GridLabelRenderer gridRenderer;

    /**
     * Maps each series to its legend bands. Voltage, current and temperature get entries and level
     * does not, so fillLegend hides the legend for level.
     */
    protected Map<DataSeries, List<GraphEntry<RangeEntry<Double, Integer>>>>
            seriesRanges;

    /**
     * One third of the real screen height, for example 2400 px gives 800 px.
     */
    public int graphHeight() {
        return (screenSize.y / 3);
    }


    int layoutId() {
        return LayoutIds.view_charging_speed;
    }


    /**
     * Five current bands with bounds 0, 0.7, 1.1 and 2.0. The first has no lower bound and the
     * last no upper bound. A reading of 0.9 falls in the 0.7–1.1 band and is drawn in normalColor,
     * and a negative reading falls in the first band.
     */
    void buildChargingRanges() {
        Double d0 = 0.0, d1 = 0.7, d2 = 1.1, d3 = 2.0;


        List<GraphEntry<RangeEntry<Double, Integer>>> list = ObjectUtils.newVector(
                new GraphEntry("Discharging", failColor,
                        new RangeEntry(null, d0, failColor)),
                new GraphEntry("Slow\n charging", orangeColor,
                        new RangeEntry(d0, d1, orangeColor)),
                new GraphEntry("Classic\n charging", normalColor,
                        new RangeEntry(d1, d2, normalColor)),
                new GraphEntry("Fast\n charging", fastColor,
                        new RangeEntry(d2, d3, fastColor)),
                new GraphEntry("Ultra fast\n charging", blueColor,
                        new RangeEntry(d3, null, blueColor))

        );

        // The same list feeds both the legend (through seriesRanges) and the colour mapper below.
        // Legend text and line colours therefore stay in step.
        seriesRanges.put(ampsSeries, list);

        List<RangeEntry<Double, Integer>> legendRanges = new Vector<>();
        for (GraphEntry<RangeEntry<Double, Integer>> item : list)
            legendRanges.add(item.range);

        // The mapper receives the bands in list order, lowest to highest.
        RangeEntry[] array = legendRanges.toArray(new RangeEntry[legendRanges.size()]);

        ampsSeries.setColorMapper(new RangeLookupFunction<Double, Integer>(array));

    }

    /**
     * Five temperature bands with bounds 5, 15, 35 and 50. The colours run from blueColor at the
     * cold end to failColor above 50. A reading of 40 falls between 35 and 50 and gets
     * orangeColor.
     */
    void buildTemperatureRanges() {
        Double d1 = 5.0, d2 = 15.0, d3 = 35.0, d4 = 50.0;


        List<GraphEntry<RangeEntry<Double, Integer>>> list = ObjectUtils.newVector(
                new GraphEntry("too low", blueColor,
                        new RangeEntry(null, d1, blueColor)),
                new GraphEntry("low", fastColor,
                        new RangeEntry(d1, d2, fastColor)),
                new GraphEntry("normal", normalColor,
                        new RangeEntry(d2, d3, normalColor)),
                new GraphEntry("warm,\n but ok", orangeColor,
                        new RangeEntry(d3, d4, orangeColor)),
                new GraphEntry("too high,\n danger", failColor,
                        new RangeEntry(d4, null, failColor))
        );

        seriesRanges.put(temperatureSeries, list);

        List<RangeEntry<Double, Integer>> legendRanges = new Vector<>();
        for (GraphEntry<RangeEntry<Double, Integer>> item : list)
            legendRanges.add(item.range);

        RangeEntry[] array = legendRanges.toArray(new RangeEntry[legendRanges.size()]);

        temperatureSeries.setColorMapper(new RangeLookupFunction<Double, Integer>(array));

    }

    /**
     * Also creates the seriesRanges map itself, replacing any previous one, so it has to be the
     * first of the three range builders. There are four voltage bands, split at 3.1, 3.9 and 5.0.
     * Both the lowest and the highest band use failColor.
     */
    void buildVoltageRanges() {

        seriesRanges = new HashMap<>();
        Double d1 = 3.1, d2 = 5.0;


        List<GraphEntry<RangeEntry<Double, Integer>>> list = ObjectUtils.newVector(
                new GraphEntry("abnormal,\n bad battery", failColor,
                        new RangeEntry(null, d1, failColor)),
                new GraphEntry("too low,\n bad charger", orangeColor,
                        new RangeEntry(d1, 3.9, orangeColor)),
                new GraphEntry("normal range\n for charging", normalColor,
                        new RangeEntry(3.9, d2, normalColor)),
                new GraphEntry("too high,\n danger zone", failColor,
                        new RangeEntry(d2, null, failColor))

        );

        seriesRanges.put(voltageSeries, list);

        List<RangeEntry<Double, Integer>> legendRanges = new Vector<>();
        for (GraphEntry<RangeEntry<Double, Integer>> item : list)
            legendRanges.add(item.range);

        RangeEntry[] array = legendRanges.toArray(new RangeEntry[legendRanges.size()]);

        voltageSeries.setColorMapper(new RangeLookupFunction<Double, Integer>(array));

    }

    Point screenSize;


    /**
     * Float.MIN_VALUE in crtSpeed or avgSpeed means the value is unknown. A percent outside 0–100
     * skips the comparison text. view tracks the last element made visible, which is scrolled to
     * afterwards.
     */
    public void showResults(float percent, float crtSpeed, float avgSpeed) {
        View view = resultsTitleText;

        resultsTitleText.setVisibility(View.VISIBLE);
        // Sliders are 1/36 of the screen height tall and two thirds of its width. For 1080 x 2400
        // that is 66 x 720 px.
        int textHeight = screenSize.y / 36;

        int sliderWidth = screenSize.x * 2 / 3;

        if (percent >= 0 && percent <= 100) {
            String text = Formats.formatWithDefaultLocale(
                    UiUtils.getString2(StringRes2.battery_charging_comparison_template), percent,
                    DeviceInfoUtils.getBrandAndModel());
            comparisonText.setVisibility(View.VISIBLE);
            comparisonText.setText(text);
            view = comparisonText;


        }

        if (crtSpeed != Float.MIN_VALUE) {

            ViewGroup.LayoutParams layoutParams = UiUtils.getLayoutParams(crtSlider);
            layoutParams.width = sliderWidth;
            layoutParams.height = textHeight;

            PathShape track = crtSlider.getTrackLayer();
            // Maps the speed onto the track between the insets. A speed of 50 gives 0.02 + 0.68 ×
            // 50 / 100 = 0.36 of the width. The label then starts 0.06 further right.
            float progressRight = insetLeft + (1 - insetLeft - insetRight) * crtSpeed / 100;
            track.setRelativeBounds(
                    new RelativeRect(insetLeft, insetVertical, progressRight, 1 - insetVertical));
            track.setWidthFlag((byte) 11);
            track.setStrokeScale(1);
            track.getPaint().setColor(UiUtils.getColor(Colors.orange));

            crtLabelText.setVisibility(View.VISIBLE);
            TextMarker speed = new TextMarker(ObjectUtils.round(crtSpeed) + " / "
                    + UiUtils.getString2(StringRes2.unit_hour), true);

            speed.setRelativeBounds(new RelativeRect(progressRight + 0.06f, insetVertical, 0.95f, 1 - insetVertical));
            speed.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            speed.getPaint().setColor(AppTheme.getTextColor());

            // Adds a new text layer on each call.
            crtSlider.addLayer(speed);

            crtSlider.invalidate();
            crtSlider.setVisibility(View.VISIBLE);

        }
        String remainingText;

        // With an unknown average, remainingText is chosen but the duration view and the average
        // slider stay hidden.
        if (avgSpeed == Float.MIN_VALUE) {

            remainingText = UiUtils.getString2(StringRes2.battery_charging_duration_unknown);
        } else if (avgSpeed >= 0) {
            String template = UiUtils.getString2(StringRes2.battery_charging_duration_template);
            // Treats avgSpeed as percent per hour, so 100 / avgSpeed is the hours for a full
            // charge. For 40 that is 2.5 h, which floors to 2 hours and rounds to 30 minutes.
            double hoursFull = 100f / avgSpeed;
            int hours = ObjectUtils.floor(hoursFull);
            int minutes = ObjectUtils.round((hoursFull - hours) * 60);
            String duration = Formats.formatWithDefaultLocale(
                    UiUtils.getString2(StringRes2.duration_h_m_template), hours, minutes);
            remainingText = Formats.formatWithDefaultLocale(template, duration);

            durationText.setVisibility(View.VISIBLE);
            durationText.setText(remainingText);
            view = durationText;

            ViewGroup.LayoutParams layoutParams = UiUtils.getLayoutParams(avgSlider);
            layoutParams.width = sliderWidth;
            layoutParams.height = textHeight;

            PathShape track = avgSlider.getTrackLayer();
            float progressRight = insetLeft + (1 - insetLeft - insetRight) * avgSpeed / 100;
            track.setRelativeBounds(
                    new RelativeRect(insetLeft, insetVertical, progressRight, 1 - insetVertical));

            track.setStrokeScale(1);
            track.getPaint().setColor(buttonColor);

            avgLabelText.setVisibility(View.VISIBLE);
            TextMarker speed = new TextMarker(ObjectUtils.round(avgSpeed) + " / "
                    + UiUtils.getString2(StringRes2.unit_hour), true);

            speed.setRelativeBounds(new RelativeRect(progressRight + 0.06f, insetVertical, 0.95f, 1 - insetVertical));
            speed.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            speed.getPaint().setColor(AppTheme.getTextColor());

            avgSlider.addLayer(speed);

            avgSlider.setVisibility(View.VISIBLE);

        }

        // The scroll is posted 200 ms later, so it happens after the views just made visible have
        // been laid out.
        if (view != null) {
            View v1 = view;
            ThreadHelper.postDelayed(() -> {
                scrollToView(v1);
            }, 200);
        }
    }


    /**
     * Samples always go to all four series at the same uptime, which keeps their x values aligned.
     * When active, samples are dropped while the current series is empty and amps is not positive,
     * and a message with the current is broadcast instead. Once one sample is stored, every later
     * sample is kept.
     */
    public void addSample(long uptime, double level, double voltage, double amps, double temperature) {

        // while monitoring, samples are skipped until charging current shows up
        if (!active || !ampsSeries.getYValues().isEmpty() || amps > 0) {

            levelSeries.addPoint((double) uptime, level);
            voltageSeries.addPoint((double) uptime, voltage);
            ampsSeries.addPoint((double) uptime, amps);
            temperatureSeries.addPoint((double) uptime, temperature);

        } else if (active) {
            ActivityLauncher.broadcastAction(new MessageAction("discharging / I = " + amps + " mA"));
        }

    }

    /**
     * view is cast to FullyRoundedButton, so only the selector buttons may be passed. The chart is
     * detached from the previous series before being attached to the new one, so it follows only
     * one series at a time.
     */
    void selectSeries(View view, DataSeries series) {
        if (selectedSeries != null)
            selectedSeries.removeListener(chargingChart);

        chargingChart.setData(series);

        selectedSeries = series;
        series.addListener(chargingChart);
        chargingGraph.getViewport();
        graphNameText.setText(series.getTitle());

        fillLegend(series);

        // Restores the plain colour on the previously chosen button before highlighting the new
        // one.
        if (selectedButton != null) {
            selectedButton.getBackgroundLayer().setColor2(buttonColor);
            selectedButton.invalidate();
        }

        selectedButton = (FullyRoundedButton) view;
        selectedButton.getBackgroundLayer().setColor2(selectedColor);
        selectedButton.invalidate();
    }

    /**
     * Returns with an empty legend when seriesRanges is still null, that is before setData. A
     * series without bands hides the legend label.
     */
    void fillLegend(DataSeries series) {

        legendGroup.removeAllViews();
        if (seriesRanges == null)
            return;


        List<GraphEntry<RangeEntry<Double, Integer>>> legendRanges
                = seriesRanges.get(series);

        legendLabelText.setVisibility(View.GONE);

        if (legendRanges != null) {
            legendLabelText.setVisibility(View.VISIBLE);
            int textSize = UiUtils.getDimensionPixelSize2(Dimens.text_10);
            int legendPad = UiUtils.getDimensionPixelSize2(Dimens.margin_tiny);
            int align = Gravity.LEFT;
            for (GraphEntry<RangeEntry<Double, Integer>> item : legendRanges) {


                final FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Sets a weight of 1 through reflection so each legend entry takes an equal share
                // of its row.
                ReflectionHelper.invokeMethod(FlowLayout.LayoutParams.class,
                        layoutParams, "setWeight", 1);
                TextView textView = ViewFactory.createTextView(item.label, textSize, item.color);

                // Only the first entry is left-aligned. Every later entry is centred.
                textView.setGravity(align);
                align = Gravity.CENTER_HORIZONTAL;
                textView.setPadding(0, 0, 0, legendPad);
                legendGroup.addView(textView, layoutParams);

            }

        }

    }

}
