/*
 * A rounded rectangle that rereads the theme's card colour and card radius on every draw, so theme
 * values apply at the next redraw.
 */
package selvolix.smartalytics.ui.drawable;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

import selvolix.smartalytics.theme3.AppTheme;

public class AccentRoundedRectDrawable extends RoundedRectDrawable {

    @Override
    public void draw(@NonNull Canvas canvas) {
        paint.setColor(AppTheme.getCardBkColor());
        cornerX = cornerY = AppTheme.getCardRadius();
        super.draw(canvas);
    }
}
