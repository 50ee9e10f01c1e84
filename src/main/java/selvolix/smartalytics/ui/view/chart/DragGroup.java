/*
 * Holds a set of chart renderers that are dragged as one unit inside a limiting rectangle.
 * addAnnotation registers each renderer with the adjuster that will move it, and can widen the
 * shared bounds to enclose it. drag then moves those bounds so that their center follows the
 * pointer on the allowed axes, clamped to the limits. The delta actually applied is passed to
 * every registered adjuster. drag does nothing until at least one renderer has contributed bounds,
 * and limits are read without a null check, so setLimits should come before any drag that moves.
 */
package selvolix.smartalytics.ui.view.chart;

import android.graphics.PointF;

import androidx.annotation.Nullable;

import selvolix.smartalytics.ui.view.SliderView;

import java.util.HashMap;
import java.util.Map;

public class DragGroup<T> extends Layer<T> {

    /**
     * Maps each renderer to the adjuster that drag calls with the applied delta; filled only by
     * addAnnotation.
     */
    protected Map<AbstractRenderer, RelativeRect.Adjuster> anchorMap = new HashMap<>();
    /**
     * Union of the relative bounds of the renderers added with relevantBounds set; its center is
     * the drag handle position.
     */
    public RelativeRect bounds;
    protected RelativeRect limits;
    protected byte axisMask; // Defines which axis are allowed to use for dragging: 1 = x, 2 = y
    protected SliderView slider;

    public DragGroup(T value, byte axisMask) {
        super(value);
        this.axisMask = axisMask;
    }

    /**
     * Moves the group so its center lands on (x, y) on each axis enabled by axisMask, stopping at
     * the limits. Example: bounds 10..30 (center 20), limits.left 0, drag to x=5 gives dx=-15;
     * left would be -5, so bounds become 0..20 and dx is recomputed as 10-20=-10, which is what
     * the adjusters receive.
     */
    public void drag(float x, float y) {

        PointF pos = getPosition();

        if (pos == null)
            return;

        float dx = ((axisMask & 1) != 0) ? x - pos.x : 0f;
        float dy = ((axisMask & 2) != 0) ? y - pos.y : 0;

        float adjust;
        // x now holds the old center, so the clamped branches below can recompute dx from the new
        // center.
        x = pos.x;

        if (dx != 0) {
            float w = bounds.getWidth();

            if (bounds.left + dx < limits.left) {
                bounds.left = limits.left;
                bounds.right = limits.left + w;
                adjust = bounds.getCenterX();
                dx = adjust - x;
            } else if ((bounds.right + dx > limits.right)) {
                bounds.left = limits.right - w;
                bounds.right = limits.right;
                adjust = bounds.getCenterX();
                dx = adjust - x;
            } else {
                bounds.left += dx;
                bounds.right += dx;
            }
        }

        if (dy != 0) {
            float h = bounds.getHeight();

            if (bounds.top + dy < limits.top) {
                bounds.top = limits.top;
                bounds.bottom = limits.top + h;
                dy = bounds.getCenterY() - pos.y;
            } else if (bounds.bottom + dy > limits.bottom) {
                bounds.bottom = limits.bottom;
                bounds.top = limits.bottom - h;
                dy = bounds.getCenterY() - pos.y;
            } else {
                bounds.top += dy;
                bounds.bottom += dy;
            }
        }

        // Adjusters run only when something moved, so a drag already pinned at a limit leaves the
        // annotations untouched.
        if (dx != 0 || dy != 0) {
            for (AbstractRenderer annotation : annotations) {
                anchorMap.get(annotation).adjust(annotation.getRelativeBounds(), dx, dy);
            }
        }
    }

    @Nullable
    public PointF getPosition() {
        // Built fresh from the bounds center on each call; null until a renderer with relevant
        // bounds has been added.
        return bounds == null ? null : new PointF(bounds.getCenterX(), bounds.getCenterY());
    }

    public void addAnnotation(AbstractRenderer annotation, RelativeRect.Adjuster adjuster, boolean relevantBounds) {
        annotations.add(annotation);

        // The first relevant renderer seeds the bounds with a copy, so growing the union later
        // does not alter that renderer's own rectangle.
        if (relevantBounds) {
            if (bounds == null)
                bounds = annotation.getRelativeBounds().copy();
            else {
                RelativeRect tb = annotation.getRelativeBounds();
                bounds.left = Math.min(bounds.left, tb.left);
                bounds.top = Math.min(bounds.top, tb.top);
                bounds.right = Math.max(bounds.right, tb.right);
                bounds.bottom = Math.max(bounds.bottom, tb.bottom);
            }
        }
        anchorMap.put(annotation, adjuster);
    }

    public void setSlider(SliderView slider) {
        this.slider = slider;
    }

    public void setLimits(RelativeRect limits) {
        this.limits = limits;
    }
}
