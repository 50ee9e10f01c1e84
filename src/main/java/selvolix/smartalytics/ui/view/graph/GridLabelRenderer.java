package selvolix.smartalytics.ui.view.graph;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Grid lines and axis labels of a SmartGraphView: labels sit at the x values given to
 * setCustomLabels, the horizontal axis title under them.
 */
public class GridLabelRenderer {
    public static class LabelStyle {
        public int padding = 20;
        public int horizontalColor = 0xff000000;
        public int verticalColor = 0xff000000;
        public int gridColor = 0xffcccccc;
        public float textSize = 24f;
    }

    protected final LabelStyle labelStyle = new LabelStyle();
    protected Map<Double, String> customLabels = new LinkedHashMap<>();
    protected String horizontalAxisTitle;

    public LabelStyle getLabelStyle() {
        return labelStyle;
    }

    public void setCustomLabels(Map<Double, String> labels) {
        customLabels = new LinkedHashMap<>(labels);
    }

    public Map<Double, String> getCustomLabels() {
        return customLabels;
    }

    public void setHorizontalAxisTitle(String title) {
        horizontalAxisTitle = title;
    }

    public String getHorizontalAxisTitle() {
        return horizontalAxisTitle;
    }

    public void setTextSize(float size) {
        labelStyle.textSize = size;
    }

    public void setHorizontalLabelColor(int color) {
        labelStyle.horizontalColor = color;
    }

    public void setVerticalLabelColor(int color) {
        labelStyle.verticalColor = color;
    }

    public void setGridColor(int color) {
        labelStyle.gridColor = color;
    }
}
