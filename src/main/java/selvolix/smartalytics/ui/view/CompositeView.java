/*
 * Custom view that draws an optional drawable and then a list of renderer layers, each placed by
 * its relative bounds inside the area left within the padding. onMeasure sizes the view from its
 * suggested minimum plus padding, limited by the measure spec. onDraw recomputes drawingRect on
 * every draw, so subclasses can read it only after calling super.onDraw. Touches are hit-tested
 * against each layer's bounds, and the matching layers go to an optional LayerTouchListener.
 */
package selvolix.smartalytics.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.ui.view.chart.AbstractRenderer;
import selvolix.smartalytics.ui.view.chart.RelativeRect;

import java.util.ArrayList;
import java.util.List;

/**
 * View which draws an optional drawable and then all given layers in order. A {@link LayerTouchListener}
 * can be set to receive the layers that were touched.
 *
 * Layers are drawn within the pixel rectangle left inside the view's padding.
 */
public class CompositeView extends View {

    /**
     * Layers in draw order: later entries paint over earlier ones.
     */
    protected List<AbstractRenderer<?>> layers;
    /**
     * Padded content area, set at the start of each onDraw; null before the first draw.
     */
    protected Rect drawingRect;
    protected Drawable drawable;
    protected LayerTouchListener layerTouchListener;

    /**
     * Receives the layers under a touch; the default methods accept every action and layer and can
     * be overridden to filter them before hit-testing.
     */
    public interface LayerTouchListener {

        void onLayersTouched(MotionEvent motionEvent, List<AbstractRenderer> layers);

        default boolean acceptsAction(int action) {
            return true;
        }

        default boolean acceptsLayer(@NonNull AbstractRenderer layer) {
            return true;
        }
    }

    public CompositeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        layers = new ArrayList<>();
    }

    protected Pair<Integer, Integer> measureContent(int widthMeasureSpec, int heightMeasureSpec) {
        // Desired size is the suggested minimum plus padding on each axis, then fitted to the spec
        // by measureDimension.
        int min1 = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        int min2 = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();
        int w = measureDimension(min1, widthMeasureSpec, true);
        int h = measureDimension(min2, heightMeasureSpec, false);

        return new Pair<>(w, h);
    }

    public Rect getDrawingBounds() {
        // Same rectangle onDraw stores in drawingRect, computed on demand from the measured size
        // so it is available before the first draw.
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        return new Rect(left, top, w - right, h - bottom);
    }

    @Nullable
    public LayerTouchListener getLayerTouchListener() {
        return layerTouchListener;
    }

    public List<AbstractRenderer<?>> getLayers() {
        return layers;
    }

    /**
     * First of all, draws the drawable scaled to fit, then the layers.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        drawingRect = new Rect(left, top, w - right, h - bottom);

        if (drawable != null) {
            // The drawable is scaled by the smaller of the two ratios so it fits whole, then
            // centred. A 100x100 drawable in a 400x200 area gets ratios 4 and 2, scale 2, size
            // 200x200 and a left offset of 100.
            int availWidth = drawingRect.right - drawingRect.left;
            int availHeight = drawingRect.bottom - drawingRect.top;

            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();

            float xRatio = (float)availWidth / width;
            float yRatio = (float)availHeight / height;
            float scale = xRatio > yRatio ? yRatio : xRatio;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(scale, scale);
            RectF r = new RectF(0, 0, width, height);
            scaleMatrix.mapRect(r);
            int w2 = ObjectUtils.floor(r.right);
            int h2 = ObjectUtils.floor(r.bottom);
            int x = drawingRect.left + (availWidth - w2) / 2;
            int y = drawingRect.top + (availHeight - h2) / 2;

            Logger2.logDebug("dim "+width+" x "+height+" -> " + w2 + " x " + h2 + " || " + availWidth + " x " + availHeight);
            Logger2.logDebug("scaled bounds " + r.right + " x " + r.bottom + " | margins " + x + " x " + y);
            drawable.setBounds(x, y, x + w2, y + h2);
            drawable.draw(canvas);
        }
        drawLayers(canvas, drawingRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Pair<Integer, Integer> dim = measureContent(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(dim.first, dim.second);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Layers without relative bounds are skipped, and visibility is not checked. The listener
        // runs only when at least one layer is hit. The event still goes to super.onTouchEvent,
        // whose result is returned.
        if (layerTouchListener != null && layerTouchListener.acceptsAction(event.getActionMasked())) {
            Rect r = getDrawingBounds();
            List<AbstractRenderer> touched = new ArrayList<>();

            for (AbstractRenderer l : layers) {

                if (layerTouchListener.acceptsLayer(l)) {
                    RelativeRect relativeRect = l.getRelativeBounds();

                    if (relativeRect != null) {
                        Rect bounds = relativeRect.toPixelRect(r);

                        if (bounds.contains(Math.round(event.getX()), Math.round(event.getY()))) {
                            touched.add(l);
                        }
                    }
                }
            }
            if (!touched.isEmpty()) {
                layerTouchListener.onLayersTouched(event, touched);
            }
        }
        return super.onTouchEvent(event);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setLayerTouchListener(@Nullable LayerTouchListener layerTouchListener) {
        this.layerTouchListener = layerTouchListener;
    }

    /**
     * Determines the width or height of this view
     *
     * @param desiredSize the size wanted by the content
     * @param measureSpec A measureSpec packed into an int
     * @param horizontal true if we are measuring on horizontal axis
     * @return The size of the view, honoring constraints from measureSpec
     */
    protected int measureDimension(int desiredSize, int measureSpec, boolean horizontal) {
        // UNSPECIFIED keeps desiredSize, and AT_MOST takes the smaller of desiredSize and the spec
        // size (50 against 300 gives 50). EXACTLY takes the spec size, and any other mode keeps
        // desiredSize.
        int result = desiredSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED: {
                adjustDimension(desiredSize, horizontal);
                break;
            }
            // Can't be bigger than the available space
            case MeasureSpec.AT_MOST: {
                result = Math.min(desiredSize, specSize);
                break;
            }
            // Must be this exactly specified value.
            case MeasureSpec.EXACTLY: {
                result = specSize;
                break;
            }
        }
        return result;
    }

    /**
     * Called with the desired size of a dimension whose measure spec is unspecified.
     */
    public int adjustDimension(int desiredSize, boolean horizontal) {
        return desiredSize;
    }

    public void drawLayers(Canvas canvas, Rect contourRect) {

        // Only visible layers are drawn, each given the same rectangle, in list order.
        for (AbstractRenderer l : layers) {

            if (l.isVisible()) {
                l.draw(canvas, contourRect);
            }
        }
    }

    public void addLayer(AbstractRenderer<?> layer) {
        layers.add(layer);
    }

    @Nullable
    public <L extends AbstractRenderer> L findLayer(String name) {

        // Returns the first layer whose label equals name, cast unchecked to the caller's type;
        // name must not be null, since equals is called on it.
        for (AbstractRenderer l : layers) {

            if (name.equals(l.getLabel())) {
                return (L)l;
            }
        }
        return null;
    }
}
