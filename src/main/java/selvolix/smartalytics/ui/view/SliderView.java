/*
 * Turns touches into fractional positions on a track layer and moves draggable indicators to
 * follow them. Touch handling runs only after setTouchEnabled(true) installs the view as its own
 * touch listener. handleTouch picks the indicator nearest the touch, clamps the touch to the track
 * rectangle, reports track-relative fractions to touchListener, drags the indicator and then calls
 * each IndicatorListener. Markers and indicators add their annotation layers to the inherited
 * layer list.
 */
package selvolix.smartalytics.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.ColorIds;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.ui.view.chart.DragGroup;
import selvolix.smartalytics.ui.view.chart.Layer;
import selvolix.smartalytics.ui.view.chart.PathShape;
import selvolix.smartalytics.ui.view.chart.RelativeRect;

import java.util.ArrayList;
import java.util.List;

public class SliderView extends CompositeView implements View.OnTouchListener {

    /**
     * Static, so the values written by the most recent constructor (60 x 30 dp converted to
     * pixels) are shared by every instance as the suggested minimum size.
     */
    protected static int defaultHeight;
    protected static int defaultWidth;
    protected List<IndicatorListener> indicatorListeners;
    protected List<DragGroup> indicators;
    protected List<Layer> markers;
    protected PathShape trackLayer;
    /**
     * Receives the touch position as fractions of the track rectangle, each from 0 to 1 after
     * clamping.
     */
    protected Consumer<Pair<Float, Float>> touchListener;


    public SliderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        defaultWidth = UiUtils.dpToPx(60.0F);
        defaultHeight = UiUtils.dpToPx(30.0F);

        // Background
        trackLayer = new PathShape<>();
        trackLayer.getPaint().setColor(UiUtils.getColor(ColorIds.gray_very_light));
        layers.add(trackLayer);
        trackLayer.setRelativeBounds(new RelativeRect(0.15f, 0.15f, 0.85f, 0.85f));

        markers = new ArrayList<>();
        indicators = new ArrayList<>();
        indicatorListeners = new ArrayList<>();
    }


    // -- PUBLIC METHODS  ---------------------------------------------------------------========

    protected void handleTouch(MotionEvent e) {
        // Identify the closest indicator
        DragGroup nearestIndicator = findNearestIndicator(e);
        // With neither an indicator nor a touch listener the touch is not processed, but the view
        // is still invalidated at the end.
        if (nearestIndicator != null || touchListener != null) {
            // Adjust position to be inside indicator bounds
            float x = e.getX();
            float y = e.getY();

            // These coordinates need to account for the padding
            RelativeRect indicatorBounds = trackLayer.getRelativeBounds();
            Rect drawingBounds = getDrawingBounds();
            // The track's relative bounds are converted against the drawing bounds so the clamp
            // below works in view pixels.
            Rect realBounds = indicatorBounds.toPixelRect(drawingBounds);

            // Force the new position to be within the track area
            if (x < realBounds.left) {
                x = realBounds.left;
            } else if (x > realBounds.right) {
                x = realBounds.right;
            }
            if (y < realBounds.top) {
                y = realBounds.top;
            } else if (y > realBounds.bottom) {
                y = realBounds.bottom;
            }

            // Fractions within the track. With a track from x 30 to 170, a touch at x 10 is
            // clamped to 30 and gives dx 0, and a touch at x 100 gives 0.5.
            float dx = (x - realBounds.left) / (float) realBounds.width();
            float dy = (y - realBounds.top) / (float) realBounds.height();

            // Notify touch listener
            if (touchListener != null)
                touchListener.accept(new Pair<>(dx, dy));

            Logger2.logDebug(" dx% " + dx * 100f);

            // Notify indicator listener & move indicator; indicator positions are fractions of the
            // drawing area
            if (nearestIndicator != null) {
                // The indicator receives fractions of the whole drawing area instead, the same
                // frame findNearestIndicator compares against; with drawing bounds 0 to 200, the
                // clamped x 30 becomes 0.15. Listeners are called only after the drag, so they see
                // the new position.
                nearestIndicator.drag((x - drawingBounds.left) / (float) drawingBounds.width(),
                        (y - drawingBounds.top) / (float) drawingBounds.height());
                notifyIndicatorListeners(nearestIndicator);
            }
        }
        postInvalidate();
    }

    /**
     * Returns the indicator closest to the touch by straight-line distance in fractions of the
     * drawing area; an empty list gives null. A single indicator is returned without measuring, so
     * a touch anywhere moves it. On equal distances the earlier indicator wins, since only a
     * strictly smaller distance replaces the current choice.
     */
    DragGroup findNearestIndicator(MotionEvent e) {
        // With one indicator only: use it !
        if (indicators.size() == 1)
            return indicators.get(0);

        DragGroup nearest = null;
        // Indicator positions are fractions of the drawing area, the frame the layers are drawn in
        Rect drawingBounds = getDrawingBounds();

        // Determine the nearest indicator:
        //  1. Find relative touch position
        float tx = (e.getX() - drawingBounds.left) / drawingBounds.width();
        float ty = (e.getY() - drawingBounds.top) / drawingBounds.height();
        //  2. Check which indicator position is closest
        double smallest = -1;
        for (DragGroup indicatorGroup : indicators) {
            // What are the relative position of this indicator?
            PointF pos = indicatorGroup.getPosition();

            // Diff between indicator position and touch point
            double diff = Math.hypot(tx - pos.x, ty - pos.y);

            // Store the nearest one:
            if (smallest == -1 | nearest == null || smallest > diff) {
                nearest = indicatorGroup;
                smallest = diff;
            }
        }
        return nearest;
    }

    public List<DragGroup> getIndicators() {
        return indicators;
    }

    public List<Layer> getMarkers() {
        return markers;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return defaultHeight;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return defaultWidth;
    }


    public PathShape getTrackLayer() {
        return trackLayer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layers
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down and move events reposition. Every event returns true, so the view's own
        // onTouchEvent never runs while this listener is set.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_MOVE)
            handleTouch(event);

        return true;
    }

    public void setTouchListener(Consumer<Pair<Float, Float>> touchListener) {
        this.touchListener = touchListener;
    }

    protected void notifyIndicatorListeners(final DragGroup indicator) {
        for (IndicatorListener indicatorListener : indicatorListeners)
            indicatorListener.onIndicatorChanged(indicator);
    }

    public void setTouchEnabled(boolean status) {
        // Passing null removes the listener, and touches go back to the view's default handling.
        setOnTouchListener(status ? this : null);
    }

    public void addMarker(Layer marker) {
        markers.add(marker);
        // Only the marker's annotations are added to layers; the marker itself is kept in markers
        // for getMarkers.
        layers.addAll(marker.getAnnotations());
    }

    /**
     * The indicator's drag limits are taken from the track's relative bounds as they are when this
     * is called. Its annotations join the layers here, so annotations attached to the indicator
     * afterwards are not added.
     */
    public void addIndicator(DragGroup indicator) {
        indicators.add(indicator);
        indicator.setSlider(this);
        indicator.setLimits(trackLayer.getRelativeBounds());
        layers.addAll(indicator.getAnnotations());
    }

    public void addIndicatorListener(IndicatorListener listener) {
        indicatorListeners.add(listener);
    }

    public interface IndicatorListener {
        void onIndicatorChanged(DragGroup indicatorGroup);
    }

}
