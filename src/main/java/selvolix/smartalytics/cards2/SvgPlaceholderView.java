/*
 * Sizes a given CompositeView and draws an SVG asset as a layer inside it. If loading or parsing
 * throws, the container gets a red_50p background instead. A null container leaves view null and
 * skips all setup.
 */
package selvolix.smartalytics.cards2;

import android.view.ViewGroup;

import com.caverock.androidsvg.SVG;

import selvolix.smartalytics.app2.ColorIds;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.ui.view.CompositeView;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.SvgAnnotation;

public class SvgPlaceholderView extends ViewWrapper<CompositeView> {
    SvgAnnotation svgDrawable;

    public SvgPlaceholderView(
            CompositeView container,
            int width,
            int height,
            String svgPath) {
        view = container;

        if (container == null) {
            return;
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) UiUtils.getLayoutParams(container);
        layoutParams.width = width;
        layoutParams.height = height;
        // The default is minus half the width, so a width of 200 gives leftMargin -100 and shifts
        // the container left by half its width. Subclasses can override both margin methods.
        layoutParams.leftMargin = leftMarginFor(width);
        layoutParams.topMargin = topMarginFor(height);

        try {
            SVG svg = SVG.getFromAsset(Session.getAssets(), svgPath);
            svgDrawable = new SvgAnnotation(svg);
            svgDrawable.setRelativeBounds(new RelativeRect(0, 0));

            container.addLayer(svgDrawable);
        } catch (Exception ignored) {
            container.setBackgroundColor(
                    UiUtils.getColor(
                            ColorIds.red_50p));
        }
    }

    public int leftMarginFor(int width) {
        return -width / 2;
    }

    public int topMarginFor(int height) {
        return 0;
    }
}
