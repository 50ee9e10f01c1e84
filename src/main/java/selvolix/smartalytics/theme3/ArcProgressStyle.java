/*
 * Style for ArcProgressView that copies optional integer geometry attributes onto the view: start
 * angle, sweep angle, arc thickness and background margin; apply ignores values of any other type.
 */
package selvolix.smartalytics.theme3;

import selvolix.smartalytics.ui.view.ArcProgressView;

import java.util.Map;

public class ArcProgressStyle extends BaseStyle {
    public static String startAngleKey = "startAng";
    public static String sweepAngleKey = "sweepAng";
    public static String arcThicknessKey = "arcThick";
    public static String backgroundMarginKey = "bkMargin";

    public ArcProgressStyle(int textColor, int backgroundColor, Map<String, Object> attributes) {
        // The two-argument BaseStyle constructor builds an empty map, which is then replaced by
        // the caller's map object itself, so setAttribute on this style writes into that same map.
        super(textColor, backgroundColor);
        this.attributes = attributes;
    }

    @Override
    public void apply(Object value) {
        if (value instanceof ArcProgressView) {
            applyToArc((ArcProgressView) value);
        }
    }

    /**
     * A missing key leaves the view's current setting in place; any present value must be an
     * Integer, or the cast in getIntAttribute throws.
     */
    void applyToArc(ArcProgressView arcProgressView) {
        Integer arcThickness = getIntAttribute(arcThicknessKey);
        if (arcThickness != null)
            arcProgressView.setArcThickness(arcThickness);

        Integer bkMargin = getIntAttribute(backgroundMarginKey);
        if (bkMargin != null)
            arcProgressView.setBkMargin(bkMargin);

        Integer startAngle = getIntAttribute(startAngleKey);
        if (startAngle != null)
            arcProgressView.setStartAngle(startAngle);

        Integer sweepAngle = getIntAttribute(sweepAngleKey);
        if (sweepAngle != null)
            arcProgressView.setSweepAngle(sweepAngle);
    }

}
