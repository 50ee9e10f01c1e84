package selvolix.smartalytics.ui.view.graph;

/**
 * Value bounds a SmartGraphView shows, and the colour of its frame. With manual bounds off, the
 * view uses 0..1 on both axes.
 */
public class Viewport {
    protected boolean manualBounds;
    protected double minX, maxX = 1, minY;
    protected int color = 0xff000000;

    public void setManualBounds(boolean manual) {
        manualBounds = manual;
    }

    public void setMinY(double y) {
        minY = y;
    }

    public void setMaxX(double x) {
        maxX = x;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public double getMinX() {
        return manualBounds ? minX : 0;
    }

    public double getMaxX() {
        return manualBounds ? maxX : 1;
    }

    public int getColor() {
        return color;
    }
}
