/*
 * Plots a DataSeries as a polyline on a canvas. The constructor finds the min and max of both axes
 * from the series, applies the series' optional scale functions to the y extremes and stores the
 * axis ranges. updateBounds widens these for a single new value. draw maps each value pair to
 * pixels from the plot origin using range-based scale factors, drawing a segment from the previous
 * pixel, or a lone point for the first, in a color chosen per y value. It also records
 * pixel-to-value lookups and the first and last x pixels for callers. draw doesn't recompute the
 * ranges, so data added without updateBounds or refresh keeps the old scaling.
 */
package selvolix.smartalytics.ui.view.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.TreeMap;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.logging.Logger2;

/*
 * Draws a data series as a line chart, converting its values to pixels.
 */
public class LineChartRenderer<N extends Number> extends AbstractRenderer<DataSeries<N>> {

    protected Paint paint;
    /**
     * Extremes start at the opposite ends of the double range, so the first compared value
     * replaces them.
     */
    protected double minX = Double.MAX_VALUE;
    protected double maxX = -Double.MAX_VALUE;
    protected double minY = Double.MAX_VALUE;
    protected double maxY = -Double.MAX_VALUE;
    /**
     * Integer.MIN_VALUE marks that no point has been drawn yet.
     */
    protected int minPixelX = Integer.MIN_VALUE;
    protected int maxPixelX = Integer.MIN_VALUE;
    protected int originX;
    protected int originY;
    protected int plotWidth;
    protected int plotHeight;
    protected int leftPadding = 0;
    protected int rightPadding = 0;
    protected int topPadding = 40;
    protected int bottomPadding = 40;
    protected double xScaleFactor;
    protected double yScaleFactor;
    /**
     * Read only by the constructor, so changing it later doesn't affect the paint.
     */
    float strokeWidth = 5;
    // data values by pixel position
    TreeMap<Integer, N> yValueByPixel = new TreeMap<>();
    /**
     * Filled during draw only when the series is reversed; the y map only when it is highlighted.
     */
    TreeMap<Integer, N> xValueByPixel = new TreeMap<>();
    double xRange;
    double yRange;

    public LineChartRenderer(DataSeries dataSeries) {
        super(dataSeries);
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        // Bounds and ranges are ready before the first draw, which divides by them.
        refresh();
    }

    /**
     * Widens the extremes for one value and reports in the pair whether the x and y sides changed;
     * null skips that axis.
     */
    public Pair<Boolean, Boolean> updateBounds(Double x, Double y) {
        // update bounds and ranges, if necessary
        boolean xCh = false, yCh = false;
        if (x != null) {
            if (minX > x) {
                minX = x;
                xCh = true;
            }
            if (maxX < x) {
                maxX = x;
                xCh = true;
            }
        }
        // y
        if (y != null) {
            if (minY > y) {
                minY = y;
                yCh = true;
            } else {
                // y is also flagged when the minimum is under 5% of y, e.g. minY 2 and y 100 give
                // 0.02, which triggers applyScales even though no bound moved.
                if (minY / y < .05)
                    yCh = true;
            }
            if (maxY < y) {
                maxY = y;
                yCh = true;
            } else {
                if (maxY / y < .05)
                    yCh = true;
            }
        }
        // Runs the scale functions on the current y extremes again.
        if (yCh) {
            // re-apply the scale adjustments to the y bounds
            applyScales();
        }
        // The ranges are refreshed only when some side changed.
        if (xCh || yCh) {
            updateRanges();
        }
        return new Pair<>(xCh, yCh);
    }

    /**
     * Distance from minX times the factor, from originX; e.g. originX 10, minX 0, factor 2 and v 5
     * give 20.
     */
    public int toPixelX(double v) {
        return ObjectUtils.round(originX + Math.abs(v - minX) * xScaleFactor);
    }

    /**
     * Inverted because canvas y grows downward: v equal to minY lands on the bottom edge, originY
     * plus plotHeight.
     */
    public int toPixelY(double v) {
        return ObjectUtils.round(originY + plotHeight - Math.abs(v - minY) * yScaleFactor);
    }

    protected void updateRanges() {
        try {
            // Uses the current extremes; the logged factors are those from the last draw.
            xRange = Math.abs(maxX - minX);
            yRange = Math.abs(maxY - minY);
            Logger2.logObjects(">lnchrlr  scales x ", xScaleFactor, ", y ", yScaleFactor);
        } catch (Throwable t) {
        }
    }

    /*
     * Recomputes min and max values of both axes from the data.
     */
    public void computeBounds() {
        // If the x list is empty, minX and maxX keep their previous values.
        List<N> xValues = target.getXValues();
        if (!xValues.isEmpty()) {
            minX = xValues.get(0).doubleValue();
            maxX = xValues.get(0).doubleValue();
        }
        int size = xValues.size();
        for (int i = 1; i < size; i++) {
            double x = xValues.get(i).doubleValue();
            if (x > maxX) maxX = x;
            if (x < minX) minX = x;
        }
        List<N> yValues = target.getYValues();
        if (!yValues.isEmpty()) {
            minY = yValues.get(0).doubleValue();
            maxY = yValues.get(0).doubleValue();
            size = yValues.size();
            for (int i = 1; i < size; i++) {
                N v = yValues.get(i);
                if (v.doubleValue() > maxY) maxY = v.doubleValue();
                if (v.doubleValue() < minY) minY = v.doubleValue();
            }
            // Scale functions apply only when there is y data to bound.
            applyScales();
        }
    }

    /*
     * Last pixel to contain data;
     */
    public int getLastPixelX() {
        return maxPixelX;
    }

    /*
     * First pixel to contain data;
     */
    public int getMinPixelX() {
        return minPixelX;
    }

    public TreeMap<Integer, N> getXValueByPixel() {
        return xValueByPixel;
    }

    public TreeMap<Integer, N> getYValueByPixel() {
        return yValueByPixel;
    }

    void applyScales() {
        // The x scale function adjusts maxY and the y scale function adjusts minY; both work on
        // the y extremes.
        Function<Double, Double> xScale = target.getXScale();
        if (xScale != null) {
            Logger2.logObjects(">lnchrlr max adjust ", maxY, " -> ", xScale.apply(maxY));
            maxY = xScale.apply(maxY);
        }
        Function<Double, Double> yScale = target.getYScale();
        if (yScale != null) {
            Logger2.logObjects(">lnchrlr min adjust ", minY, " -> ", yScale.apply(minY));
            minY = yScale.apply(minY);
        }
    }


    /**
     * Bounds must come before ranges, because the ranges are derived from the bounds.
     */
    void refresh() {
        computeBounds();
        updateRanges();
    }

    @Override
    public void draw(Canvas canvas, @NonNull Rect canvasBounds) {
        List<N> xValues = target.getXValues();
        List<N> yValues = target.getYValues();
        // Nothing is drawn when either list is empty, and the pixel lookups and first and last
        // pixels stay as before.
        if (xValues == null || xValues.isEmpty()
                || yValues == null || yValues.isEmpty())
            return;
        Rect rectPx = getRelativeBounds() == null
                ? canvasBounds
                : getRelativeBounds().toPixelRect(canvasBounds);

        // draw within rectangle
        plotWidth = rectPx.width() - rightPadding;
        // Top and bottom padding reserve 40 px each by default.
        plotHeight = rectPx.height() - (topPadding + bottomPadding);
        originX = rectPx.left + leftPadding;
        originY = rectPx.top + topPadding;

        // Mismatched list lengths draw only the pairs both lists have.
        int size = Math.min(xValues.size(), yValues.size());

        // A zero range, such as a single x value, falls back to an integer fifth of the width;
        // e.g. width 500 gives 100 px per unit.
        xScaleFactor = xRange == 0
                ? plotWidth / 5
                : plotWidth / xRange;
        yScaleFactor = yRange == 0
                ? plotHeight / 5
                : plotHeight / yRange;
        boolean reversed = target.isReversed();
        boolean highlighted = target.isHighlighted();
        // The lookups are rebuilt on each draw, so they match the current layout.
        xValueByPixel.clear();
        yValueByPixel.clear();
        int xPx = 0, yPx = 0;
        Integer xPxLast = null, yPxLast = null;
        double yLast = 0;
        for (int i = 0; i < size; i++) {
            N xn = xValues.get(i);
            double xV = xn.doubleValue();
            N yn = yValues.get(i);
            double yV = yn.doubleValue();

            // x axis
            xPx = toPixelX(xV);
            // minPixelX isn't reset between draws, so it keeps the smallest x pixel seen over all
            // draws.
            if (minPixelX == Integer.MIN_VALUE || xPx < minPixelX)
                minPixelX = xPx;

            // y axis
            yPx = toPixelY(yV);
            // The color chosen for this point also colors the segment that ends at it.
            paint.setColor(target.colorFor(yV));
            if (xPxLast != null && yPxLast != null)
                canvas.drawLine(xPxLast, yPxLast, xPx, yPx, paint);
            else
                canvas.drawPoint(xPx, yPx, paint);
            // yLast starts at 0, so the first point is always recorded; after that, points with an
            // unchanged y are skipped. Equal pixel keys overwrite earlier entries.
            if (yLast == 0 || yV != yLast) {
                if (highlighted)
                    yValueByPixel.put(yPx, yn);
                if (reversed)
                    xValueByPixel.put(xPx, xn);
            }
            xPxLast = xPx;
            yPxLast = yPx;
            // Holds the x pixel of the last point in list order, which is the rightmost only when
            // x values ascend.
            maxPixelX = xPx;
            yLast = yV;
        }
    }
}
