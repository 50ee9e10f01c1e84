/*
 * Stores a rectangle as fractions of a parent area, so it can be mapped to pixels for any canvas
 * size with toPixelRect. The fractions are floats meant to lie from 0 to 1. The static helpers
 * move or resize a rect in place and clamp the edges they change to that range. The constructors
 * and the public fields apply no checks. Renderers hold one as their relative bounds and convert
 * it on each draw.
 */
package selvolix.smartalytics.ui.view.chart;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import selvolix.smartalytics.core.ObjectUtils;

/**
 * Rectangles with relative, float coordinates in a range 0 to 1.
 * When scaled, the actual coordinates of the rect are determined by the dimensions of the parent canvas.
 */
public class RelativeRect {

    /**
     * The public fields allow in-place edits, which the static helpers rely on.
     */
    public float left;
    public float top;
    public float right;
    public float bottom;

    public RelativeRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Builds symmetric margins; e.g. (0.1, 0.2) gives right 0.9 and bottom 0.8.
     */
    public RelativeRect(float left, float top) {
        this.left = left;
        this.top = top;
        this.right = 1 - left;
        this.bottom = 1 - top;
    }

    /**
     * Each edge is the parent's origin plus the floored fraction of its size; e.g. parent left 100
     * and width 200 with fractions 0.25 and 0.75 give left 150 and right 250.
     */
    public Rect toPixelRect(Rect parentPixelRect) {
        int left = parentPixelRect.left + ObjectUtils.floor(parentPixelRect.width() * this.left);
        int right = parentPixelRect.left + ObjectUtils.floor(parentPixelRect.width() * this.right);
        int top = parentPixelRect.top + ObjectUtils.floor(parentPixelRect.height() * this.top);
        int bottom = parentPixelRect.top + ObjectUtils.floor(parentPixelRect.height() * this.bottom);
        return new Rect(left, top, right, bottom);
    }

    public float getCenterY() {
        return top + getHeight() / 2f;
    }

    public float getCenterX() {
        return left + getWidth() / 2f;
    }

    public float getHeight() {
        return bottom - top;
    }

    public float getWidth() {
        return right - left;
    }

    /**
     * Returns a separate instance, so the static helpers can change one without affecting the
     * other.
     */
    public RelativeRect copy() {
        return new RelativeRect(left, top, right, bottom);
    }

    @NonNull
    @Override
    public String toString() {
        return left + ", " + top + " - " + right + ", " + bottom;
    }

    // moves the whole rect, keeping its size within 0 to 1
    public static void translate(RelativeRect rect, float x, float y) {
        // A move past an edge snaps the rect flush to that edge at its current size; e.g. left
        // 0.1, width 0.3 and x of -0.2 give left 0 and right 0.3.
        float w;
        float h;
        if (x != 0) {
            w = rect.getWidth();
            if (rect.left + x < 0) {
                rect.left = 0;
                rect.right = w;
            } else if (rect.right + x > 1) {
                rect.left = 1 - w;
                rect.right = 1;
            } else {
                rect.left += x;
                rect.right += x;
            }
        }
        if (y != 0) {
            h = rect.getHeight();
            if (rect.top + y < 0) {
                rect.top = 0;
                rect.bottom = h;
            } else if (rect.bottom + y > 1) {
                rect.top = 1 - h;
                rect.bottom = 1;
            } else {
                rect.top += y;
                rect.bottom += y;
            }
        }
    }

    // moves the top left corner, clamped to 0 to 1
    public static void shiftTopLeft(RelativeRect rect, float x, float y) {
        // Only left and top change, so the rect's size changes as the corner moves.
        rect.left += x;
        if (rect.left > 1) rect.left = 1;
        if (rect.left < 0) rect.left = 0;
        rect.top += y;
        if (rect.top > 1) rect.top = 1;
        if (rect.top < 0) rect.top = 0;
    }

    // moves the bottom right corner, clamped to 0 to 1
    public static void resizeBottomRight(RelativeRect rect, float x, float y) {
        // Only right and bottom change, so the top-left corner stays fixed.
        rect.right += x;
        if (rect.right > 1) rect.right = 1;
        if (rect.right < 0) rect.right = 0;
        rect.bottom += y;
        if (rect.bottom > 1) rect.bottom = 1;
        if (rect.bottom < 0) rect.bottom = 0;
    }

    /**
     * Callback that edits a rect in place; note the parameter order is dy before dx.
     */
    public interface Adjuster {

        void adjust(RelativeRect relativeRect, float dy, float dx);
    }
}
