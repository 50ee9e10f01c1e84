/*
 * Draws an SVG into the pixel rectangle derived from this renderer's relative bounds. The SVG is
 * letterboxed, keeping its aspect ratio, and nothing is drawn when either bounds or SVG are
 * missing.
 */
package selvolix.smartalytics.ui.view.chart;

import android.graphics.Canvas;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;

public class SvgAnnotation extends AbstractRenderer<SVG> {

    protected RenderOptions renderOptions;

    public SvgAnnotation(SVG svg) {
        super(svg);

        // One RenderOptions is kept and its viewport is overwritten on every draw.
        renderOptions = new RenderOptions();
        renderOptions.preserveAspectRatio(PreserveAspectRatio.LETTERBOX);
    }

    @Override
    public void draw(Canvas canvas, @NonNull Rect rect) {
        if (relativeBounds == null)
            return;

        Rect bounds = relativeBounds.toPixelRect(rect);

        if (this.target != null) {
            // The viewport places the SVG at the computed pixel rect within the canvas.
            renderOptions.viewPort(bounds.left, bounds.top, bounds.width(), bounds.height());
            target.renderToCanvas(canvas, renderOptions);
        }
    }
}
