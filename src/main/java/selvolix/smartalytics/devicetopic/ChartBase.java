/*
 * Draws a value chart over time together with a horizontal zone bar. A subclass builds chart C and
 * implements setData2. The shared steps work in this order: updateRange widens the value and
 * timestamp extremes, updateAxis fits the zone bar to the value range and appends each zone
 * overlapping it, updateLabel names the time span, and addPaddingPoint adds headroom. The extremes
 * start as null, so updateRange must see at least one point with values before updateAxis,
 * addPaddingPoint or updateLabel run. updateLabel only needs them once a label is set, and
 * setLabel reads them at once.
 */
package selvolix.smartalytics.devicetopic;

import android.widget.TextView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.eval.model.DataPoint;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.items.Zone;

import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public abstract class ChartBase<C extends Chart> {

    protected HorizontalBarChart horizontalChart;

    /**
     * 3 shows a month name, 2 a week, and any other value a day; see updateLabel.
     */
    protected int period;

    protected TextView label;

    protected BarData barData;

    protected C chart;

    /**
     * Extremes of values[0] and of timestamps over all points seen; null until updateRange meets a
     * point that has values.
     */
    Double maxValue = null;

    Double minValue = null;

    /**
     * Height of the headroom point, set by addPaddingPoint.
     */
    Double padValue = null;

    Long maxTimestamp = null;

    Long minTimestamp = null;

    /**
     * Zones to draw on the zone bar when updateAxis runs.
     */
    protected List<Zone> zones = new Vector();

    public ChartBase(String label, int height) {
        // Builds the zone bar at once, so it exists before any subclass constructor code runs.
        initChart(height);
    }

    public void initChart(int height) {
        horizontalChart = new HorizontalBarChart(Session.getContext());
        horizontalChart.setLayoutParams(LayoutParamsFactory.layoutParams(-1, height));
        styleChart(horizontalChart, AppTheme.getCardBkColor());
        XAxis xAxis = horizontalChart.getXAxis();
        xAxis.setEnabled(false);
        YAxis axisLeft = horizontalChart.getAxisLeft();
        axisLeft.setEnabled(false);
        // Empty data kept in barData, so addZone can later append one data set per zone.
        barData = new BarData();
        horizontalChart.setData(barData);
    }

    public HorizontalBarChart getHorizontalChart() {
        return horizontalChart;
    }

    /** The zone bar shown with the chart as its legend: the horizontal chart. */
    public HorizontalBarChart getLegend() {
        return horizontalChart;
    }

    /** Called when the chart's page comes into view: draws the chart and its zones anew. */
    public void activate() {
        if (chart != null) {
            chart.invalidate();
        }
        horizontalChart.invalidate();
    }

    public abstract void setData2(Collection<DataPoint> model, String label);

    /** Plots the points under the given label, as {@link #setData2} does. */
    public void plot(Collection<DataPoint> model, String label) {
        setData2(model, label);
    }

    protected void updateRange(Collection<DataPoint> model) {
        Iterator<DataPoint> iterator = model.iterator();
        while (iterator.hasNext()) {
            DataPoint dp = iterator.next();
            // Validate
            if (dp.values == null || dp.values.length == 0) {
                continue;
            }
            // compute max/min values
            double value = dp.values[0];
            if (maxValue == null || maxValue < value) {
                maxValue = value;
            }
            if (minValue == null || minValue > value) {
                minValue = value;
            }
            // compute max/min timestamps
            if (maxTimestamp == null || maxTimestamp < dp.timestamp) {
                maxTimestamp = dp.timestamp;
            }
            if (minTimestamp == null || minTimestamp > dp.timestamp) {
                minTimestamp = dp.timestamp;
            }
        }
    }

    protected void updateAxis() {
        XAxis xAxis = horizontalChart.getXAxis();
        // Unboxing needs maxValue and minValue set. The zone bar's axis spans the value range, for
        // example 10 to 50.
        xAxis.setAxisMaximum(maxValue.floatValue());
        xAxis.setAxisMinimum(minValue.floatValue());
        double min0 = minValue.doubleValue();
        double max0 = maxValue.doubleValue();
        Iterator<Zone> zoneIterator = zones.iterator();

        while (zoneIterator.hasNext()) {
            Zone zone = zoneIterator.next();
            // Adds any zone overlapping the range: inside it, starting or ending in it, or
            // covering it. With range 10 to 50, zone 40 to 80 is added because of its start, while
            // 60 to 80 passes no test and is skipped. Matching zones are appended on every call.
            if ((zone.start >= minValue && zone.end <= maxValue) ||
                (zone.start <= maxValue && zone.start >= minValue) ||
                (zone.end >= minValue && zone.end <= maxValue) ||
                (zone.start < minValue && zone.end > maxValue) ||
                (maxValue > zone.start && maxValue < zone.end) ||
                (minValue > zone.start && minValue < zone.end)
            ) {
                Logger2.logObjects(">pkchrprs adding zone ", zone);
                addZone(zone);
            }
        }
        // Width 1 matches addZone's unit step, so neighbouring zone bars touch.
        barData.setBarWidth(1f);
    }

    public void updateLabel() {
        if (label == null) {
            return; // not ready yet
        }
        // Needs both timestamps set; only the earliest point's time picks the text.
        long max = maxTimestamp.longValue();
        long min = minTimestamp;
        String range = "";
        Calendar today = Calendar.getInstance();
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(minTimestamp.longValue());

        switch(period) {
            case 3:
                range = Formats.monthNameFormat.format(current.getTime());
                break;
            case 2:
                // Difference of week numbers: 0 gives this week and 1 gives last week. Today in
                // week 12 and data in week 10 give an explicit date span.
                int week = today.get(Calendar.WEEK_OF_YEAR) - current.get(Calendar.WEEK_OF_YEAR);
                if (week == 0) {
                    range = UiUtils.getString2(StringRes2.period_this_week);
                }
                else if (week == 1) {
                    range = UiUtils.getString2(StringRes2.period_last_week);
                }
                else {
                    // Moves to the locale's first weekday of that week, then 7 days on, so the
                    // span runs from one week start to the next.
                    current.set(Calendar.DAY_OF_WEEK, Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek());
                    range = Formats.formatMonthDay(current.getTimeInMillis()) + " - ";
                    current.add(Calendar.DAY_OF_YEAR, 7);
                    range += Formats.formatMonthDay(current.getTimeInMillis());
                }
                break;
            default:
                // Same idea by day of year: 0 is today, 1 is yesterday, and otherwise the month
                // and day are shown.
                int day = today.get(Calendar.DAY_OF_YEAR) - current.get(Calendar.DAY_OF_YEAR);
                if (day == 0) {
                    range = UiUtils.getString2(StringRes2.period_today);
                }
                else if (day == 1) {
                    range = UiUtils.getString2(StringRes2.period_yesterday);
                }
                else {
                    range = Formats.formatMonthDay(current.getTimeInMillis());
                }

        }
        label.setText(range);
    }

    public void setLabel(TextView label) {
        this.label = label;
        // Refreshes at once, so the timestamps must already be known.
        updateLabel();

    }

    public C getChart() {
        return chart;
    }

    public void setPeriod(int y) {
        this.period = y;
    }

    public void addZone(Zone zone) {
        // Reversed zones are dropped; a zone with equal ends yields an empty data set.
        if (zone.end < zone.start) {
            return;
        }
        List<BarEntry> values = new Vector<>();
        // One bar of height 1 per unit step, with the end excluded: a zone from 2 to 5 gives bars
        // at 2, 3 and 4.
        for (float i = zone.start; i < zone.end; i+= 1) {
            values.add(new BarEntry(i, 1f));
        }
        BarDataSet set = new BarDataSet(values, "");
        // zoneType is used directly as the colour.
        set.setColor(zone.zoneType);
        set.setBarBorderWidth(0f);
        set.setDrawValues(false);
        barData.addDataSet(set);
    }

    protected Vector<DataPoint> addPaddingPoint(Collection<DataPoint> model) {
        Vector<DataPoint> list = new Vector<>(model);
        // Headroom is the max plus a tenth of the range, so min 2 and max 12 give about 13. A
        // result of exactly 0 becomes 4.
        double range = maxValue - minValue;
        padValue = maxValue + (range * .1f); // add 10% to bar charts
        if (padValue == 0) {
            padValue = 4d;
        }
        // Works on a copy, so the caller's collection is unchanged. The extra point goes first and
        // is stamped one unit before the latest timestamp.
        list.add(0, new DataPoint(maxTimestamp - 1, new double[]{padValue}));
        return list;
    }

    /**
     * Shared look for every chart: no zooming, no right axis, description or legend, x labels at
     * the bottom, and theme text colours.
     */
    public void styleChart(BarLineChartBase barChart, int bkColor) {
        barChart.setBackgroundColor(bkColor);
        barChart.setNoDataTextColor(AppTheme.getTextColor());
        barChart.setNoDataText(UiUtils.getString2(StringRes2.kpi_chart_no_data));
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);
        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setTextColor(AppTheme.getTextColor());
        rightAxis.setEnabled(false);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setTextColor(AppTheme.getTextColor());
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart.getDescription().setEnabled(false);
        barChart.getLegend().setEnabled(false);
    }

}
