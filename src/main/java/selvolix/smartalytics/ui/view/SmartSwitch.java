/*
 * Turns the slider into a two-state switch: a single filled indicator shape sits in either the
 * inactive or the active rect over the track, and each touch-down flips the state. The flip runs
 * through the slider's own path. handleTouch drags the only indicator, and the indicator listener
 * registered in initSwitch calls onIndicatorToggled. setState then stores the value, notifies
 * state listeners, snaps the indicator to the rect for that state and recolors indicator and
 * track.
 */
package selvolix.smartalytics.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.ui.view.chart.DragGroup;
import selvolix.smartalytics.ui.view.chart.PathShape;
import selvolix.smartalytics.ui.view.chart.RelativeRect;

import java.util.ArrayList;
import java.util.List;

public class SmartSwitch extends SliderView {

    protected DragGroup<Boolean> stateIndicator;
    protected PathShape<?> indicatorLayer;
    protected Paint indicatorPaint;
    protected Paint trackPaint;
    protected List<Consumer<Boolean>> stateListeners = new ArrayList<>();
    /**
     * The two indicator rects are used whole, so after setState the indicator never rests between
     * them.
     */
    protected RelativeRect activeBounds = new RelativeRect(0.55f, 0.1f, 1f, 0.9f);
    protected RelativeRect inactiveBounds = new RelativeRect(0f, 0.1f, 0.45f, 0.9f);
    protected RelativeRect trackBounds = new RelativeRect(0.3f, 0.3f, 0.7f, 0.7f);
    /**
     * Both track defaults are equal, so the track changes color with the state only after a track
     * color setter is used.
     */
    protected int trackInactiveColor = 0xffaaaaaa;
    protected int trackActiveColor = 0xffaaaaaa;
    protected int indicatorActiveColor = 0xff0000ff;
    protected int indicatorInactiveColor = 0xffdddddd;


    public SmartSwitch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The switch starts off, with the indicator in inactiveBounds and inactive colors.
        Boolean initialState = false;
        initSwitch(initialState, PathShape::circlePath, boundsFor(initialState));
    }

    /**
     * Builds the indicator from pathFactory at initialPath, configures the track, and registers
     * the toggle listener. Initial colors come from indicatorColor and trackColor, which read the
     * color fields at call time. Color setters called after construction therefore only take
     * effect on the next setState.
     */
    protected void initSwitch(Boolean initialState, Function<Rect, Path> pathFactory, RelativeRect initialPath) {
        // One DragGroup holds the boolean state; as the only indicator added here, it is the one
        // findNearestIndicator returns.
        stateIndicator = new DragGroup<>(initialState, (byte) 1);

        // Default switch indicator: bubble
        indicatorLayer = new PathShape<>();
        indicatorLayer.setPathProvider(pathFactory);
        indicatorLayer.setRelativeBounds(initialPath);
        indicatorPaint = indicatorLayer.getPaint();
        indicatorPaint.setColor(indicatorColor(initialState));
        indicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The layer is attached as an annotation before addIndicator, which copies the group's
        // annotations into the drawn layers at that moment.
        stateIndicator.addAnnotation(indicatorLayer, RelativeRect::translate, false);
        addIndicator(stateIndicator);
        // Installs the view as its own touch listener so onTouch below receives events.
        setTouchEnabled(true);

        // Default switch track
        trackLayer.setPathProvider((Function<Rect, Path>) PathShape::halfRoundedPath);
        trackLayer.setRelativeBounds(trackBounds);
        trackPaint = trackLayer.getPaint();
        trackPaint.setColor(trackColor(initialState));
        trackPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Toggle the state whenever the indicator is touched
        addIndicatorListener(this::onIndicatorToggled);
    }

    /**
     * The value is stored before listeners run, so getState inside a listener already returns the
     * new state. Listeners are called on every call, even when the state does not change, and
     * before the indicator moves and the colors change.
     */
    public void setState(boolean on) {
        stateIndicator.setValue(on);
        notifyStateListeners(on);
        indicatorLayer.setRelativeBounds(boundsFor(on));
        indicatorPaint.setColor(indicatorColor(on));
        trackPaint.setColor(trackColor(on));
        invalidate();
    }

    protected void onIndicatorToggled(DragGroup ignored) {
        // Negates the current value, passing false as the default to callOrDefaultLogged.
        setState(ObjectUtils.callOrDefaultLogged(() -> !stateIndicator.getValue(), false));
    }

    public boolean getState() {
        return stateIndicator.getValue();
    }

    /**
     * Only touch-down is handled, so one press toggles once. Moves are consumed but ignored, which
     * keeps a drag from toggling repeatedly.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN)
            handleTouch(e);

        return true;
    }

    public void setIndicatorActiveColor(int indicatorActiveColor) {
        this.indicatorActiveColor = indicatorActiveColor;
    }

    public void setIndicatorInactiveColor(int indicatorInactiveColor) {
        this.indicatorInactiveColor = indicatorInactiveColor;
    }

    public void setTrackActiveColor(int trackActiveColor) {
        this.trackActiveColor = trackActiveColor;
    }

    public void setTrackInactiveColor(int trackInactiveColor) {
        this.trackInactiveColor = trackInactiveColor;
    }

    // -- HELPER METHODS  ---------------------------------------------------------------========

    public RelativeRect boundsFor(Boolean active) {
        // A null state counts as inactive, here and in the two color lookups.
        return active != null && active ? activeBounds : inactiveBounds;
    }

    public int indicatorColor(Boolean active) {
        return active != null && active
                ? indicatorActiveColor
                : indicatorInactiveColor;
    }

    protected void notifyStateListeners(Boolean value) {
        for (Consumer<Boolean> listener : stateListeners)
            listener.accept(value);
    }

    public void addStateListener(Consumer<Boolean> listener) {
        stateListeners.add(listener);
    }

    public int trackColor(Boolean active) {
        return active != null && active ? trackActiveColor : trackInactiveColor;
    }
}
