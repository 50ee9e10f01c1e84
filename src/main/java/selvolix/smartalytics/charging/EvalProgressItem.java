/*
 * Builds one tile of an evaluation grid: a square composite view made of an optional decoration
 * layer and an inset icon, with a circular progress arc drawn around it when the model wraps an
 * EvalGroup. The constructor runs three steps in a fixed order. bindItemView sizes the view and
 * rebuilds its layers. prepare looks up and styles the arc and stores it in progressArc.
 * bindGridValues then feeds the group's counts into that arc, so it must come after prepare.
 * Models of any other type get an invisible arc and no values.
 */
package selvolix.smartalytics.charging;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.BaseStyle;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.evaluation.Colors;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.items.ActionItem;
import selvolix.smartalytics.evaluation.items.EvalGroup;
import selvolix.smartalytics.ui.view.ArcProgressView;
import selvolix.smartalytics.ui.view.CompositeView;
import selvolix.smartalytics.ui.view.chart.AbstractRenderer;
import selvolix.smartalytics.ui.view.chart.DrawableRenderer;
import selvolix.smartalytics.ui.view.chart.RelativeRect;

/**
 * Tile holder whose model is expected to be an ActionItem; the casts in prepare and bindGridValues
 * rely on that.
 */
public class EvalProgressItem extends ActionCell<View, Object> {

    AbstractRenderer layerDecoration;
    public int itemSize;
    public float itemInset;
    ArcProgressView progressArc;
    CompositeView itemView;

    /**
     * layerDecoration may be null, in which case only the icon layer is drawn. itemInset is a
     * fraction of the tile's side, not pixels.
     */
    public EvalProgressItem(View view, ActionItem model
        , @Nullable AbstractRenderer layerDecoration
        , int itemSize, float itemInset) {
        super(view, model);
        this.layerDecoration = layerDecoration;
        this.itemSize = itemSize;
        this.itemInset = itemInset;
        bindItemView();
        prepare();
        bindGridValues();
        // Needed because bindItemView changed the item view's layout params in place, and those
        // changes only take effect on the next layout pass.
        view.requestLayout();
    }

    /**
     * Leaves progressArc null when the layout has no arc view, so bindGridValues can tell the tile
     * has no progress to show.
     */
    @Override
    void prepare() {
        progressArc = (ArcProgressView) view.findViewById(IdRes2.eval_progress);
        if (progressArc == null) {
            return;
        }
        // Half of the configured thickness, so a 12 px dimension gives a 6 px arc.
        int width = UiUtils.getDimensionPixelSize2(Dimens.set_progress_thickness) /2;
        ArcProgressView arc = progressArc;
        double maxProgress = 0;
        if (((ActionItem) model).matchesType(EvalGroup.class)) {
            EvalGroup set = (EvalGroup) model.getValue();
            // The maximum is the group's progress count, starting from zero, so a group with 5
            // progress items gives a scale of 0 to 5.
            maxProgress += set.getProgressCount();
            arc.setMaxProgress(maxProgress);
            arc.setReversed(true);
            arc.setArcThickness(width);
            arc.setBaseColor(UiUtils.getColor(Colors.gray_very_light));
            // The theme is applied after the arc's own settings, so any property it sets overrides
            // the values just assigned.
            BaseStyle style = ThemeRegistry.getTheme("eval_GridProgTheme");
            style.applyAll(progressArc);
            // Two segments are added in this order, red then green, both starting at zero.
            // bindGridValues later supplies their actual values from the group's counts.
            arc.addArc(0.0, UiUtils.getColor(Colors.eval_red));
            arc.addArc(0.0, UiUtils.getColor(Colors.eval_green));
        } else {
            progressArc.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clearing the layers first keeps repeated binds from stacking duplicate decoration or icon
     * layers. The decoration is added before the icon, so the icon is drawn on top of it.
     */
    void bindItemView() {
        itemView = (CompositeView) view.findViewById(IdRes2.item_view);
        ViewGroup.LayoutParams floatParams = UiUtils.getLayoutParams(itemView);
        // Width and height are both set to itemSize, so the tile is always square.
        floatParams.height = floatParams.width = itemSize;
        itemView.getLayers().clear();
        if (layerDecoration != null) {
            itemView.addLayer(layerDecoration);
        }
        Drawable d;
        if ((d = model.getIcon()) != null) {
            AbstractRenderer<Drawable> renderer = new DrawableRenderer(d);
            // The bounds are fractions of the tile, so an inset of 0.1 places the icon in the box
            // from 0.1 to 0.9 on both axes.
            renderer.setRelativeBounds(new RelativeRect(
                itemInset, itemInset, 1f - itemInset, 1f - itemInset));
            renderer.setHeightFlag((byte) 31);
            renderer.setWidthFlag((byte) 11);
            itemView.addLayer(renderer);
        }
    }


    /**
     * Does nothing for tiles without an arc or for non-group models. It can be called again to
     * refresh the counts without rebuilding the arc.
     */
    public void bindGridValues() {
        if (progressArc == null) {
            return;
        }
        Double[] progValues;
        if (((ActionItem) model).matchesType(EvalGroup.class)) {
            progValues = ((EvalGroup) model.getValue()).getCounts();
            progressArc.setArcValues(progValues);
        }

    }
}
