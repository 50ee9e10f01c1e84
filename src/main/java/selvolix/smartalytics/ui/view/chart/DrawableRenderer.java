/*
 * Draws an Android Drawable scaled to fit a renderer's area while keeping its aspect ratio. draw
 * resolves the relative bounds to pixels, defaulting to the whole canvas, and subtracts the pixel
 * margins. It then takes the smaller of the two axis scale factors and caps it at 1 unless
 * enlarging is allowed. Spare space on each axis is placed by adjustHeight and adjustWidth
 * according to the alignment flags. The result becomes the Drawable's bounds before the Drawable
 * draws itself, with an optional tint.
 */
package selvolix.smartalytics.ui.view.chart;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import selvolix.smartalytics.core.ObjectUtils;

public class DrawableRenderer extends AbstractRenderer<Drawable> {

    protected boolean allowEnlarge = false;
    protected ColorFilter colorFilter;

    public DrawableRenderer(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, Rect canvasBounds) {
        // The full-canvas default is stored on the renderer, so later draws and getRelativeBounds
        // see it too.
        if (relativeBounds == null)
            relativeBounds = new RelativeRect(0, 0, 1, 1);
        Rect rectPx = relativeBounds.toPixelRect(canvasBounds);
        int rectW = rectPx.width();
        int rectH = rectPx.height();
        Drawable target = getTarget();
        if (target != null) {
            // shrink according to bounds
            rectW -= (bounds.left + bounds.right);
            // Margins are subtracted from the available size before fitting.
            rectH -= (bounds.top + bounds.bottom);

            int width = target.getIntrinsicWidth();
            int height = target.getIntrinsicHeight();
            float scaleX = (float) rectW / width;
            float scaleY = (float) rectH / height;
            // The smaller factor makes both sides fit; e.g. area 200x100 and drawable 50x50 give 4
            // and 2, so the scale is 2, then capped to 1 unless allowEnlarge is set.
            float scale = scaleX > scaleY
                    ? scaleY
                    : scaleX;

            // center and scale
            Matrix transformation = new Matrix();
            if (scale > 1 && !allowEnlarge)
                scale = 1;
            transformation.postScale(scale, scale);
            RectF scaledRect = new RectF(0, 0, width, height);
            transformation.mapRect(scaledRect);

            // offset by the bounds and by the alignment adjustments of the renderer flags
            int scaledRectIWidth = ObjectUtils.floor(scaledRect.right);
            int scaledRectHeight = ObjectUtils.floor(scaledRect.bottom);
            // The leftover space on each axis, e.g. area width 200 minus scaled width 100 gives
            // 100.
            int deltaHorizontal = Math.abs(rectW - scaledRectIWidth);
            int deltaVertical = Math.abs(rectH - scaledRectHeight);
            // The horizontal leftover goes through adjustHeight (heightFlag) and the vertical one
            // through adjustWidth (widthFlag); with heightFlag 31 and a leftover of 100, x shifts
            // by 50.
            int centerPxX = rectPx.left + (bounds.right + bounds.left) / 2 + adjustHeight(deltaHorizontal);
            int centerPxY = rectPx.top + (bounds.bottom + bounds.top) / 2 + adjustWidth(deltaVertical);
            scaledRect.set(scaledRect.left + centerPxX,
                    scaledRect.top + centerPxY,
                    scaledRect.right + centerPxX,
                    scaledRect.bottom + centerPxY);
            Rect intRect = new Rect();
            // Rounds to whole pixels because Drawable bounds are integer.
            scaledRect.round(intRect);
            target.setBounds(intRect);
            // The filter is set on the Drawable itself, so it stays applied after this draw.
            if (colorFilter != null)
                target.setColorFilter(colorFilter);
            target.draw(canvas);
        }
    }

    /**
     * Without leftover space the shift is 0. heightFlag 0 gives no shift, 31 gives half the
     * leftover, and any other value gives all of it.
     */
    public int adjustHeight(int dh) {
        int dh2 = 0;
        if (dh > 0) {
            if (heightFlag == 0)
                dh2 = 0;
            else if (heightFlag == 31)
                dh2 = dh / 2;
            else
                dh2 = dh;
        }
        return dh2;
    }

    /**
     * widthFlag 23 gives no shift, 11 gives half, and any other value gives all of it; the default
     * flag 0 therefore pushes by the full leftover.
     */
    public int adjustWidth(int dw) {
        int dw2 = 0;
        if (dw > 0) {
            if (widthFlag == 23)
                dw2 = 0;
            else if (widthFlag == 11)
                dw2 = dw / 2;
            else
                dw2 = dw;
        }
        return dw2;
    }

    public void setTint(int color) {
        // SRC_ATOP paints the color over the drawable's opaque pixels and keeps its transparency.
        this.colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public DrawableRenderer setAllowEnlarge(boolean allowEnlarge) {
        this.allowEnlarge = allowEnlarge;
        return this;
    }
}
