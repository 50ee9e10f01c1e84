/*
 * Plots time-stamped data points as a line against dates. The constructor builds and sizes the
 * chart and makes the x axis print each value as a day/month date. setData2 runs the inherited
 * range and axis updates, turns the padded points into one smoothed, filled series and redraws.
 * toEntries is the step that maps points to chart entries.
 */
package selvolix.smartalytics.devicetopic;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app.Drawables;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.eval.model.DataPoint;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class DateLineChart extends ChartBase<LineChart> {

  /**
   * The x-axis formatter reads this on every label; pattern dd/MM turns 5 March into 05/03.
   */
  SimpleDateFormat dateFormat;

  public DateLineChart(int maxWidth, int height, String bgColor) {
    super(bgColor, height);

    chart = new LineChart(Session.getContext());
    chart.setLayoutParams(LayoutParamsFactory.layoutParams(new int[] {
        maxWidth, height
    }));
    styleChart((BarLineChartBase) chart, 0);
    XAxis xAxis = chart.getXAxis();
    xAxis.setTextColor(AppTheme.getTextColor());
    xAxis.setLabelCount(5);
    dateFormat = new SimpleDateFormat("dd/MM");
    // Axis values are the entries' x values, which the formatter takes as milliseconds since the
    // epoch.
    xAxis.setValueFormatter(new IAxisValueFormatter() {
      @Override
      public String getFormattedValue(float value, AxisBase axis) {
        return dateFormat.format(new Date((long) value));
      }
    });
  }

  @Override
  public void setData2(Collection<DataPoint> data, String label) {
    // The range and axis updates get the collection as passed in; only the entry list is built
    // from the padded collection.
    updateRange(data);
    updateAxis();
    List<Entry> entries = toEntries(addPaddingPoint(data));
    LineDataSet series = new LineDataSet(entries, label);
    series.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
    series.setCubicIntensity(0.18f);
    series.setDrawCircles(true);
    series.setLineWidth(1.5f);
    series.setValueTypeface(FontCache.getRegularTypeface());
    series.setColor(AppTheme.getActionColor());
    series.setCircleRadius(5f);
    series.setCircleHoleRadius(3.5f);
    series.setCircleColor(AppTheme.getActionColor());

    series.setDrawFilled(true);
    series.setFillDrawable(UiUtils.getDrawable2(Drawables.shp_vertical_gradient_blue));
    // The fill runs down to the left axis's current minimum rather than to y = 0, so it reaches
    // the bottom of the plot whatever that minimum is.
    series.setFillFormatter(new IFillFormatter() {
      @Override
      public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        return chart.getAxisLeft().getAxisMinimum();
      }
    });

    LineData lineData = new LineData(series);
    lineData.setDrawValues(false);
    lineData.setHighlightEnabled(false);
    chart.setData(lineData);
    YAxis leftAxis = chart.getAxisLeft();
    leftAxis.setTextColor(AppTheme.getTextColor());
    leftAxis.setLabelCount(7);
    chart.getDescription().setEnabled(false);
    chart.getLegend().setEnabled(false);
    chart.invalidate();
  }

  /**
   * Each point becomes an entry with x = timestamp and y = its first value only, and any further
   * values are dropped. For example, timestamp 1000 with values {3.5, 7} gives Entry(1000, 3.5).
   * Entries keep the collection's iteration order.
   */
  List<Entry> toEntries(Collection<DataPoint> data) {
    List<Entry> entries = new Vector<>();
    for (DataPoint point : data) {
      entries.add(new Entry(point.timestamp, (float) point.values[0]));
    }
    return entries;
  }

}
