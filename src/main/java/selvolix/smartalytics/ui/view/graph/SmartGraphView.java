package selvolix.smartalytics.ui.view.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Map;

/**
 * Draws the frame, the vertical grid lines at the custom labels and the labels with the axis
 * title; the series itself is drawn by another view on top.
 */
public class SmartGraphView extends View {
    protected final GridLabelRenderer gridLabelRenderer = new GridLabelRenderer();
    protected final Viewport viewport = new Viewport();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SmartGraphView(Context context) {
        super(context);
    }

    public SmartGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridLabelRenderer getGridLabelRenderer() {
        return gridLabelRenderer;
    }

    public Viewport getViewport() {
        return viewport;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        GridLabelRenderer.LabelStyle style = gridLabelRenderer.getLabelStyle();
        float labelSpace = style.textSize + style.padding;
        String title = gridLabelRenderer.getHorizontalAxisTitle();
        float bottom = getHeight() - labelSpace - (title != null ? labelSpace : 0);
        float width = getWidth();
        double minX = viewport.getMinX();
        double spanX = viewport.getMaxX() - minX;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(viewport.getColor());
        canvas.drawRect(0, 0, width - 1, bottom, paint);

        paint.setTextSize(style.textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> label : gridLabelRenderer.getCustomLabels().entrySet()) {
            float x = spanX > 0 ? (float) ((label.getKey() - minX) / spanX * (width - 1)) : 0;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(style.gridColor);
            canvas.drawLine(x, 0, x, bottom, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(style.horizontalColor);
            canvas.drawText(label.getValue(), Math.max(style.textSize / 2, Math.min(x, width - style.textSize / 2)), bottom + labelSpace, paint);
        }
        if (title != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(style.horizontalColor);
            canvas.drawText(title, width / 2, getHeight() - style.padding / 2f, paint);
        }
    }
}
