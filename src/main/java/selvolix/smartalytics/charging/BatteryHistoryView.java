/*
 * Builds a collapsible card for one battery recording: a header that shows or hides the content, a
 * chart of one of four series (level, voltage, current, temperature) picked with four round
 * buttons, a color-coded legend for the shown series, and bars comparing measured and modeled
 * speed. The constructor inflates and styles the layout but gives the series buttons no click
 * handlers. setData creates the series and their color ranges and legends, wires the buttons and
 * selects the level series. Expanding the card calls BatteryDataUtils.loadRecords with this view,
 * and showSpeeds fills the results part.
 */
package selvolix.smartalytics.charging;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.RangeEntry;
import selvolix.smartalytics.convert.RangeLookupFunction;
import selvolix.smartalytics.device.DeviceInfoUtils;
import selvolix.smartalytics.device.DisplayInfo;
import selvolix.smartalytics.util.ReflectionHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.Colors;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.LayoutIds;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.autonomy.BatteryDataUtils;
import selvolix.smartalytics.ui.view.ChartView;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.SliderView;
import selvolix.smartalytics.ui.view.chart.BorderRenderer;
import selvolix.smartalytics.ui.view.chart.DataSeries;
import selvolix.smartalytics.ui.view.chart.PathShape;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;
import selvolix.smartalytics.ui.view.graph.GraphEntry;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apmem.tools.layouts.FlowLayout;

/** Displays the gathered measurement results */
public class BatteryHistoryView extends ViewWrapper<ViewGroup> {

    /**
     * Data file passed by the caller; it is only stored here and returned by getFile.
     */
    protected File file;
    /**
     * Chooses between the charging and discharging texts and current bands: true uses the positive
     * current bands and charging strings, false the negative consumption bands.
     */
    boolean charging;
    /**
     * Legend entries per series, keyed by the series objects created in setData. It is null until
     * buildVoltageRanges creates the map, and the level series never gets an entry, so its legend
     * stays hidden.
     */
    protected Map<DataSeries, List<GraphEntry<RangeEntry<Double, Integer>>>> seriesLegends;

    /**
     * Unselected button fill; selectSeries puts it back on the previously selected button, and the
     * modeled speed bar is drawn in it.
     */
    int actionColor;
    /**
     * Fill of the selected button; it reads the same theme pass color as normalColor.
     */
    int selectedColor;
    int failColor;
    int orangeColor;
    int normalColor;
    /**
     * Same theme action color as actionColor, used for the fast charging and low temperature
     * bands.
     */
    int accentColor;

    int blueColor;

    /**
     * Real display size, used as pixel sizes for the buttons, chart and speed bars. For example, a
     * 1080x2400 display gives 135 px wide buttons, an 800 px tall chart and 720x66 px bars.
     */
    Point screenSize;

    // linked views and buttons
    public ImageView toggleImage; // hide/show image
    public TextView summaryText;
    public ViewGroup contentGroup; // visible/invisible
    public ChartView chart;
    TextView  chargeSpeedLabel; // label for the current speed bar
    public SliderView  chargeSpeedSlider; // progress bar for charging speed
    TextView  modelSpeedLabel; // progress bar label for modelled speed
    public SliderView  modelSpeedSlider; // progress bar modelled speed
    public TextView timeText;
    public TextView graphNameText; // title of the selected series
    public TextView resultsTitleText;
    public TextView durationText; // projected time until full/empty
    public TextView comparisonText; // comparison percentage text
    public TextView legendLabelText; // label before legend
    public ViewGroup legendGroup;

    ScrollView scrollView;

    /**
     * Same order as buttonText, buttonIcons and iconRects in the constructor, which are matched to
     * it by index.
     */
    FullyRoundedButton[] buttons; // all buttons in order
    FullyRoundedButton levelButton;
    FullyRoundedButton voltageButton;
    FullyRoundedButton ampsButton;
    FullyRoundedButton temperatureButton;

    /**
     * Null until the first selectSeries call; after that it lets the next call reset this button's
     * fill.
     */
    FullyRoundedButton selectedButton; // button currently selected

    /**
     * Null until the first selection; a non-null value tells selectSeries there is an old chart
     * layer to remove.
     */
    DataSeries selectedSeries;
    DataSeries<Double> levelSeries;
    DataSeries<Double> voltageSeries;
    DataSeries<Double> currentSeries;
    DataSeries<Double> temperatureSeries;

    /**
     * Relative geometry of the speed bars on each SliderView. A value of 100 ends the bar at 1 -
     * insetRight = 0.7 of the slider width, and the space to its right holds the value label;
     * insetVertical trims top and bottom equally.
     */
    float insetLeft = 0.02f;
    float insetRight = 0.3f;
    float insetVertical = 0.3f;


    public BatteryHistoryView(File dataFile, boolean charging) {
        file = dataFile;
        this.charging = charging;
        // The layout must be inflated here, before any of the findViewById calls below.
        view = UiUtils.inflateView(LayoutIds.view_battery_history);

        actionColor = AppTheme.getActionColor();
        selectedColor = AppTheme.getPassColor();
        failColor = AppTheme.getFailColor();

        orangeColor = AppTheme.getOrangeColor();
        normalColor = AppTheme.getPassColor();

        accentColor = AppTheme.getActionColor();
        blueColor = AppTheme.getBlue2Color();
        // Must be set before getChartHeight is called a few lines below.
        screenSize = DisplayInfo.getRealSize(DisplayInfo.getDefaultDisplay2());
        // One eighth of the screen width, given to every series button as its initial width.
        int buttonWidth = screenSize.x / 8;

        toggleImage = view.findViewById(IdRes2.toggle_image);
        summaryText = view.findViewById(IdRes2.summary_text);
        chart = view.findViewById(IdRes2.history_chart);

        View toggleGroup = view.findViewById(IdRes2.click_target_group);
        // The whole header area toggles the content, not only the arrow image.
        toggleGroup.setOnClickListener((v) -> toggleContent());
        toggleGroup.setBackground(AppTheme.getCardDrawable());

        ViewGroup.LayoutParams chartParams = UiUtils.getLayoutParams(chart);
        chartParams.height = getChartHeight();

        scrollView = view.findViewById(IdRes2.content_scroll);
        contentGroup = view.findViewById(IdRes2.main_group);
        contentGroup.setBackground(AppTheme.getCardDrawable());

        levelButton = view.findViewById(IdRes2.level_button);
        voltageButton = view.findViewById(IdRes2.voltage_button);
        ampsButton = view.findViewById(IdRes2.amps_button);
        temperatureButton = view.findViewById(IdRes2.temperature_button);

        graphNameText = view.findViewById(IdRes2.graph_name_text);
        chargeSpeedLabel = view.findViewById(IdRes2.crt_label_text);
        chargeSpeedSlider = view.findViewById(IdRes2.crt_speed_slider);
        modelSpeedLabel = view.findViewById(IdRes2.avg_label_text);
        modelSpeedSlider = view.findViewById(IdRes2.avg_speed_slider);
        timeText = view.findViewById(IdRes2.time_text);
        resultsTitleText = view.findViewById(IdRes2.results_title_text);
        comparisonText = view.findViewById(IdRes2.comparison_text);
        durationText = view.findViewById(IdRes2.duration_text);
        legendLabelText = view.findViewById(IdRes2.legend_label_text);
        legendGroup = view.findViewById(IdRes2.legend_group);

        buttons = new FullyRoundedButton[] { levelButton, voltageButton, ampsButton, temperatureButton };

        String[] buttonText = new String[] {
                UiUtils.getString2(StringRes2.symbol_battery_level),
                UiUtils.getString2(StringRes2.symbol_battery_voltage),
                UiUtils.getString2(StringRes2.symbol_battery_amps),
                UiUtils.getString2(StringRes2.symbol_battery_temperature)
        };

        int[] buttonIcons = new int[] {
                DrawableRes2.ic_battery_level_white_32_v,
                DrawableRes2.ic_battery_white_32_v,
                DrawableRes2.ic_power_clock_white_32_v,
                DrawableRes2.ic_thermometer_white_32_v
        };

        // Icon boxes as fractions of the button, spanning x 0.19 to 0.55; the temperature icon is
        // slightly narrower and shorter. textRect places the symbol text to the right, from 0.58
        // to 0.88.
        RelativeRect[] iconRects = new RelativeRect[] {
                new RelativeRect(.19f, .15f, .55f, .85f),
                new RelativeRect(.19f, .15f, .55f, .85f),
                new RelativeRect(.19f, .15f, .55f, .85f),
                new RelativeRect(.21f, .2f, .55f, .8f)
        };

        RelativeRect textRect = new RelativeRect(.58f, .35f, .88f, .71f);

        for (int i = 0; i < buttons.length; i++) {
            FullyRoundedButton b = buttons[i];
            b.setAspectRatio(2f);
            b.setInitialWidth(buttonWidth);
            Drawable iconDrawable = UiUtils.getDrawable2(buttonIcons[i]);
            b.addDrawableLayer(iconDrawable, -1, iconRects[i]).setHeightFlag((byte) 31);
            // position texts
            TextMarker tm = b.addTextLayer(buttonText[i], -1, textRect);
            tm.setGravity(Gravity.CENTER);
            tm.getPaint().setTypeface(FontCache.getTypeface("f_poppins_bold.otf"));
            // container (border) uses fill color
            BorderRenderer borderRenderer = b.getBackgroundLayer();
            // A filled background in the action color is the unselected look; selectSeries swaps
            // it to selectedColor.
            borderRenderer.setColor2(actionColor);
            borderRenderer.setFilled(true);
        }

        // set text colors
        List<TextView> texts;
        // Recolors every TextView in the inflated tree, including those found above. Any failure
        // here is swallowed, so the constructor still completes and the layout keeps its own
        // colors.
        try {
            texts = UiUtils.findChildrenOfType(view, TextView.class);
            for (TextView tv : texts) {
                tv.setTextColor(AppTheme.getTextColor());
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /** assign data to this view */
    public void setData(Vector<Double> xVals, Vector<Double> levelVals, Vector<Double> voltageVals, Vector<Double> currentVals, Vector<Double> temperatureVals) {
        // All four series share xVals as their x axis, so each value vector is paired with it by
        // index.
        levelSeries = new DataSeries<Double>(xVals, levelVals);
        voltageSeries = new DataSeries<Double>(xVals, voltageVals);
        currentSeries = new DataSeries<Double>(xVals, currentVals);
        temperatureSeries = new DataSeries<Double>(xVals, temperatureVals);
        levelSeries.setTitle("Battery Level (%)");
        levelSeries.setLabelFormatter(BatteryDataUtils::formatDuration);
        levelSeries.setHighlighted(true);

        voltageSeries.setTitle("Battery Voltage (V)");
        voltageSeries.setXScale(BatteryDataUtils::upperTolerance);
        voltageSeries.setYScale(BatteryDataUtils::lowerTolerance);
        voltageSeries.setLabelFormatter(BatteryDataUtils::formatDuration);
        voltageSeries.setHighlighted(true);

        currentSeries.setTitle("Battery Current (A)");
        currentSeries.setXScale(BatteryDataUtils::raiseUpperBound);
        currentSeries.setYScale(BatteryDataUtils::reduceTenPercent);
        currentSeries.setLabelFormatter(BatteryDataUtils::formatDuration);
        currentSeries.setHighlighted(true);

        temperatureSeries.setTitle("Battery Temperature (" + UiUtils.getString2(StringRes2.unit_degree_celsius) + ")");
        temperatureSeries.setXScale(BatteryDataUtils::incrementCapped);
        temperatureSeries.setYScale(BatteryDataUtils::decrementFloor);
        temperatureSeries.setLabelFormatter(BatteryDataUtils::formatDuration);
        temperatureSeries.setHighlighted(true);

        // populate the series list per graph for use in the legend
        buildVoltageRanges();
        // Runs after buildVoltageRanges because that call creates the seriesLegends map this
        // builder and the next one write into. All three must follow the series creation above,
        // since they key on and configure those objects.
        buildCurrentRanges();
        buildTemperatureRanges();

        // These localized titles replace the ones set above, so they are the titles selectSeries
        // shows in graphNameText.
        levelSeries.setTitle(String.format(UiUtils.getString2(StringRes2.title_battery_level_template), UiUtils.getString2(StringRes2.unit_percent)));
        voltageSeries.setTitle(String.format(UiUtils.getString2(StringRes2.title_battery_voltage_template), UiUtils.getString2(StringRes2.unit_volt)));
        currentSeries.setTitle(String.format(UiUtils.getString2(StringRes2.title_battery_amps_template), UiUtils.getString2(StringRes2.unit_ampere)));
        temperatureSeries.setTitle(String.format(UiUtils.getString2(StringRes2.title_battery_temperature_template), UiUtils.getString2(StringRes2.unit_degree_celsius)));

        // assign series to buttons
        levelButton.setOnClickListener((v) -> selectSeries(v, levelSeries));
        // Each button shows its own series. Listeners exist only after setData, so taps before it
        // do nothing.
        voltageButton.setOnClickListener((v) -> selectSeries(v, voltageSeries));
        ampsButton.setOnClickListener((v) -> selectSeries(v, currentSeries));
        temperatureButton.setOnClickListener((v) -> selectSeries(v, temperatureSeries));

        // assign tick positions
        Double[] fixedValues = BatteryDataUtils.buildTimeValues(xVals);
        levelSeries.setFixedValues(fixedValues);
        voltageSeries.setFixedValues(fixedValues);
        currentSeries.setFixedValues(fixedValues);
        temperatureSeries.setFixedValues(fixedValues);

        // Starts with the level series, so the chart, title and button state are filled as soon as
        // data arrives; this series has no legend entries.
        selectSeries(levelButton, levelSeries);
    }

    /** Scroll the content down to the bottom of the given view. */
    void scrollToView(View v) {
        // Does nothing if the layout has no scroll view. getBottom is relative to v's parent and
        // is used directly as the vertical scroll offset.
        if (scrollView != null) {
            int bottomY = v.getBottom();
            Logger2.logObjects(">chgspdhld scrolling to ", bottomY);
            scrollView.scrollTo(0, bottomY);
        }
    }

    public File getFile() { return file; }

    public int getChartHeight() {
        return (screenSize.y / 3);
    }

    void buildCurrentRanges() {
        Vector<GraphEntry<RangeEntry<Double, Integer>>> rangeList;
        // Charging bands in amperes, ascending. For example, 0.9 lies between 0.7 and 1.1, the
        // classic charging band, and a negative current falls in the first band with failColor.
        if (charging) {
            rangeList = ObjectUtils.newVector(
                    new GraphEntry<RangeEntry<Double, Integer>>("Discharging", failColor,
                            new RangeEntry<Double, Integer>(null, 0d, failColor)),
                    new GraphEntry<RangeEntry<Double, Integer>>("Slow\n charging", orangeColor,
                            new RangeEntry<Double, Integer>(0d, 0.7d, orangeColor)),
                    new GraphEntry<RangeEntry<Double, Integer>>("Classic\n charging", normalColor,
                            new RangeEntry<Double, Integer>(0.7d, 1.1d, normalColor)),
                    new GraphEntry<RangeEntry<Double, Integer>>("Fast\n charging", accentColor,
                            new RangeEntry<Double, Integer>(1.1d, 2d, accentColor)),
                    new GraphEntry<RangeEntry<Double, Integer>>("Ultra fast\n charging", blueColor,
                            new RangeEntry<Double, Integer>(2d, null, blueColor))
            );
        }
        else {
            // When discharging, the current is negative, so a stronger drain means a lower value:
            // -1.5 lies below -1.1 (too high consumption) and -0.8 between -1.1 and -0.5
            // (average).
            rangeList = ObjectUtils.newVector(
                    new GraphEntry<RangeEntry<Double, Integer>>("too high consumption", failColor,
                            new RangeEntry<Double, Integer>(null, -1.1d, failColor)),
                    new GraphEntry<RangeEntry<Double, Integer>>("average\n consumption", orangeColor,
                            new RangeEntry<Double, Integer>(-1.1d, -0.5d, orangeColor)),
                    new GraphEntry<RangeEntry<Double, Integer>>("low\n consumption", normalColor,
                            new RangeEntry<Double, Integer>(-0.5d, null, normalColor))
            );
        }
        // The legend uses the labels and colors, while the mapper below gets only the ranges, in
        // the same order.
        seriesLegends.put(currentSeries, rangeList);
        // create array of just ranges
        List<RangeEntry<Double, Integer>> futureArray = new Vector<>();
        for (GraphEntry<RangeEntry<Double, Integer>> entry : rangeList) {
            futureArray.add(entry.range);
        }
        // The ranges become the lookup table that maps each current value to its band color.
        currentSeries.setColorMapper(new RangeLookupFunction<Double, Integer>(futureArray.toArray(new RangeEntry[futureArray.size()])));
    }

    void buildTemperatureRanges() {
        // Bands in degrees Celsius. For example, 40 lies between 35 and 50 and maps to
        // orangeColor, labeled warm but ok.
        Vector<GraphEntry<RangeEntry<Double, Integer>>> rangeList = ObjectUtils.newVector(
                new GraphEntry<RangeEntry<Double, Integer>>("too low", blueColor,
                        new RangeEntry<Double, Integer>(null, 5d, blueColor)),
                new GraphEntry<RangeEntry<Double, Integer>>("low", accentColor,
                        new RangeEntry<Double, Integer>(5d, 15d, accentColor)),
                new GraphEntry<RangeEntry<Double, Integer>>("normal", normalColor,
                        new RangeEntry<Double, Integer>(15d, 35d, normalColor)),
                new GraphEntry<RangeEntry<Double, Integer>>("warm,\n but ok", orangeColor,
                        new RangeEntry<Double, Integer>(35d, 50d, orangeColor)),
                new GraphEntry<RangeEntry<Double, Integer>>("too high,\n danger", failColor,
                        new RangeEntry<Double, Integer>(50d, null, failColor))
        );
        seriesLegends.put(temperatureSeries, rangeList);
        // create array of just ranges
        List<RangeEntry<Double, Integer>> futureArray = new Vector<>();
        for (GraphEntry<RangeEntry<Double, Integer>> entry : rangeList) { futureArray.add(entry.range); }
        temperatureSeries.setColorMapper(new RangeLookupFunction<Double, Integer>(futureArray.toArray(new RangeEntry[futureArray.size()])));
    }

    void buildVoltageRanges() {
        // A new map is created on every setData call, dropping legends from earlier data; this is
        // why this builder runs before the other two.
        seriesLegends = new HashMap<>();
        // The list is not in ascending order: the 3.9 to 5.0 band comes before 3.1 to 3.9, and the
        // legend shows the entries in this order. For example, 4.2 V lands in the normal band and
        // 3.5 V in the bad charger band.
        List<GraphEntry<RangeEntry<Double, Integer>>> rangeList = ObjectUtils.newVector(
                new GraphEntry<RangeEntry<Double, Integer>>("abnormal,\n bad battery", failColor,
                        new RangeEntry<Double, Integer>(null, 3.1d, failColor)),
                new GraphEntry<RangeEntry<Double, Integer>>("normal range\n for charging", normalColor,
                        new RangeEntry<Double, Integer>(3.9d, 5.0d, normalColor)),
                new GraphEntry<RangeEntry<Double, Integer>>("too low,\n bad charger", orangeColor,
                        new RangeEntry<Double, Integer>(3.1d, 3.9d, orangeColor)),
                new GraphEntry<RangeEntry<Double, Integer>>("too high,\n danger zone", failColor,
                        new RangeEntry<Double, Integer>(5.0d, null, failColor))
        );
        seriesLegends.put(voltageSeries, rangeList);
        // create array of just ranges
        Vector<RangeEntry<Double, Integer>> futureArray = new Vector<>();
        for (GraphEntry<RangeEntry<Double, Integer>> entry : rangeList) { futureArray.add(entry.range); }
        // assign these ranges as LUT for color mapper
        voltageSeries.setColorMapper(new RangeLookupFunction<Double, Integer>(futureArray.toArray(new RangeEntry[futureArray.size()])));
    }

    /** toggle visibility of main content */
    public void toggleContent() {
        // Collapsing only hides the content and resets the arrow. Expanding rotates the arrow by
        // 180 degrees and calls BatteryDataUtils.loadRecords with this view, on every expansion.
        if (contentGroup.getVisibility() == View.VISIBLE) {
            contentGroup.setVisibility(View.GONE);
            toggleImage.setRotation(0f);
        }
        else {
            contentGroup.setVisibility(View.VISIBLE);
            toggleImage.setRotation(180f);
            BatteryDataUtils.loadRecords(this);
        }
    }

    /** Show the comparison percentage and the actual and modeled speeds with their bars. */
    public void showSpeeds(final float comparison, final float actual, final float modeled) {
        // The title string is chosen by charging mode, then the title is made visible.
        resultsTitleText.setText(charging ?
                StringRes2.battery_charging_speed : StringRes2.battery_discharging_speed);
        resultsTitleText.setVisibility(View.VISIBLE);
        int progressHeight = screenSize.y / 36;
        int progressWidth = (screenSize.x * 2) / 3;

        // view to scroll to once shown
        View lastView = resultsTitleText;

        // The comparison is shown only within 0 to 100, formatted with the device brand and model.
        // Values such as -1 or 150 leave comparisonText untouched.
        if (comparison >= 0 && comparison <= 100f) {
            String percentageInfo = Formats.formatWithDefaultLocale(UiUtils.getString2(charging ?
                    StringRes2.battery_charging_comparison_template :
                    StringRes2.battery_discharging_comparison_template),
                    comparison, DeviceInfoUtils.getBrandAndModel());
            comparisonText.setVisibility(View.VISIBLE);
            comparisonText.setText(percentageInfo);
            lastView = comparisonText;
        }
        // Float.MIN_VALUE marks a missing measured speed; any other value, even 0, draws the bar.
        if (actual != Float.MIN_VALUE) {
            ViewGroup.LayoutParams lp = UiUtils.getLayoutParams(chargeSpeedSlider);
            lp.width = progressWidth;
            lp.height = progressHeight;

            PathShape track = chargeSpeedSlider.getTrackLayer();
            // Maps actual from 0 to 100 onto the track between insetLeft and 0.7. For example, 50
            // gives 0.02 + 0.68 * 50 / 100 = 0.36.
            float right = insetLeft + (((1 - insetLeft - insetRight) * actual) / 100f);
            Logger2.logObjects(">chgspdhld device px " + right);
            track.setRelativeBounds(new RelativeRect(insetLeft, insetVertical, right, (1 - insetVertical)));
            track.setWidthFlag((byte) 11);
            track.setStrokeScale(1);
            track.getPaint().setColor(UiUtils.getColor(Colors.orange));
            chargeSpeedLabel.setVisibility(View.VISIBLE);
            //
            TextMarker speedMarker = new TextMarker(ObjectUtils.round(actual) +
                    " / " + UiUtils.getString2(StringRes2.unit_hour), true);
            // The label starts 0.06 past the bar end and runs to 0.95, so with actual 50 it spans
            // 0.42 to 0.95. It shows the rounded value per hour.
            speedMarker.setRelativeBounds(new RelativeRect(right + 0.06f, insetVertical, 0.95f, 1f - insetVertical));
            speedMarker.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            speedMarker.getPaint().setColor(AppTheme.getTextColor());
            chargeSpeedSlider.addLayer(speedMarker);
            chargeSpeedSlider.invalidate();
            //
            chargeSpeedSlider.setVisibility(View.VISIBLE);
        }
        // Needs a usable modeled speed: Float.MIN_VALUE marks none, and 0 is excluded because it
        // is the divisor below. Negative values pass this check but show nothing.
        if (modeled != Float.MIN_VALUE && modeled != 0) {
            if (modeled >= 0) {
                String durationInfo = UiUtils.getString2(charging ? StringRes2.battery_charging_duration_template : StringRes2.battery_discharging_duration_template);
                // Hours needed to cover 100 percent at the modeled percent per hour. For example,
                // 40 gives 2.5 h, split into 2 whole hours and round(0.5 * 60) = 30 minutes.
                double projectedDuration = 100f / modeled; // in h
                int wholeHours = ObjectUtils.floor(projectedDuration);
                int modeledMinutes = ObjectUtils.round((projectedDuration - wholeHours) * 60);
                // The inner template formats hours and minutes, and the outer template inserts
                // that text into the charging or discharging sentence.
                String durationString = Formats.formatWithDefaultLocale(durationInfo,
                        Formats.formatWithDefaultLocale(UiUtils.getString2(StringRes2.duration_h_m_template), wholeHours, modeledMinutes));
                durationText.setVisibility(View.VISIBLE);
                durationText.setText(durationString);
                lastView = durationText;
                //
                ViewGroup.LayoutParams lp = UiUtils.getLayoutParams(modelSpeedSlider);
                lp.width = progressWidth;
                lp.height = progressHeight;

                PathShape track = modelSpeedSlider.getTrackLayer();
                // Same mapping as the measured bar, but this bar is painted in actionColor instead
                // of orange.
                float right = insetLeft + (((1 - insetLeft - insetRight) * modeled) / 100f);
                Logger2.logObjects(">chgspdhld model px " + right);
                track.setRelativeBounds(new RelativeRect(insetLeft, insetVertical, right, (1 - insetVertical)));
                track.setStrokeScale(1);
                track.getPaint().setColor(actionColor);
                modelSpeedLabel.setVisibility(View.VISIBLE);
                //
                TextMarker speedMarker = new TextMarker(ObjectUtils.round(modeled) +
                        " / " + UiUtils.getString2(StringRes2.unit_hour), true);
                speedMarker.setRelativeBounds(new RelativeRect(right + 0.06f, insetVertical, 0.95f, (1 - insetVertical)));
                speedMarker.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                speedMarker.getPaint().setColor(AppTheme.getTextColor());
                modelSpeedSlider.addLayer(speedMarker);
                //
                modelSpeedSlider.setVisibility(View.VISIBLE);
            }
        } else {
            String durationInfo = UiUtils.getString2(charging ? StringRes2.battery_charging_duration_unknown : StringRes2.battery_discharging_duration_unknown);
        }
        // ensure scrolling
        if (lastView != null) {
            View v = lastView;
            // Runs after a 200 ms delay, giving the views made visible above time to be laid out
            // before getBottom is read. The last view made visible wins, from title, then
            // comparison, then duration.
            ThreadHelper.postDelayed(() -> scrollToView(v), 200);
        }
    }

    /** Show the given series in the chart and mark its button as selected. */
    void selectSeries(View selectedView, DataSeries series) {
        // swap out current series
        if (selectedSeries != null) {
            // Removes the previous series' chart layer from the chart's layers before the new
            // series is set; on the first selection there is none to remove.
            chart.getLayers().remove(chart.getChartLayer());
        }
        chart.setData(series);
        selectedSeries = series;
        // update title
        graphNameText.setText(series.getTitle());
        // The legend follows every series switch; a series without ranges leaves it empty.
        updateLegend(series);
        if (selectedButton != null) {
            // Resets the previous button to the unselected fill. If the same button is picked
            // again, it is reset here and then marked again below.
            selectedButton.getBackgroundLayer().setColor2(actionColor);
            selectedButton.invalidate();
        }
        // assign
        selectedButton = (FullyRoundedButton) selectedView;
        // The cast relies on selectedView being one of the four buttons, which every caller here
        // passes.
        selectedButton.getBackgroundLayer().setColor2(selectedColor);
        selectedButton.invalidate();
    }

    /** Show the legend entries for a specific series. */
    void updateLegend(DataSeries series) {
        // Cleared first, so old entries never remain, even when the method returns early.
        legendGroup.removeAllViews();
        if (seriesLegends == null) { return; }
        List<GraphEntry<RangeEntry<Double, Integer>>> rangeList = seriesLegends.get(series);
        // The label stays hidden unless the series has ranges, as for the level series.
        legendLabelText.setVisibility(View.GONE);
        if (rangeList != null) {
            legendLabelText.setVisibility(View.VISIBLE);
            int textSize = UiUtils.getDimensionPixelSize2(Dimens.text_10);
            int smallMargin = UiUtils.getDimensionPixelSize2(Dimens.margin_tiny);
            // The first entry is left-aligned; gravity switches to centered after it for all later
            // entries.
            int gravity = Gravity.LEFT;
            for (GraphEntry<RangeEntry<Double, Integer>> graphEntry : rangeList) {
                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Weight 1 for every entry, set through reflection on the FlowLayout params.
                ReflectionHelper.invokeMethod(FlowLayout.LayoutParams.class, layoutParams, "setWeight", 1);
                // Each label is drawn in its band color, with a tiny bottom padding.
                TextView text = ViewFactory.createTextView(graphEntry.label, textSize, graphEntry.color);
                text.setGravity(gravity);
                text.setPadding(0, 0, 0, smallMargin);
                gravity = Gravity.CENTER_HORIZONTAL;
                legendGroup.addView(text, layoutParams);
            }
        }
    }
}
