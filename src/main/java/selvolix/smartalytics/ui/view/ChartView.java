/*
 * Draws a line chart of one data series with its axes, a caption marker under the X axis, and
 * value labels with grid lines along both axes. setData builds the renderer and axis layers and
 * widens the value bounds from the series' fixed and alt values. accept widens them further for
 * each point and clears the label cache of any axis whose bounds moved. Labels are built lazily in
 * onDraw from pixel-to-value maps cached in xValues and yValues, and are kept in their own lists
 * that onDraw draws itself, not in the layer list. accept uses chartLayer without a null check, so
 * setData must run first; onDraw skips everything after the superclass draw until then.
 */
package selvolix.smartalytics.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;

import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.ui.view.chart.AbstractRenderer;
import selvolix.smartalytics.ui.view.chart.DataSeries;
import selvolix.smartalytics.ui.view.chart.LineChartRenderer;
import selvolix.smartalytics.ui.view.chart.PathShape;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeMap;

/**
 * Line chart view which draws the axes and the axis labels around a {@link LineChartRenderer}.
 *
 * Y labels are placed at the pixel positions of the series' alt values and of
 * {@link LineChartRenderer#getYValueByPixel()}.
 *
 * X labels are placed at the pixel positions of the series' fixed values (see {@link DataSeries#getFixedValues()})
 * when these are set, else at the positions given by {@link LineChartRenderer#getXValueByPixel()}.
 */
public class ChartView<N extends Number> extends CompositeView implements Consumer<Pair<N,N>> {

    /**
     * Renderer of the series; null until setData, and replaced on each setData call.
     */
    protected LineChartRenderer<N> chartLayer;
    protected PathShape<?> yAxisLayer;
    protected PathShape<?> xAxisLayer;
    protected TextMarker xLabelLayer;

    /**
     * Label markers created during onDraw. They are not in the layer list, so drawLabelLines draws
     * them along with their grid lines, and each list is cleared whenever the matching value cache
     * is dropped.
     */
    protected List<AbstractRenderer> xLabelLayers;
    protected List<AbstractRenderer> yLabelLayers;

    /**
     * Limit for the number of labels added on X-axis.
     */
    protected int xLabelCount = 12;

    /**
     * Limit for the number of labels added on Y-axis.
     */
    protected int yLabelCount = 16;

    /** Cached label values by pixel position. */
    protected TreeMap<Integer, N> yValues;
    /**
     * Same role as yValues for the X axis; a null map means the labels are rebuilt on the next
     * draw.
     */
    protected TreeMap<Integer, N> xValues;
    /**
     * Stroke paint in the theme's text colour, shared by both axis layers and the grid line drawn
     * through each label.
     */
    protected Paint linePaint;

    /**
     * Layout fractions of the drawing rectangle: the chart spans leftMargin to 1 - rightMargin
     * across and 0 to xAxisTop down, and the band below xAxisBottom holds the X labels and
     * caption. xAxisBottom is computed once here as 0.9 + 0.01 = 0.91 and is not recomputed when
     * createXAxis changes xAxisTop.
     */
    float leftMargin = 0.1f;
    float xAxisTop = 0.9f;
    float xAxisBottom = xAxisTop + 0.01f;
    float rightMargin = 0.05f;

    /**
     * Index at which the axis layers are inserted into the layer list.
     */
    protected int layerInsertIndex = 0;

    public ChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        linePaint = new Paint();
        linePaint.setColor(AppTheme.getTextColor());
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);

        Paint labelLinePaint = new Paint(linePaint);

        xLabelLayers = new LinkedList<>();
        yLabelLayers = new LinkedList<>();
    }

    /**
     * Fills the gap above startN with labels spaced by the series threshold: round(diff /
     * threshold) - 1 values are tried, at startN + threshold, startN + 2 * threshold and so on.
     * For diff 10 and threshold 2.5, round(4) - 1 = 3 candidates at startN + 2.5, + 5 and + 7.5. A
     * threshold of zero or less, or a gap holding no full step, adds nothing.
     */
    void addExtraYLabels(double diff, N startN, int startY, int separation) {
        double threshold = chartLayer.getTarget().getThreshold();

        if (threshold <= 0) {
            return;
        }
        int extraLabelsCount = ObjectUtils.round(diff / threshold) - 1;

        if (extraLabelsCount <= 0) {
            return;
        }
        Number newN;
        int currentY = startY;

        // A candidate is skipped when its pixel row is within separation of the last placed label
        // (startY at first), so crowded steps are dropped without shifting the later ones.
        for (int i = 0; i < extraLabelsCount; i++) {
            double nv = startN.doubleValue() + (i + 1) * threshold;

            int y = chartLayer.toPixelY(nv);
            int yDiff = Math.abs(y - currentY);

            if (yDiff < separation) {
                continue;
            }
            // The value is rebuilt as startN's own boxed type so the unchecked cast to N holds.
            // Integral types are rounded with ObjectUtils.round, and any other type, Float
            // included, gets no label.
            if (startN instanceof Double) {
                newN = nv;
            }
            else if (startN instanceof Integer) {
                newN = ObjectUtils.round(nv);
            }
            else if (startN instanceof Long) {
                newN = (long)ObjectUtils.round(nv);
            }
            else if (startN instanceof Short) {
                newN = (short)ObjectUtils.round(nv);
            }
            else if (startN instanceof Byte) {
                newN = (byte)ObjectUtils.round(nv);
            }
            else {
                continue;
            }
            Logger2.logObjects(">chrtvw extra y label", newN, " -> ", y);
            createYLabel(formatYValue((N) newN), y);
            currentY = y;
        }
    }

    /**
     * With the default margins the chart covers 0.1 to 0.95 across and 0 to 0.9 down of the
     * drawing rectangle.
     */
    protected void updateChartBounds() {
        chartLayer.setRelativeBounds(new RelativeRect(leftMargin, 0, 1.0f - rightMargin, xAxisTop));
        invalidate();
    }

    public LineChartRenderer<N> getChartLayer() {
        return chartLayer;
    }

    public PathShape<?> getOxLayer() {
        return xAxisLayer;
    }

    public PathShape<?> getOyLayer() {
        return yAxisLayer;
    }

    /**
     * Height fraction of the band below the X axis, 1 - 0.91 = 0.09 with the defaults; X labels
     * take its upper half.
     */
    float getSubOxHeight() {
        return 1.0f - xAxisBottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass sets drawingRect and draws the axis and chart layers, so it must run
        // before anything here reads drawingRect; labels and grid lines then go on top.
        super.onDraw(canvas);

        if (chartLayer == null) {
            return;
        }
        // Chart area in pixels; grid lines run between its edges.
        Rect r = chartLayer.getRelativeBounds().toPixelRect(drawingRect);

        try {
            // Labels are built only while the cache is null and are reused on every later draw
            // until accept or setData clears it. yValues is assigned before the labels are made,
            // so if building throws part-way the missing labels stay missing until the cache is
            // next cleared.
            if (yValues ==  null) {
                this.yValues = buildYValues();
                // Renderer-supplied positions overwrite alt values that map to the same pixel row.
                yValues.putAll(chartLayer.getYValueByPixel());

                NavigableSet<Integer> yKeys = yValues.navigableKeySet();
                Iterator<Integer> iter = yKeys.iterator();

                // Minimum pixel gap between Y labels, one sixteenth of the drawing height: 37 for
                // a height of 600.
                int labelSeparation = drawingRect.height() / 16;
                // The smallest and largest pixel keys are always labelled; an empty map makes
                // first() throw, which the catch below logs, leaving no Y labels.
                int height1 = yKeys.first();
                int height2 = yKeys.last();
                N yv1 = yValues.get(height1), yv2 = yValues.get(height2);

                Logger2.logObjects(">chrvw draw extr ", yv2, "/", height2, " ,, ", yv1, " / ", height1);
                createYLabel(formatYValue(yv1), height1);
                createYLabel(formatYValue(yv2), height2);
                int count = 0;
                int ly = height1;
                N lyv = yv1;

                // With only the two end keys, the gap between them is filled with threshold-spaced
                // labels starting from the value at the larger pixel key.
                if (yKeys.size() == 2) {
                    addExtraYLabels(Math.abs(yv1.doubleValue() - yv2.doubleValue()), yv2, height2, labelSeparation);
                }
                // labels only where far enough from the previous label and from the last key
                while (iter.hasNext() && count <= yLabelCount) {
                    int ny = iter.next();
                    N nyv = yValues.get(ny);
                    // The first key equals ly, so its distance is 0 and it is not labelled a
                    // second time. count ends the loop after yLabelCount + 1 labels, 17 with the
                    // default.
                    int diff1 = Math.abs(ny - ly);
                    int diff2 = Math.abs(ny - height2);

                    if (diff1 > labelSeparation && diff2 > labelSeparation) {
                        Logger2.logObjects(">chrtvw adding y label", nyv, " @ ", ny, " d1 ", diff1, " d2 ", diff2);
                        createYLabel(formatYValue(yValues.get(ny)), ny);

                        if (lyv != null) {
                            double ydiff = Math.abs(nyv.doubleValue() - lyv.doubleValue());
                            // Threshold-spaced labels are also tried upward from each newly placed
                            // label.
                            addExtraYLabels(ydiff, nyv, ny, labelSeparation);
                        }
                        count++;
                        lyv = nyv;
                        ly = ny;
                    }
                }
            }
        }
        catch (Throwable t) {
            Logger2.logObjects(">chrtvw drawY threw ", t);
        }
        try {
            // Fixed values, when present, decide the X label positions; otherwise the renderer's
            // own pixel-to-value map serves as the cache.
            if (xValues ==  null) {
                if (chartLayer.getTarget().getFixedValues() == null) {
                    xValues = chartLayer.getXValueByPixel();
                }
                else {
                    xValues = buildXValues();
                }
                NavigableSet<Integer> xKeys = xValues.navigableKeySet();
                List<N> valueLabels = chartLayer.getTarget().getXValues();
                int minX = chartLayer.getMinPixelX();
                // lastX is the larger of the renderer's last pixel and the largest key; an empty
                // key set makes Collections.max throw, which the catch below logs.
                int lastX = Math.max(chartLayer.getLastPixelX(), Collections.max(xKeys));

                Logger2.logObjects(">chrtvw xlim", minX," .. ", lastX);

                int count = valueLabels.size();
                Iterator<Integer> i = xKeys.iterator();
                int nx = minX;
                // X labels need one fourteenth of the drawing width between them: 51 pixels for a
                // width of 720.
                int labelSeparation = drawingRect.width() / 14;
                int gap = 0;

                // A key is labelled when it lies exactly on the previous label (minX on the first
                // pass), exactly on lastX, or more than labelSeparation from both. gap ends the
                // loop after xLabelCount + 1 labels.
                while (i.hasNext() && gap <= xLabelCount) {
                    int nnx = i.next();

                    int diff1 = Math.abs(nnx - nx);
                    int diff2 = Math.abs(nnx - lastX);
                    if (nnx == nx || nnx == lastX || (diff1 > labelSeparation && diff2 > labelSeparation)) {
                        Logger2.logObjects(">chrtvw adding x label @ ", nnx, " d1 ", diff1, " d2 ", diff2);

                        int flag = 17;

                        // A key on the previous label's position gets a different gravity value
                        // from the others.
                        if (nnx == nx) {
                            flag = 5;
                        }
                        createXLabel(formatXValue(xValues.get(nnx)), nnx, 0x10 | flag, true);
                        gap++;
                        nx = nnx;
                    }
                    else {
                        Logger2.logObjects(">chrtvw skipping x label @ ", nnx, " d1 ", diff1, " d2 ", diff2);
                    }
                }
            }
        }
        catch (Throwable t) {
            Logger2.logObjects(">chrtvw drawX threw ", t);
        }
        // X labels and their lines are drawn before the Y ones, so Y labels paint over them where
        // they meet.
        drawLabelLines(xLabelLayers, canvas, r);
        drawLabelLines(yLabelLayers, canvas, r);
    }

    /**
     * Maps the pixel position on Y-axis of each alt value of the series to that value.
     */
    TreeMap<Integer, N> buildYValues() {
        // Alt values landing on the same pixel row keep only the last one; a null alt array gives
        // an empty map.
        TreeMap<Integer, N> values = new TreeMap<>();

        if (chartLayer.getTarget().getAltValues() != null) {
            for (N v : chartLayer.getTarget().getAltValues()) {
                int pix = chartLayer.toPixelY(v.doubleValue());

                values.put(pix, v);
            }
        }
        return values;
    }

    /**
     * A tooltip formatter on the series takes precedence. Otherwise a whole Double or Float prints
     * without decimals (3.0 gives "3"), and other fractions use three fixed decimals with trailing
     * zeros stripped. Every other Number type prints its longValue, which truncates.
     */
    String formatYValue(N number) {
        Function<N, String> converter = chartLayer.getTarget().getTooltipFormatter();

        if (converter != null) {
            return converter.apply(number);
        }
        if (number instanceof Double || number instanceof Float) {
            double d = number.doubleValue();
            double floor = Math.floor(d);

            if (d == floor) {
                return String.valueOf((long)floor);
            }
            return Formats.stripTrailingZeros(Formats.formatDoubleFixed(d, 3));
        }
        long l = number.longValue();

        String s = String.valueOf(l);
        return s;
    }

    public PathShape createYAxis(@Nullable Float left) {
        // Sets the left margin when given and creates the Y axis layer once, inserting it at
        // layerInsertIndex so it is drawn before the chart layer that setData appends. The axis is
        // a strip 0.01 wide from leftMargin over the full height, stroked along its left edge by
        // createAxisPath. The chart itself moves to the new margin only when updateChartBounds
        // runs, as setData does.
        if (left != null) {
            leftMargin = left;
        }
        if (yAxisLayer == null) {
            yAxisLayer = new PathShape<>();
            yAxisLayer.setLabel("Yaxis");
            layers.add(layerInsertIndex, yAxisLayer);
        }
        yAxisLayer.setRelativeBounds(new RelativeRect(leftMargin, 0, leftMargin + 0.01f, 1f));
        yAxisLayer.setPaintProvider(this::getLinePaint);
        yAxisLayer.setPathProvider(this::createAxisPath);
        yAxisLayer.setStrokeScale(1.5f);
        return yAxisLayer;
    }

    void drawLabelLines(List<AbstractRenderer> labelLayers, Canvas canvas, Rect contourRect) {
        // Each label is drawn in the full drawing rectangle, then a grid line crosses the chart
        // area at its labelY row and/or labelX column. A missing or unreadable property yields
        // null and no line.
        if (!labelLayers.isEmpty()) {
            for (AbstractRenderer l : labelLayers) {
                l.draw(canvas, drawingRect);
                Integer y = (Integer) ObjectUtils.callOrDefaultLogged(()-> (Integer) l.getProperty("labelY"), null);

                if (y != null) {
                    canvas.drawLine(contourRect.left, y.intValue(), contourRect.right, y, linePaint);
                }
                y = (Integer) ObjectUtils.callOrDefaultLogged(()-> (Integer) l.getProperty("labelX"), null);

                if (y != null) {
                    canvas.drawLine(y, contourRect.top, y, contourRect.bottom, linePaint);
                }
            }
        }
    }

    public Path createAxisPath(Rect b) {
        // Vertical line along the left edge of the given bounds, top to bottom.
        Path p = new Path();
        float left = b.left;
        p.moveTo(left, b.top);
        p.lineTo(left, b.bottom);
        return p;
    }

    String formatXValue(N number) {
        // Same rules as formatYValue, but the series' label formatter takes precedence.
        Function<N, String> converter = chartLayer.getTarget().getLabelFormatter();

        if (converter != null) {
            return converter.apply(number);
        }
        if (number instanceof Double || number instanceof Float) {
            double d = number.doubleValue();
            double floor = Math.floor(d);

            if (d == floor) {
                return String.valueOf((long)floor);
            }
            return Formats.stripTrailingZeros(Formats.formatDoubleFixed(d, 3));
        }
        long l = number.longValue();

        String s = String.valueOf(l);
        return s;
    }

    TreeMap<Integer, N> buildXValues() {
        // Maps each fixed value to its pixel column; values on the same column keep the last one.
        TreeMap<Integer, N> values = new TreeMap<>();
        N[] estimatedValues = chartLayer.getTarget().getFixedValues();

        if (estimatedValues != null) {
            for (Number v : estimatedValues) {
                int pix = chartLayer.toPixelX(v.doubleValue());

                values.put(pix, (N)v);
            }
        }
        return values;
    }

    TextMarker createYLabel(String text, int y) {
        // The label is a box 0.04 high centred on y / height and right-aligned between 0.01 and
        // leftMargin - 0.01. For y 300 and height 600 it spans 0.48 to 0.52. labelY lets
        // drawLabelLines draw the matching grid line.
        TextMarker xl = new TextMarker(text, true);
        xl.getPaint().setColor(AppTheme.getTextColor());
        xl.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        float startY = (y * 1f) / drawingRect.height();

        xl.setRelativeBounds(new RelativeRect(0.01f, startY - 0.02f, leftMargin - 0.01f, startY + 0.02f));
        xl.setProperty("labelY", y);
        yLabelLayers.add(xl);
        return xl;
    }

    TextMarker createXLabel(String text, int x, int flags, boolean lineLabel) {
        // The label is 0.06 wide centred on x / width. A centre at or past 1 - rightMargin is
        // pulled back to that limit minus 0.03 (0.92 by default). It hangs from xAxisBottom to the
        // middle of the band below, about 0.91 to 0.945 by default. Only with lineLabel does it
        // record labelX for a grid line.
        TextMarker xl = new TextMarker(text, true);
        xl.getPaint().setColor(AppTheme.getTextColor());
        xl.setLabel("xg_"+text+" / "+x);

        xl.setGravity(flags);

        float max = 1.0f - rightMargin;
        float startX = (x * 1f) / drawingRect.width();

        if (startX >= max) {
            startX = max - 0.03f;
        }
        float endY = xAxisBottom + (getSubOxHeight() / 2f) - 0.01f;
        xl.setRelativeBounds(new RelativeRect(startX - 0.03f, xAxisBottom, startX + 0.03f, endY));

        if (lineLabel) {
            xl.setProperty("labelX", x);
        }
        xLabelLayers.add(xl);
        return xl;
    }

    /**
     * Replaces the drawn series, recreating the axes and dropping the cached labels.
     *
     * @param series the data series to draw
     */
    public void setData(DataSeries<N> series) {
        // Cached labels belong to the old bounds, so they are dropped first; the axes are created
        // on the first call and only repositioned later.
        resetCache();
        createXAxis(null);
        createYAxis(null);

        // The previous renderer is unhooked from its series and removed, so a single chart layer
        // is drawn.
        if (chartLayer != null) {
            chartLayer.getTarget().removeListener(this);
            layers.remove(chartLayer);
        }
        chartLayer = new LineChartRenderer<>(series);
        N[] fixed = series.getFixedValues();

        // Only the first and last fixed values widen the X bounds, not those between; any
        // exception here is swallowed and leaves the bounds as they were.
        if (fixed != null && fixed.length > 0) {
            try {
                Number xv1 = fixed[0];
                Number xv2 = fixed[fixed.length - 1];

                chartLayer.updateBounds(xv1.doubleValue(), null);
                chartLayer.updateBounds(xv2.doubleValue(), null);
            }
            catch (Throwable t) {
            }
        }
        N[] alt = series.getAltValues();

        // Y bounds are widened by the smallest and largest alt value, each passed through the
        // series' Y scale when one is set. For example, alt values 4, 9, 1 give 1 and 9.
        if (alt != null && alt.length > 0) {
            try {
                N min = alt[0];
                N max = alt[0];

                for (int i = 1; i < alt.length; i++) {
                    double v = alt[i].doubleValue();

                    if (min.doubleValue() > v) {
                        min = alt[i];
                    }
                    if (max.doubleValue() < v) {
                        max = alt[i];
                    }
                }
                Function<Double, Double> f = series.getYScale();
                Number yv1 = f == null ? min.doubleValue() : f.apply(min.doubleValue());

                chartLayer.updateBounds(null, yv1.doubleValue());

                Function<Double, Double> maxScale = series.getYScale();
                Number yv2 = maxScale == null ? max.doubleValue() : maxScale.apply(max.doubleValue());

                chartLayer.updateBounds(null, yv2.doubleValue());
            }
            catch (Throwable t) {
            }
        }
        // Appended last, the renderer is drawn above the axis layers.
        layers.add(chartLayer);
        updateChartBounds();
    }

    public PathShape createXAxis(@Nullable Float top) {
        // Sets xAxisTop when given. The axis layer and a caption marker with initial text Min are
        // created once, with the caption inserted right after the axis at layerInsertIndex + 1.
        // The axis spans leftMargin to 1 - rightMargin between xAxisTop and xAxisBottom. The
        // caption's box is set only at creation, so later calls do not move it.
        if (top != null) {
            xAxisTop = top;
        }
        if (xAxisLayer == null) {
            xAxisLayer = new PathShape<>();
            xAxisLayer.setLabel("Xaxis");
            xAxisLayer.setPaintProvider(this::getLinePaint);
            xAxisLayer.setPathProvider(PathShape::linePath);
            layers.add(layerInsertIndex, xAxisLayer);
        }
        RelativeRect r = new RelativeRect(leftMargin, xAxisTop, 1.0f - rightMargin, xAxisBottom);
        xAxisLayer.setRelativeBounds(r);

        if (xLabelLayer == null) {
            xLabelLayer = new TextMarker("Min", true);
            xLabelLayer.setLabel("XLabel");
            xLabelLayer.setHeightFlag((byte) 31);
            xLabelLayer.setRelativeBounds(new RelativeRect(0.4f, r.bottom + (getSubOxHeight() / 2f), 0.6f, 1.0f));
            xLabelLayer.getPaint().setColor(AppTheme.getTextColor());
            layers.add(layerInsertIndex + 1, xLabelLayer);
        }
        return xAxisLayer;
    }

    public Paint getLinePaint(Rect r) {
        // Matches the paint-provider shape and ignores the bounds, so both axes share linePaint.
        return linePaint;
    }

    /**
     * Extends the chart bounds with the given point and drops the cached labels of each axis whose bounds changed.
     */
    @Override
    public void accept(Pair<N ,N> p) {
        // updateBounds reports for each axis whether its bounds changed, and only those axes lose
        // their cached values and labels. The redraw is posted with postInvalidate, which may be
        // called from any thread.
        Pair<Boolean, Boolean> dims = chartLayer.updateBounds(p.first.doubleValue(), p.second.doubleValue());

        if (dims.first) {
            xValues = null;
            xLabelLayers.clear();
        }
        if (dims.second) {
            yValues = null;
            yLabelLayers.clear();
        }
        postInvalidate();
    }

    void resetCache() {
        // Drops both caches and all labels so the next onDraw rebuilds them.
        yValues = null;
        xValues = null;
        xLabelLayers.clear();
        yLabelLayers.clear();
    }
}
