/*
 * Draws values over a time span as a bar chart whose x axis labels each timestamp as a two-digit
 * hour. setData2 runs the shared ChartBase steps in order (range, label, zone axis), then plots
 * the first value of each point after a headroom point and replaces the chart's data.
 */
package selvolix.smartalytics.devicetopic;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.eval.model.DataPoint;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class LineChart2 extends ChartBase<BarChart> {

    SimpleDateFormat hourFormat;

    public LineChart2(String label, int rightMargin, int height) {
        super(label, height);
        // Built after super, so the zone bar already exists; the background colour passed is 0.
        chart = new BarChart(Session.getContext());
        chart.setLayoutParams(LayoutParamsFactory.layoutParams(-1, height));
        styleChart(chart, 0);
        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(AppTheme.getTextColor());
        xAxis.setLabelCount(5);
        // Hour of day in the device's default time zone, so a time of 14:30 gives 14.
        hourFormat = new SimpleDateFormat("HH");
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override public String getFormattedValue(float value, AxisBase axis) {
                return hourFormat.format(new Date((long)value));
            }
        });
    }

    @Override
    public void setData2(Collection<DataPoint> points, String label) {
        // Order matters: updateLabel, updateAxis and the padding point all read the extremes that
        // updateRange sets here.
        updateRange(points);
        updateLabel();
        updateAxis();

        // The bars come from a copy with the headroom point in front.
        BarDataSet set = new BarDataSet(toBarEntries(addPaddingPoint(points)), label);
        set.setBarBorderWidth(1.5f);
        set.setValueTypeface(AppTheme.getBoldTypeface());
        set.setColor(AppTheme.getActionColor());
        set.setBarBorderColor(AppTheme.getActionColor());
        set.setBarShadowColor(AppTheme.getActionColor());
        // A new local BarData, separate from the zone bar's barData field.
        BarData barData = new BarData(set);
        barData.setDrawValues(false);
        barData.setHighlightEnabled(false);

        chart.setData(barData);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(AppTheme.getTextColor());
        leftAxis.setLabelCount(7);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.invalidate(); // refresh
    }

    List<BarEntry> toBarEntries(Collection<DataPoint> model) {
        List<BarEntry> entries = new Vector<>();
        for (DataPoint dataPoint: model) {
            // Timestamps become float x values and only values[0] is used; unlike updateRange,
            // this needs every point to have a value.
            entries.add(new BarEntry(dataPoint.timestamp, (float)dataPoint.values[0]));
        }
        return entries;
    }
}
