/*
 * Draws one line of text inside a rectangle given in relative units, optionally uppercased. Text
 * size is either fixed or found by growing it until the text no longer fits. Horizontal alignment
 * comes from the height flag, which sets the paint alignment, and vertical placement from the
 * width flag, which picks how much of the unused height goes below the baseline. setGravity
 * converts Android gravity into these two flags. draw measures the text, computes the leftover
 * vertical space and then the baseline before drawing.
 */
package selvolix.smartalytics.ui.view.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;

public class TextMarker extends AbstractRenderer<String> {

    protected Paint paint;
    /**
     * Pixel height left over between the rect and the measured text, never negative; set during
     * draw and read by computeBaseline.
     */
    protected int verticalSpace;
    protected boolean autoSize;
    /**
     * Boxed so that null means unset; fitTextSize then defaults them to 8 and 72.
     */
    protected Float minTextSize;
    protected Float maxTextSize;
    protected boolean uppercase;

    public TextMarker(String text, float size) {
        this(text, false);
        paint.setTextSize(size);
    }

    public TextMarker(String text, boolean fitSizeToRect) {
        super(text);
        this.autoSize = fitSizeToRect;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas, Rect parentRect) {
        if (target == null || target.isEmpty())
            return;

        String text = uppercase ? target.toUpperCase() : target;

        if (relativeBounds != null)
            parentRect = relativeBounds.toPixelRect(parentRect);

        // Autosizing changes the paint size in place, so a fitted size carries over to later draws
        // when autoSize is turned off.
        if (autoSize)
            fitTextSize(text, parentRect);
        else {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            computeVerticalSpace(parentRect.height(), bounds.height());
        }

        Paint.Align align = paint.getTextAlign();

        int left;
        // drawText reads x according to the paint alignment, so x is the rect's center for CENTER
        // and its right edge for RIGHT.
        switch (align) {
            case CENTER:
                left = (parentRect.left + parentRect.right) / 2;
                break;

            case RIGHT:
                left = parentRect.right;
                break;

            case LEFT:
            default:
                left = parentRect.left;
        }

        int baseline = computeBaseline(parentRect);
        Rect bounds = new Rect(left, parentRect.top, parentRect.right, baseline);
        canvas.drawText(text, left, baseline, paint);
    }

    /**
     * Raises the baseline from the bottom by part of the leftover space. Example: bottom 100, rect
     * height 40, text height 20 gives verticalSpace 20; flag 11 puts the baseline at 90, flag 23
     * at 80, any other flag at 100.
     */
    public int computeBaseline(Rect rect) {
        int offset;

        switch (widthFlag) {
            case 11: // vcenter
                offset = verticalSpace / 2;
                break;

            case 23: // top
                offset = verticalSpace;
                break;

            default:
                offset = 0;
        }

        return rect.bottom - offset;
    }

    /**
     * Computes a size fitting inside the given Rect.
     * If {@code minTextSize} and {@code maxTextSize} are not set, they'll be initialized with 8 and 72.
     */
    public void fitTextSize(@NonNull String text, Rect within) {
        Rect bounds = new Rect();

        if (minTextSize == null)
            minTextSize = 8f;
        if (maxTextSize == null)
            maxTextSize = 72f;

        Float size = minTextSize;

        // Grows the size by 1 while it fits and stays below maxTextSize. If sizes 8 to 20 fit, the
        // loop measures 21 and stops with size 22; it steps back to 21, sees 21 does not fit, and
        // settles on 20. If even 8 does not fit, the result stays 8, and the largest size
        // reachable is maxTextSize minus 1.
        do {
            paint.setTextSize(size);
            paint.getTextBounds(text, 0, text.length(), bounds);
            size = size + 1f;
        } while (size < maxTextSize && within.width() >= bounds.width() && within.height() >= bounds.height());

        // Step back to the last measured size, and one more if that size did not fit.
        size = size - 1f;
        if (size > minTextSize && (within.width() < bounds.width() || within.height() < bounds.height())) {
            size = size - 1f;
            paint.setTextSize(size);
            paint.getTextBounds(text, 0, text.length(), bounds);
        }

        // Vertical space is taken from the bounds of the chosen size, measured again when the
        // extra step back happened.
        computeVerticalSpace(within.height(), bounds.height());
        paint.setTextSize(size);
    }

    @Override
    public void setHeightFlag(byte heightFlag) {
        super.setHeightFlag(heightFlag);
        Paint.Align align = Paint.Align.LEFT;

        // Flags other than 31 and 37 fall back to left alignment.
        switch (heightFlag) {
            case 31: // hcenter
                align = Paint.Align.CENTER;
                break;

            case 37: // right
                align = Paint.Align.RIGHT;
                break;
        }

        paint.setTextAlign(align);
    }

    protected void computeVerticalSpace(int boundsHeight, int textHeight) {
        // Text taller than the rect gives zero leftover, so the baseline then sits on the rect's
        // bottom.
        verticalSpace = boundsHeight - textHeight;
        if (verticalSpace <= 0)
            verticalSpace = 0;
    }

    public void setGravity(int gravity) {
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;

        // Horizontal gravity becomes a height flag, which setHeightFlag turns into the paint
        // alignment.
        switch (horizontal) {
            case Gravity.LEFT:
            case GravityCompat.START:
                setHeightFlag((byte) 0);
                break;

            case Gravity.CENTER_HORIZONTAL:
            case Gravity.CENTER:
                setHeightFlag((byte) 31);
                break;

            case Gravity.RIGHT:
            case GravityCompat.END:
                setHeightFlag((byte) 37);
                break;
        }

        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;

        // Vertical gravity becomes a width flag read by computeBaseline; any other vertical value
        // leaves the current flag unchanged.
        switch (vertical) {
            case Gravity.TOP:
                setWidthFlag((byte) 23); // as in top
                break;

            case Gravity.CENTER:
            case Gravity.CENTER_VERTICAL:
                setWidthFlag((byte) 11); // as in vcenter
                break;

            case Gravity.BOTTOM:
                setWidthFlag((byte) 0);
                break;
        }
    }

    public void setMinTextSize(Float minTextSize) {
        this.minTextSize = minTextSize;
    }

    public void setMaxTextSize(Float maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setUppercase(boolean uppercase) {
        this.uppercase = uppercase;
    }
}
