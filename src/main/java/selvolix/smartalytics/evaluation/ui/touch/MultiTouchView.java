package selvolix.smartalytics.evaluation.ui.touch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Draws a circle under every finger down and fires its callback once when the minimum number of
 * pointers is down at the same time.
 */
public class MultiTouchView extends View {

    protected int minPointers = 2;
    protected Runnable minPointersTouchedCallback;
    protected MotionEvent lastEvent;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MultiTouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setMinPointersTouchedCallback(@Nullable Runnable callback) {
        minPointersTouchedCallback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        lastEvent = (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) ? null : MotionEvent.obtain(event);
        invalidate();
        if (event.getPointerCount() >= minPointers && minPointersTouchedCallback != null) {
            Runnable callback = minPointersTouchedCallback;
            minPointersTouchedCallback = null;
            callback.run();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MotionEvent event = lastEvent;
        if (event == null) return;
        float radius = Math.min(getWidth(), getHeight()) / 10f;
        for (int p = 0; p < event.getPointerCount(); p++) {
            canvas.drawCircle(event.getX(p), event.getY(p), radius, paint);
        }
    }
}
