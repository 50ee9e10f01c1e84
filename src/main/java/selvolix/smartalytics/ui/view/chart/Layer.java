/*
 * Keeps a value of any type together with a list of renderers that show it. addPath and addText
 * each build a renderer, configure its paint and bounds, append it to the shared list and return
 * it for further setup, so callers can draw everything through getAnnotations.
 */
package selvolix.smartalytics.ui.view.chart;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import selvolix.smartalytics.convert.Function;

import java.util.ArrayList;
import java.util.List;

public class Layer<T> {

    protected List<AbstractRenderer> annotations;
    protected T value;

    public Layer(T value) {
        this.value = value;
        annotations = new ArrayList<>();
    }

    public List<AbstractRenderer> getAnnotations() {
        return annotations;
    }

    /**
     * Creates a circle shape; a stroke scale of 1 makes the stroke width equal to the pixel height
     * of the rect at draw time.
     */
    public PathShape addPath(RelativeRect bounds, Paint.Style style, int color) {
        PathShape path = new PathShape<>();
        path.setRelativeBounds(bounds);
        path.setStrokeScale(1f);

        Paint paint = path.getPaint();
        paint.setStyle(style);
        paint.setColor(color);

        path.setPathProvider((Function<Rect, Path>) PathShape::circlePath);

        annotations.add(path);
        return path;
    }

    /**
     * The text is taken from value.toString() once, here, so a later setValue does not change
     * markers already added; size is fitted to the rect.
     */
    public TextMarker addText(RelativeRect bounds, int color, byte heightFlag) {
        TextMarker t = new TextMarker(value.toString(), true);
        t.setHeightFlag(heightFlag);
        t.setRelativeBounds(bounds);
        t.getPaint().setColor(color);
        annotations.add(t);

        return t;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
