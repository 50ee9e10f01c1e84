/*
 * Builds a button-like composite view from stacked render layers. A border background layer is
 * placed first in the inherited layer list, and optional icon and text layers are appended through
 * addDrawableLayer and addTextLayer. Each add method returns its new layer so the caller can
 * adjust it further. Measurement derives a missing height from the width through aspectRatio, and
 * drawing is left to the parent's layer drawing.
 */
package selvolix.smartalytics.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.convert.Pair;

import selvolix.smartalytics.ui.view.chart.AbstractRenderer;
import selvolix.smartalytics.ui.view.chart.BorderRenderer;
import selvolix.smartalytics.ui.view.chart.DrawableRenderer;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;

public class FullyRoundedButton extends CompositeView {

    /**
     * Width divided by height. With the default 6, a 300 px wide button measures 50 px high when
     * no height was given; zero or a negative value turns the derivation off.
     */
    protected float aspectRatio = 6; // width / height
    protected BorderRenderer backgroundLayer;
    /**
     * Only stored and returned here; measurement does not read it.
     */
    protected int initialWidth;


    public FullyRoundedButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Background
        backgroundLayer = new BorderRenderer();
        // Inserted at index 0 rather than appended, so the background stays ahead of every layer
        // added afterwards. getFirstLayer returns it as long as nothing else is inserted at index
        // 0.
        layers.add(0, backgroundLayer);
    }


    // -- PUBLIC METHODS  ---------------------------------------------------------------========

    public DrawableRenderer addDrawableLayer(@NonNull Drawable drawable, int tintColor, @Nullable RelativeRect relativeBounds) {
        DrawableRenderer drawableLayer = new DrawableRenderer(drawable);

        // A null relativeBounds falls back to a fixed default rect, so callers may pass null for
        // the standard icon placement.
        if (relativeBounds != null)
            drawableLayer.setRelativeBounds(relativeBounds);
        else
            drawableLayer.setRelativeBounds(new RelativeRect(0.12f, 0.2f, 0.24f, 0.8f));

        drawableLayer.setTint(tintColor);
        drawableLayer.setWidthFlag((byte) 11);
        addLayer(drawableLayer);
        return drawableLayer;
    }

    /**
     * Changes only the stroke color and stroke width of the background layer; its other settings
     * are untouched.
     */
    public void setBackgroundInsets(int strokeColor, int strokeWidth) {
        backgroundLayer.setColor2(strokeColor);
        backgroundLayer.setStrokeWidth(strokeWidth);
    }

    // -- GETTERS & SETTERS  ------------------------------------------------------------========

    public float getAspectRatio() {
        return aspectRatio;
    }

    public BorderRenderer getBackgroundLayer() {
        return backgroundLayer;
    }

    @Nullable
    public AbstractRenderer getFirstLayer() {
        // A null or empty layer list yields null instead of throwing from get(0).
        if (layers == null || layers.isEmpty())
            return null;

        return layers.get(0);
    }

    public int getInitialWidth() {
        return initialWidth;
    }

    // -- VIEW LIFECYCLE  ---------------------------------------------------------------========

    @Override
    protected void onDraw(Canvas canvas) {
        // Layers
        super.onDraw(canvas);

    }


    /**
     * Takes the width and height suggested by measureContent. A height of 0 with a positive aspect
     * ratio is replaced by the rounded width / aspectRatio, so 250 px at ratio 6 gives
     * round(41.67) = 42. A non-zero height is kept as given, so the ratio only fills a gap.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Compute suggested widths and heights
        Pair<Integer, Integer> sizing = measureContent(widthMeasureSpec, heightMeasureSpec);

        // If no height was given, compute it from the width using the aspect ratio
        if (sizing.second == 0 && aspectRatio > 0)
            sizing.second = (int) Math.round((sizing.first / aspectRatio));

        setMeasuredDimension(sizing.first, sizing.second);
    }


    // -- HELPER METHODS  ---------------------------------------------------------------========

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setInitialWidth(int initialWidth) {
        this.initialWidth = initialWidth;
    }

    /**
     * Creates a left-aligned text layer in textColor, falling back to a fixed default rect when
     * relativeBounds is null. The layer is appended after the existing layers and returned for
     * further styling.
     */
    public TextMarker addTextLayer(String text, int textColor, @Nullable RelativeRect relativeBounds) {
        TextMarker textLayer = new TextMarker(text, true);
        Paint p = textLayer.getPaint();
        p.setColor(textColor);
        p.setTextAlign(Paint.Align.LEFT);

        if (relativeBounds != null)
            textLayer.setRelativeBounds(relativeBounds);
        else
            textLayer.setRelativeBounds(new RelativeRect(0.32f, 0.35f, 0.85f, 0.65f));

        textLayer.setWidthFlag((byte) 11);
        addLayer(textLayer);
        return textLayer;
    }

}
