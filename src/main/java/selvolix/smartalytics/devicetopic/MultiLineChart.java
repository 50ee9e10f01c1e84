/*
 * Draws one value range per point as a candlestick chart, with x labels giving day and month.
 * setData2 widens the shared extremes and fits the zone bar, then turns the first two values of
 * each point into one candle. Unlike LineChart2, it adds no headroom point and does not refresh
 * the label.
 */
package selvolix.smartalytics.devicetopic;

import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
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

public class MultiLineChart extends ChartBase<CandleStickChart> {

    SimpleDateFormat dateFormat;

    public MultiLineChart(String label, int maxWidth, int height) {
        super(label, height);
        chart = new CandleStickChart(Session.getContext());
        // The given maxWidth becomes the chart's width.
        chart.setLayoutParams(LayoutParamsFactory.layoutParams(maxWidth, height));
        styleChart(chart, 0);
        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(AppTheme.getTextColor());
        // Exactly 7 evenly spaced labels in day/month form, such as 05/03.
        xAxis.setLabelCount(7, true);
        dateFormat = new SimpleDateFormat("dd/MM");
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override public String getFormattedValue(float value, AxisBase axis) {
                return dateFormat.format(new Date((long)value));
            }
        });
    }

    @Override public void setData2(Collection<DataPoint> model, String name) {

        // updateAxis needs the extremes from updateRange, which reads only values[0], so values[1]
        // does not affect the zone bar.
        updateRange(model);
        updateAxis();

        CandleDataSet set;
        set = new CandleDataSet(toCandleEntries(model),  name);
        set.setDrawIcons(false);
        set.setDrawValues(false);

        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setShadowColor(0xffe20074);
        // Shadow width 7 in month view (period 3) and 15 otherwise; the shadow colour is fixed.
        set.setShadowWidth(period == 3 ? 7f : 15f);
        set.setBarSpace(0.2f);
        // A close below the open is filled red, a close above it is drawn hollow in the theme
        // colour, and an equal close uses the theme colour.
        set.setDecreasingColor(Color.RED);
        set.setDecreasingPaintStyle(Paint.Style.FILL);
        set.setIncreasingColor(AppTheme.getActionColor());
        set.setIncreasingPaintStyle(Paint.Style.STROKE);
        set.setNeutralColor(AppTheme.getActionColor());
        set.setShowCandleBar(true);

        CandleData barData = new CandleData(set);
        barData.setDrawValues(false);
        barData.setHighlightEnabled(false);
        chart.setData(barData);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(AppTheme.getTextColor());
        leftAxis.setLabelCount(7);
        chart.invalidate(); // refresh
    }

    List<CandleEntry> toCandleEntries(Collection<DataPoint> model) {
        List<CandleEntry> entries = new Vector<>();
        for (DataPoint metric: model) {
            // Shadow high and close take values[1], and shadow low and open take values[0], so
            // each point needs two values. {3, 7} gives open 3 and close 7, an increasing candle;
            // {7, 3} gives open 7 and close 3, a decreasing one.
            entries.add(new CandleEntry(
                metric.timestamp, (float)metric.values[1], (float)metric.values[0], (float)metric.values[0], (float)metric.values[1]));
        }
        return entries;
    }

}
