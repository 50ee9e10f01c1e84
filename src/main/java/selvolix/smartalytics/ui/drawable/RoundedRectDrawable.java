/*
 * Fills its bounds with a rounded rectangle in a single paint colour. Alpha and colour filter go
 * straight to that paint. Subclasses may change the paint and radii before calling draw.
 */
package selvolix.smartalytics.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;

public class RoundedRectDrawable extends Drawable {

    protected Paint paint;
    protected int cornerX, cornerY;

    /**
     * Corner radii are in pixels along x and y and are passed to drawRoundRect as given.
     */
    public RoundedRectDrawable(int color, int cornerX, int cornerY) {
        paint = new Paint();
        paint.setColor(color);
        this.cornerX = cornerX;
        this.cornerY = cornerY;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRoundRect(UiUtils.toRectF(getBounds()), cornerX, cornerY, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN, so the drawable makes no claim about its opacity.
        return 0;
    }

    /**
     * Defaults to white with 16-pixel corner radii.
     */
    public RoundedRectDrawable() {
        this(Color.WHITE, 16, 16);
    }
}
