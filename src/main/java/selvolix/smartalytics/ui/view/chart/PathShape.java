/*
 * Draws a path inside a rectangle given in relative units, turning it into pixels against the
 * parent rect on each draw. The path shape comes from a pluggable function (circle, rectangle,
 * line, triangle, rounded rectangle) or, when none is set, a horizontal line through the vertical
 * middle. Paint is either produced per draw by a provider or reused with a stroke width scaled to
 * the pixel height. After drawing, nested renderers are drawn inside the pixel bounds of the path
 * that was just drawn.
 */
package selvolix.smartalytics.ui.view.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import androidx.annotation.NonNull;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.convert.Function;

import java.util.ArrayList;
import java.util.List;

public class PathShape<C> extends ValueRenderer<C> {

    protected Function<Rect, Path> pathProvider;
    protected Function<Rect, Paint> paintProvider;

    protected Paint paint;
    protected float strokeScale; // strokeWidth relative to the rect height, used only where paintProvider is null
    protected List<AbstractRenderer> annotations;

    /**
     * With no path provider, draw falls back to centerLinePath.
     */
    public PathShape() {
        this(null);
    }

    public PathShape(Function<Rect, Path> pathProvider) {
        super(null);
        // Defaults to a stroked, anti-aliased paint with round caps, which suits the line
        // fallback.
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);

        annotations = new ArrayList<>();

        this.pathProvider = pathProvider;
    }

    @Override
    public void draw(Canvas canvas, @NonNull Rect pixelRect) {
        Rect rect = relativeBounds.toPixelRect(pixelRect);
        updatePaint(rect);

        Path path = null;

        if (pathProvider != null)
            path = pathProvider.apply(rect);
        else
            path = centerLinePath(rect);

        if (path != null) {
            canvas.drawPath(path, paint);

            if (!annotations.isEmpty()) {
                RectF pathBounds = new RectF();
                // The nested renderers get the exact bounds of the drawn path, which can be
                // smaller than rect, as with a circle inside a wide rect.
                path.computeBounds(pathBounds, true);
                Rect bounds = UiUtils.toRect(pathBounds);

                for (AbstractRenderer annotation : annotations) {
                    // Skips itself if it was added to its own list, which would otherwise recurse
                    // without end.
                    if (this.equals(annotation))
                        continue;
                    annotation.draw(canvas, bounds);
                }
            }
        }
    }

    /**
     * A paint provider replaces the paint object on each draw; otherwise the stroke width follows
     * the height, e.g. a height of 20 px with strokeScale 0.5 gives a 10 px stroke.
     */
    protected void updatePaint(final Rect rect) {
        if (paintProvider != null)
            paint = paintProvider.apply(rect);
        else {
            float strokeWidth = rect.height() * strokeScale;
            paint.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * Draws through the vertical middle of rect, shortened on each side by the left and right of
     * getBounds().
     */
    protected Path centerLinePath(Rect rect) {
        Rect padding = getBounds();
        Path path = new Path();
        int lineWidth = rect.height() / 2;
        path.moveTo(rect.left + padding.left, rect.top + lineWidth);
        path.lineTo(rect.right - padding.right, rect.top + lineWidth);

        return path;
    }

    public List<AbstractRenderer> getAnnotations() {
        return annotations;
    }

    public void setPathProvider(Function<Rect, Path> pathProvider) {
        this.pathProvider = pathProvider;
    }

    public void setPaintProvider(Function<Rect, Paint> paintProvider) {
        this.paintProvider = paintProvider;
    }

    public void setStrokeScale(float strokeScale) {
        this.strokeScale = strokeScale;
    }

    public float getStrokeScale() {
        return strokeScale;
    }

    public Paint getPaint() {
        return paint;
    }

    public static Path halfRoundedPath(Rect rect) {
        // A corner radius of half the height gives fully rounded ends: a 30 px tall rect gets a
        // radius of 15.
        return roundedRectByHeight(rect, 2f);
    }

    /**
     * Centers the largest circle that fits. Example: a 100x40 rect gives radius 20, cx offset 30,
     * cy offset 0, so the center is at (left+50, top+20).
     */
    public static Path circlePath(Rect rect) {
        Path circlePath = new Path();

        int w = rect.width();
        int h = rect.height();

        int radius = Math.min(w / 2, h / 2);
        int cx = (w - 2 * radius) / 2;
        int cy = (h - 2 * radius) / 2;

        circlePath.addCircle(rect.left + radius + cx, rect.top + radius + cy, radius, Path.Direction.CW);
        return circlePath;
    }

    public static Path rectPath(Rect rect) {
        Path rectPath = new Path();
        rectPath.moveTo(rect.left, rect.top);
        rectPath.addRect(UiUtils.toRectF(rect), Path.Direction.CW);

        return rectPath;
    }

    /**
     * Draw a simple line from left to right along the top of the given {@code rect}
     */
    public static Path linePath(Rect rect) {
        Path line = new Path();
        float y = rect.top;
        line.moveTo(rect.left, y);
        line.lineTo(rect.right, y);

        return line;
    }

    /**
     * Builds a triangle whose base is the top edge of the given rect and whose tip points down.
     * Does not fill the side parts, so effectively that part will be transparent.
     */
    public static Path trianglePath(@NonNull Rect rect) {
        Path path = new Path();
        int centerx = rect.left + rect.width() / 2;
        // The tip depth is the height times sqrt(3)/2, e.g. a height of 20 gives floor(17.32)=17
        // px below the top edge.
        int bottom = rect.top + (int) Math.floor(rect.height() * Math.sqrt(3) / 2f);

        path.moveTo(rect.left, rect.top);
        path.lineTo(rect.right, rect.top);
        path.lineTo(centerx, bottom);
        path.lineTo(rect.left, rect.top);

        return path;
    }

    public static Path roundedRectByHeight(Rect rect, float heightDivisor) {
        Path roundedPath = new Path();
        roundedPath.moveTo(rect.left, rect.top);

        int round = ObjectUtils.round(rect.height() / heightDivisor);

        // The float addRoundRect overload needs API 21, so older devices get square corners.
        if (Build.VERSION.SDK_INT >= 21)
            roundedPath.addRoundRect(rect.left, rect.top, rect.right,rect.bottom, round,round, Path.Direction.CW);
        else
            roundedPath.addRect(rect.left, rect.top, rect.right, rect.bottom, Path.Direction.CW);

        return roundedPath;
    }

    public static Path roundedRectByWidth(Rect rect, float widthDivisor) {
        Path roundedPath = new Path();
        roundedPath.moveTo(rect.left, rect.top);

        // Same as roundedRectByHeight but the corner radius is the width divided by widthDivisor.
        int round = ObjectUtils.round(rect.width() / widthDivisor);

        if (Build.VERSION.SDK_INT >= 21)
            roundedPath.addRoundRect(rect.left, rect.top, rect.right,rect.bottom, round,round, Path.Direction.CW);
        else
            roundedPath.addRect(rect.left, rect.top, rect.right, rect.bottom, Path.Direction.CW);

        return roundedPath;
    }

    /**
     * Computes the same path as roundedRectByHeight.
     */
    public static Path roundedRectPath(Rect rect, float heightDivisor) {
        Path roundedPath = new Path();
        roundedPath.moveTo(rect.left, rect.top);

        int round = ObjectUtils.round(rect.height() / heightDivisor);

        if (Build.VERSION.SDK_INT >= 21)
            roundedPath.addRoundRect(rect.left, rect.top, rect.right,rect.bottom, round,round, Path.Direction.CW);
        else
            roundedPath.addRect(rect.left, rect.top, rect.right, rect.bottom, Path.Direction.CW);

        return roundedPath;
    }
}
