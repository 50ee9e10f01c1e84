/*
 * Renders an evaluation card showing the latest cached test result of its item. buildCard creates
 * the tile, addLayers adds a status text layer, a time text layer and two looping Lottie
 * animations, and updateText fills them; bindHolder reruns updateText when a tile is reused.
 * updateText finds the layers by the labels "statusLayer" and "timeLayer" and the first animation
 * by its view id. Those labels and the id must therefore match between the two methods, and
 * addLayers must run first.
 */
package selvolix.smartalytics.devicetopic;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.app2.items.model.DynamicItem;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.card.render.BaseCardLayoutRenderer;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.DimenRes;
import selvolix.smartalytics.evaluation.ResultMapper;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.cards.EvalResultCache;
import selvolix.smartalytics.evaluation.items.EvalItem;
import selvolix.smartalytics.result.TestResult;
import selvolix.smartalytics.ui.view.CompositeView;
import selvolix.smartalytics.ui.view.chart.DrawableRenderer;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;

public class DefaultPolicy extends BaseCardLayoutRenderer {

    @Override
    public TileContainer createHolder(BaseItem baseItem) {
        return buildCard((DynamicItem) baseItem);
    }

    @Override
    public void bindHolder(TileContainer container, BaseItem baseItem) {
        updateText(container, (DynamicItem) baseItem);
    }

    void addLayers(TileContainer cell, BaseItem video) {
        CompositeView cv = cell.content;

        // Status layer, found again by this label in updateText.
        TextMarker marker = new TextMarker("", true);
        marker.setLabel("statusLayer");
        marker.setRelativeBounds(new RelativeRect(0.1f, 0.5f, 0.85f, 0.67f));
        cv.addLayer(marker);

        marker = new TextMarker("", false);
        // Smaller 14sp layer for the last run time.
        marker.setLabel("timeLayer");
        marker.getPaint().setTextSize(UiUtils.spToPx(14));
        marker.setRelativeBounds(new RelativeRect(0.1f, 0.73f, 0.85f, 0.88f));
        cv.addLayer(marker);

        new DrawableRenderer(null);
        ViewGroup group = cell.getLayout();
        LottieAnimationView anim = new LottieAnimationView(group.getContext());
        // Fixed id that updateText uses to find this animation and choose its file.
        anim.setId(368741);
        anim.setRepeatMode(LottieDrawable.RESTART);
        anim.setRepeatCount(LottieDrawable.INFINITE);
        int size = UiUtils.spToPx(40);
        // 1.5 wide by 1 high, that is 60 by 40 sp in pixels, with a medium margin, pinned right
        // and centred vertically.
        RelativeLayout.LayoutParams params = LayoutParamsFactory.relativeLayoutParams(size * 3 / 2, size, UiUtils.getDimensionPixelSize2(DimenRes.margin_medium));
        ViewFactory.applyProperty(params, params1 -> {
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params1.addRule(RelativeLayout.CENTER_VERTICAL);
        });
        group.addView(anim, params);

        // The second animation gets no id, so updateText cannot find it; its file is set only
        // here.
        anim = new LottieAnimationView(group.getContext());
        anim.setRepeatMode(LottieDrawable.RESTART);
        anim.setRepeatCount(LottieDrawable.INFINITE);
        anim.setAnimation("ani_eval_card_progress.json");
        // Square of half the item height with a right margin of the full height, so height 200
        // gives 100 by 100, placed 200 from the right.
        size = video.getHeight() / 2;
        params = LayoutParamsFactory.relativeLayoutParams(size, size, 0 /*left*/, 0 /*top*/, video.getHeight() /*right*/, 0 /*bottom*/);
        ViewFactory.applyProperty(params, params1 -> {
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params1.addRule(RelativeLayout.CENTER_VERTICAL);
        });
        group.addView(anim, params);
    }

    @Override
    public void updateText(TileContainer container, DynamicItem dynamicItem) {
        bindContainer(container, dynamicItem);
        try {
            // The item's supplier must yield an EvalItem; the string form of its descriptor is the
            // key into the result cache.
            EvalItem evalItem = (EvalItem) dynamicItem.getSupplier().call();
            String evalDescriptor = evalItem.getDescriptor().toString();
            TestResult result = EvalResultCache.getCachedResult(evalDescriptor);
            // Defaults shown when no result is cached: not-tested text, the theme text colour and
            // an empty date.
            String status = UiUtils.getString2(StringRes2.not_tested);
            Integer color = AppTheme.getTextColor();
            String date = "";
            if (result != null) {
                ResultMapper model = evalItem.getDescriptor().resultInterpreter;
                // The item's own interpreter is used first, and the global status model otherwise.
                if (model == null) {
                    model = EvalManager.getEvalStatusModel();
                }
                try {
                    model.apply(result);
                    status = model.getText();
                    color = model.getNumber();
                    // Empty text falls back to the global model's text, while the colour from the
                    // first model is kept.
                    if (status == null || status.isEmpty()) {
                        ResultMapper resultMapper =  EvalManager.getEvalStatusModel();
                        resultMapper.apply(result);
                        status = resultMapper.getText();
                    }
                }
                catch (Throwable throwable) {
                    // A mapping failure is logged and keeps whatever status and colour were set
                    // before it.
                    Logger2.logObjects(">tpcprs result threw ", throwable);
                }
                // The start time is a numeric string; if it cannot be parsed or formatted, the
                // date stays empty.
                String lastRun = result.getStartTime();
                if (lastRun != null) {
                    date = ObjectUtils.callOrDefaultLogged(() -> Formats.formatShortDateTime(Long.parseLong(lastRun)), "");
                }
            }
            TextMarker marker = (TextMarker) container.content.findLayer("statusLayer");
            marker.setTarget(formatStatus(status));
            marker.getPaint().setColor(color);
            marker.getPaint().setTypeface(AppTheme.getRegularTypeface());
            marker = (TextMarker) container.content.findLayer("timeLayer");
            marker.setTarget(date);
            marker.getPaint().setTypeface(FontCache.getRegularTypeface());
            // Looks the view up by the id set in addLayers; a null result skips the animation
            // step.
            LottieAnimationView anim = ObjectUtils.callOrDefaultLogged(() -> (LottieAnimationView) container.getLayout().findViewById(368741), null);
            if (anim != null) {
                // The file name comes from InAppStore, with ani_pro_feature.json when that call
                // fails.
                String animation = ObjectUtils.callOrDefaultLogged(() -> InAppStore.applyToStore(InAppStore::getStoreName), "ani_pro_feature.json");
                anim.setAnimation(animation);
                anim.playAnimation();
            }
            // Text and paint of the layers changed, so layout and a redraw are requested.
            container.content.requestLayout();
            container.content.invalidate();
        }
        catch (Throwable throwable) {
            // Any failure, such as a missing layer or a supplier that does not yield an EvalItem,
            // is logged, and the card keeps whatever was updated before it.
            Logger2.logObjects(">evlrsltprs update threw ", throwable);
        }
    }

    @Override
    public TileContainer buildCard(DynamicItem dynamicItem) {
        TileContainer container = new TileContainer(dynamicItem.getWidth(), dynamicItem.getHeight());
        RelativeLayout main = container.getLayout();
        // Left and right padding come from the item's gravity value, top and bottom from its
        // padding.
        main.setPadding(dynamicItem.getGravity(), dynamicItem.getPadding(), dynamicItem.getGravity(), dynamicItem.getPadding());
        // The badge starts hidden here.
        updateBadge(main, dynamicItem, false);
        // The layers must exist before updateText looks them up.
        addLayers(container, dynamicItem);
        updateText(container, dynamicItem);
        return container;
    }

    String formatStatus(String text) {
        // Upper-cases with the default locale; a null status throws here, and updateText catches
        // it.
        return text.toUpperCase();
    }

}
