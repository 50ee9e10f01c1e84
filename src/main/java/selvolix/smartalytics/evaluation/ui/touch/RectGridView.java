package selvolix.smartalytics.evaluation.ui.touch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.function.Consumer;

/**
 * A rows x cols grid of cells for the touch-screen checks. Each cell is filled once touched; the
 * rect-touched listener gets the number of cells touched so far and the all-touched callback fires
 * once when every cell has been touched.
 */
public class RectGridView extends View {

    protected int rows = 4, cols = 2;
    protected boolean[] touched = new boolean[rows * cols];
    protected int touchedCount;
    protected Runnable allRectsTouchedCallback;
    protected Consumer<Integer> rectTouchedListener;
    protected final Paint linePaint = new Paint();
    protected final Paint fillPaint = new Paint();

    public RectGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f);
        fillPaint.setColor(Color.argb(160, 255, 255, 255));
    }

    public void setGrid(int rows, int cols) {
        this.rows = Math.max(1, rows);
        this.cols = Math.max(1, cols);
        touched = new boolean[this.rows * this.cols];
        touchedCount = 0;
        invalidate();
    }

    public void setAllRectsTouchedCallback(@Nullable Runnable callback) {
        allRectsTouchedCallback = callback;
    }

    public void setRectTouchedListener(@Nullable Consumer<Integer> listener) {
        rectTouchedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth(), height = getHeight();
        if (width <= 0 || height <= 0) return true;
        for (int h = 0; h < event.getHistorySize(); h++) {
            for (int p = 0; p < event.getPointerCount(); p++) {
                touchAt(event.getHistoricalX(p, h), event.getHistoricalY(p, h), width, height);
            }
        }
        for (int p = 0; p < event.getPointerCount(); p++) {
            touchAt(event.getX(p), event.getY(p), width, height);
        }
        return true;
    }

    protected void touchAt(float x, float y, int width, int height) {
        int col = (int) (x * cols / width);
        int row = (int) (y * rows / height);
        if (col < 0 || col >= cols || row < 0 || row >= rows) return;
        int index = row * cols + col;
        if (touched[index]) return;
        touched[index] = true;
        touchedCount++;
        invalidate();
        if (rectTouchedListener != null) rectTouchedListener.accept(touchedCount);
        if (touchedCount == touched.length && allRectsTouchedCallback != null) {
            Runnable callback = allRectsTouchedCallback;
            allRectsTouchedCallback = null;
            callback.run();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = getWidth() / (float) cols, cellH = getHeight() / (float) rows;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (touched[r * cols + c]) {
                    canvas.drawRect(c * cellW, r * cellH, (c + 1) * cellW, (r + 1) * cellH, fillPaint);
                }
                canvas.drawRect(c * cellW, r * cellH, (c + 1) * cellW, (r + 1) * cellH, linePaint);
            }
        }
    }
}
