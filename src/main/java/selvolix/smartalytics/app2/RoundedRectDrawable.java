/*
 * Draws its bounds as a rounded rectangle whose corner radius is half the height, which gives
 * pill-shaped ends. The colour, alpha and colour filter are set on one Paint that getPaint also
 * exposes.
 */
package selvolix.smartalytics.app2;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundedRectDrawable extends Drawable {

    protected Paint paint;

    public RoundedRectDrawable(int color) {
        paint = new Paint();
        paint.setColor(color);
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = new Rect(getBounds());

        float strokeWidth = paint.getStrokeWidth();
        float strokeWidth2 = strokeWidth / (float)2;

        // For example, a height of 40 with a stroke of 4 gives 20 - 2 = 18. height / 2 is integer
        // division, so a height of 41 also starts from 20.
        float radius = (float)(bounds.height() / 2) - strokeWidth / (float)2;

        // The Rect edges are ints, so adding a half-stroke of 1.5 truncates. Right and bottom move
        // in by the full stroke, not by half of it.
        bounds.left += strokeWidth2;
        bounds.top += strokeWidth2;

        bounds.right -= strokeWidth;
        bounds.bottom -= strokeWidth;

        canvas.drawRoundRect(UiUtils.toRectF(bounds), radius, radius, paint);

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
        return 0;
    }
}
