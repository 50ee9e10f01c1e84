/*
 * Wires up an existing header view that combines a background image, an arc progress view and a
 * score text such as "73/100". The background is an SVG asset rendered to fit the given width,
 * with a solid blue color used if that fails. An optional logo is sized from the display height.
 * setScore configures the arc and sets maxValue, which updateText needs, so setScore must run
 * before updateText.
 */
package selvolix.smartalytics.charging;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;

import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.cards2.SvgPlaceholderView;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.device.DisplayInfo;
import selvolix.smartalytics.evaluation.Colors;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.ui.view.ArcProgressView;
import selvolix.smartalytics.ui.view.CompositeView;

public class ScoreHeaderView extends ViewWrapper<View> {
    public ImageView setImage;
    public ArcProgressView progressView;
    public TextView progressText;
    public ImageView headerImage;
    public int scoreMin;
    public int scoreMax;
    public double maxValue;

    /**
     * width is the pixel width the SVG document is scaled to; scoreMin and scoreMax are later used
     * as the end values of the two arcs.
     */
    public ScoreHeaderView(View headerView, int width, int scoreMin, int scoreMax) {
        view = headerView;
        headerImage = view.findViewById(IdRes2.header_image);
        setImage = view.findViewById(IdRes2.set_image);
        progressView = view.findViewById(IdRes2.set_progress);
        progressText = view.findViewById(IdRes2.set_progress_text);

        this.scoreMin = scoreMin;
        this.scoreMax = scoreMax;

        try{
            SVG svg = SVG.getFromAsset(view.getContext().getAssets(), "v_wavy_bk.svg");
            svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.LETTERBOX);
            svg.setDocumentWidth(width);
            PictureDrawable drawable = new PictureDrawable(svg.renderToPicture());
            // A software layer draws the recorded Picture without hardware acceleration.
            headerImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            headerImage.setImageDrawable(drawable);

        }catch(Exception ex) {
            headerImage.setBackgroundColor(view.getContext().getResources().getColor(Colors.bk_eval_blue));
        }
        CompositeView compositeView = view.findViewById(IdRes2.bk_logo_comp);
        if(compositeView != null) {
            // The base size is one seventh of the real display height, for example 2400 / 7 = 342,
            // with 171 and 342 passed on and a left margin of 342 / 3 = 114.
            int size = DisplayInfo.getRealSize(DisplayInfo.getDefaultDisplay2()).y / 7;
            new SvgPlaceholderView(compositeView, size / 2, size, "v_logo_translucent_bk.svg") {
                @Override
                public int leftMarginFor(int canvasWidth) {
                    return size / 3; }
            };
        }
    }
    /**
     * The scoreMax parameter sets maxValue and the arc's maximum, while the second arc uses the
     * scoreMax field from the constructor, so the two can differ.
     */
    public void setScore(double scoreMax, double currentMin, double current, int scrollColor, int arcThickness) {
        maxValue = scoreMax;
        ArcProgressView pv = progressView;
        pv.setMaxProgress(scoreMax);
        pv.setReversed(true);
        pv.setBaseColor(scrollColor);
        pv.setArcThickness(arcThickness);

        ThemeRegistry.getTheme("eval_ProgTheme").apply(pv);
        pv.addArc(currentMin, scoreMin);
        pv.addArc(current, this.scoreMax);
        // The text shows the floored value, so a current value of 73.8 with a maximum of 100 reads
        // "73/100".
        updateText((int) Math.floor(current));
    }
    public void updateText(int newValue) {
        // maxValue is truncated to an int for display.
        progressText.setText(newValue + "/" + (int) maxValue);
    }
}
