/*
 * Base for chart renderers: it holds a generic target plus visibility, a label, pixel margins,
 * relative bounds, two alignment flags and a string-keyed property map, and subclasses read these
 * in their draw method. Callers place a renderer by setting relative bounds, then call draw with
 * the canvas and its pixel bounds. The subclasses shown here convert the relative bounds to pixels
 * inside that rect.
 */
package selvolix.smartalytics.ui.view.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws its target onto a canvas within given bounds.
 */
public abstract class AbstractRenderer<T> {

    protected T target;
    protected boolean visible;
    protected String label;
    protected Paint debugPaint;
    protected Rect bounds;            // margins in pixels
    protected RelativeRect relativeBounds;  // bounds relative to the canvas bounds, 0 to 1
    protected byte heightFlag;
    protected byte widthFlag;
    protected Map<String, Object> properties;


    public AbstractRenderer(T target) {
        this.target = target;
        visible = true;
        // Margins start at zero, so a renderer uses its full area until its margins are changed.
        bounds = new Rect(0, 0, 0, 0);
        debugPaint = new Paint();
        // The debug paint is outline-only magenta; no draw method shown uses it.
        debugPaint.setColor(Color.MAGENTA);
        debugPaint.setStyle(Paint.Style.STROKE);     // don't fill by default
        // label is still null here, so toString yields "L_null" and that string becomes the
        // initial label; a later toString call would give "L_L_null".
        setLabel(toString());
        properties = new HashMap<>();
    }

    public RelativeRect getRelativeBounds() {
        return relativeBounds;
    }

    public T getTarget() {
        return (T) target;
    }

    @Override
    public String toString() {
        return "L_" + label;
    }

    public abstract void draw(Canvas gc, @NonNull Rect canvasBounds);

    public void setTarget(T target) {
        this.target = target;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRelativeBounds(RelativeRect relativeBounds) {
        this.relativeBounds = relativeBounds;
    }

    public void setWidthFlag(byte widthFlag) {
        this.widthFlag = widthFlag;
    }

    public void setHeightFlag(byte heightFlag) {
        this.heightFlag = heightFlag;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the value the key held before, or null if the key was absent.
     */
    public Object setProperty(String key, Object value) {
        return properties.put(key, value);
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public Rect getBounds() {
        return bounds;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}
