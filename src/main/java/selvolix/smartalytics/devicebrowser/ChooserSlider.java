/*
 * Draws a segmented chooser on a SliderView: each label sits in a filled cell with equal gaps
 * between cells, the track spans from the centre of the first cell to the centre of the last, and
 * a selection bar in the accent colour covers the track up to the chosen cell. layoutItems
 * computes itemWidth, which createLabel reads, and it adds a new selection layer on each call. For
 * that reason redraw clears the view's layers, keeping the track, before laying out again.
 * fitToWidth sizes the view from the label count and spacingRatio.
 */
package selvolix.smartalytics.devicebrowser;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.listings.ColorIds;
import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.view.SliderView;
import selvolix.smartalytics.ui.view.chart.Layer;
import selvolix.smartalytics.ui.view.chart.PathShape;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;

public class ChooserSlider extends ViewWrapper<SliderView> {

    public RectF padding; //relative
    public float textSize; //pixels, set 1 to fit into a cell
    public float strokeWidth;

    protected String[] labels;
    protected float itemWidth;

    protected PathShape selectionLayer;

    public float spacingRatio = .1f;

    public int inactiveColor;
    public int accentColor;

    public ChooserSlider(SliderView view, @NonNull String... labels) {
        this.view = view;
        this.labels = labels;
        strokeWidth = 0.48f;

        accentColor = UiUtils.getColor(ColorIds.chooser_main);
        UiUtils.getColor(ColorIds.white);
        inactiveColor = UiUtils.getColor(ColorIds.gray_light);
    }

    Layer createLabel(int i, String s, int color) {
        Layer label = new Layer(s);
        // Cell i takes the even slot 2i, so with three labels (itemWidth 0.2) the cells span
        // 0–0.2, 0.4–0.6 and 0.8–1.0.
        RelativeRect rr = new RelativeRect(2 * i * itemWidth, spacingRatio, (2 * i + 1) * itemWidth, 1f - spacingRatio);
        label.addPath(rr, Paint.Style.FILL, color);
        RelativeRect rr2 = rr.copy();
        rr2.top = 0.2f;
        rr2.bottom = 0.8f;
        TextMarker tm = label.addText(rr2, Color.WHITE, (byte) 31);
        tm.setWidthFlag((byte) 11);
        Paint paint = tm.getPaint();
        paint.setTypeface(FontCache.getBoldTypefaceOrLoad());
        // Any size above 1 is taken as pixels and turns auto sizing off; otherwise the marker
        // sizes the text itself.
        if (textSize > 1f) {
            tm.setAutoSize(false);
            paint.setTextSize(textSize);
        }
        if (this.padding != null) {
            rr2.left += padding.left;
            rr2.right -= padding.right;
            rr2.top += padding.top;
            rr2.bottom -= padding.bottom;
        }
        return label;
    }

    public void redraw(int index) { //or 'selection'
        PathShape trackLayer = view.getTrackLayer();
        view.getLayers().clear();
        view.addLayer(trackLayer);
        layoutItems(index);
        view.invalidate();
    }

    public ChooserSlider fitToWidth(int widthPix) {
        ViewGroup.LayoutParams lp = UiUtils.getLayoutParams(view);
        lp.width = widthPix;
        int cellWidth = widthPix / (2 * labels.length);
        // The height is one pixel less than a cell width, scaled by 1 + 2·spacingRatio. For
        // example, 600 px across three labels gives 100 px cells and 99 × 1.2 = 118.8 before
        // ObjectUtils.floor.
        lp.height = labels != null ? ObjectUtils.floor((cellWidth - 1) * (1 + 2 * spacingRatio)) : 1;
        return this;
    }

    public ChooserSlider layoutItems(int selection) {
        PathShape trackLayer = view.getTrackLayer();
        RelativeRect back_rr = trackLayer.getRelativeBounds();

        // n cells and n−1 gaps share the width equally, so three labels give 1/5 = 0.2.
        itemWidth = 1f / (labels.length * 2 - 1);
        back_rr.left = itemWidth / 2f;
        back_rr.right = 1f - itemWidth / 2f;

        trackLayer.setStrokeScale(strokeWidth);
        Paint paint = trackLayer.getPaint();
        paint.setColor(inactiveColor);

        selectionLayer = new PathShape();
        RelativeRect rr2 = back_rr.copy();
        // The bar ends at the centre of the selected cell: selection 1 with itemWidth 0.2 gives
        // 0.1 + 0.4 = 0.5, while selection 0 leaves it zero-length at 0.1.
        rr2.right = itemWidth / 2f + 2 * (selection) * itemWidth;
        selectionLayer.setRelativeBounds(rr2);
        selectionLayer.setStrokeScale(strokeWidth);
        paint = selectionLayer.getPaint();
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setColor(accentColor);
        view.addLayer(selectionLayer);
        for (int i = 0; i < labels.length; i++) {
            int color = i <= selection ? accentColor : inactiveColor;
            Layer label = createLabel(i, labels[i], color);
            view.addMarker(label);
        }
        return this;
    }

    public int getItemCount() {
        return labels.length;
    }

    public ChooserSlider apply() {
        return this;
    }
}
