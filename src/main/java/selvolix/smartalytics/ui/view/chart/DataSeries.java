/*
 * Holds chart data as parallel x and y lists, plus presentation settings that renderers read: a
 * default color with an optional color mapper, label and tooltip formatters, axis scale functions,
 * a threshold and display flags. addPoint appends to both lists and then hands the new point to
 * every registered listener. Entry i of the x list pairs with entry i of the y list. The lists
 * stay aligned as long as points are added only through addPoint.
 */
package selvolix.smartalytics.ui.view.chart;

import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.convert.RangeLookupFunction;
import selvolix.smartalytics.core.function.Consumer;

import java.util.List;
import java.util.Vector;

public class DataSeries<N extends Number> {

    /**
     * Kept index-aligned with yValues; the list is exposed as-is through getXValues.
     */
    protected List<N> xValues;
    protected List<N> yValues;
    protected int defaultColor;
    /**
     * Maps a y value to a color; when null, colorFor returns defaultColor.
     */
    protected RangeLookupFunction<Double, Integer> colorMapper;
    protected Function<N, String> labelFormatter;
    protected Function<N, String> tooltipFormatter;
    protected List<Consumer<Pair<N, N>>> listeners;
    protected String title;
    protected Function<Double, Double> xScale;
    protected Function<Double, Double> yScale;
    protected double threshold;
    protected boolean reversed;
    protected boolean highlighted;
    protected N[] fixedValues;
    protected N[] altValues;

    public DataSeries() {
        // Starts with empty Vectors, so points can be appended right away.
        this(new Vector<>(), new Vector<>());
    }

    public DataSeries(Vector<N> xValues, Vector<N> yValues) {
        this.xValues = xValues;
        this.yValues = yValues;
        // Read once from the theme at construction; a later theme change doesn't update an
        // existing series.
        defaultColor = AppTheme.getActionColor();
        // Listeners are kept in registration order and may be registered twice.
        listeners = new Vector<>();
    }

    public void addListener(Consumer<Pair<N, N>> listener) {
        listeners.add(listener);
    }

    public void removeListener(Consumer<Pair<N, N>> listener) {
        listeners.remove(listener);
    }

    /**
     * Both values are stored before any listener runs, so a listener that reads the lists already
     * sees the new point.
     */
    public void addPoint(N x, N y) {
        xValues.add(x);
        yValues.add(y);
        // all listeners receive the same point instance
        Pair<N, N> point = new Pair<>(x, y);
        // Listeners run synchronously on the caller's thread, in registration order.
        for (Consumer<Pair<N, N>> listener : listeners) {
            listener.accept(point);
        }
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setColorMapper(RangeLookupFunction<Double, Integer> colorMapper) {
        this.colorMapper = colorMapper;
    }

    /**
     * Without a mapper the result is always defaultColor; with one, the mapper's result is taken
     * through ObjectUtils.callOrDefault with defaultColor as the fallback.
     */
    public int colorFor(double value) {
        return colorMapper == null
                ? defaultColor
                : ObjectUtils.callOrDefault(() -> colorMapper.apply(Double.valueOf(value)), defaultColor);
    }

    public Function<N, String> getLabelFormatter() {
        return labelFormatter;
    }

    public void setLabelFormatter(Function<N, String> labelFormatter) {
        this.labelFormatter = labelFormatter;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public Function<Double, Double> getXScale() {
        return xScale;
    }

    public void setXScale(Function<Double, Double> xScale) {
        this.xScale = xScale;
    }

    public Function<Double, Double> getYScale() {
        return yScale;
    }

    public void setYScale(Function<Double, Double> yScale) {
        this.yScale = yScale;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public double getThreshold() {
        return threshold;
    }

    public boolean isReversed() {
        return reversed;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Stores the varargs array as passed, so a caller-supplied array stays shared.
     */
    public void setFixedValues(N... fixedValues) {
        this.fixedValues = fixedValues;
    }

    public N[] getFixedValues() {
        return fixedValues;
    }

    public N[] getAltValues() {
        return altValues;
    }

    public void setTooltipFormatter(Function<N, String> tooltipFormatter) {
        this.tooltipFormatter = tooltipFormatter;
    }

    public Function<N, String> getTooltipFormatter() {
        return tooltipFormatter;
    }

    /**
     * Returns the live list; adding to it directly bypasses the listeners and can unbalance the x
     * and y lists.
     */
    public List<N> getXValues() {
        return xValues;
    }

    public List<N> getYValues() {
        return yValues;
    }

}
