package selvolix.smartalytics.ui.view.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

/**
 * Draws a border with rounded ends onto a canvas,
 * or a plain rectangle when the area is too small.
 */
public class BorderRenderer extends ValueRenderer {

    protected Paint paint;
    protected boolean filled;
    protected int inset;

    /**
     * Has no target; the drawing depends only on the area and the paint, which starts with stroke
     * style.
     */
    public BorderRenderer() {
        super(null);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas, @NonNull Rect rect) {
        Rect rectPx = getRelativeBounds() == null
                ? rect
                : getRelativeBounds().toPixelRect(rect);
        float strokeWidth = paint.getStrokeWidth();

        // arc
        float p2 = strokeWidth / 2;
        // The end radius is half the height less half the stroke, so the stroke stays inside; e.g.
        // height 40 and stroke 4 give an inset of 18.
        inset = rectPx.height() / 2 - Math.round(p2);
        int lineWidth = rectPx.width() - 2 * inset;

        if (filled)
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Ends smaller than twice the stroke, or an area narrower than two insets, fall back to a
        // rectangle; e.g. stroke 4 needs an inset of at least 8.
        if (inset < strokeWidth * 2 || lineWidth < 0) {
            // too small, draw rect only
            canvas.drawRect(rectPx, paint);

        } else {
            // straight lines
            if (filled)
                canvas.drawRect(
                        rectPx.left + inset + p2, rectPx.top + p2,
                        rectPx.right - inset, rectPx.bottom - p2,
                        paint);
            else {
                // top
                canvas.drawLine(
                        rectPx.left + inset + p2, rectPx.top + p2,
                        rectPx.right - inset, rectPx.top + p2,
                        paint);
                // bottom
                canvas.drawLine(
                        rectPx.right - inset, rectPx.bottom - p2,
                        rectPx.left + inset, rectPx.bottom - p2,
                        paint);
            }

            // arcs
            canvas.drawArc(new RectF(rectPx.left + p2, rectPx.top + p2,
                            rectPx.left + 2 * inset + p2, rectPx.bottom - p2),
                    90, 180, false, paint);
            // Right half-ellipse from 270 through 90 degrees, mirroring the left one drawn from
            // 90.
            canvas.drawArc(new RectF(rectPx.right - 2 * inset - p2, rectPx.top + p2,
                            rectPx.right - p2, rectPx.bottom - p2),
                    270, 180, false, paint);
        }
    }

    /**
     * Takes effect on the next draw and also changes the inset and the small-area threshold.
     */
    public void setStrokeWidth(int width) {
        paint.setStrokeWidth(width);
    }

    public Paint getPaint() {
        return paint;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public void setColor2(int color) {
        paint.setColor(color);
    }

    public void setColor(int color) {
        setColor2(color);
    }
}
