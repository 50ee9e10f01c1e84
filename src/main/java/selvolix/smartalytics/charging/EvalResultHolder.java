/*
 * Builds a card tile that shows one evaluation's latest stored result. A row at the top left holds
 * the icon and title. Two text layers at the lower right show the status text and the start time.
 * A spinner view sits under the row, and a Lottie animation sits in the top right corner. The
 * constructor builds the row, then the layers, then calls updateResult once. updateResult reads
 * the cached result through the source item's supplier, maps it to a text and a color, and fills
 * the layers. When the key passed in matches this tile's descriptor, it also calls animateResult
 * with a code for the outcome. Layers are found by the labels "statusLayer" and "timeLayer", so
 * those labels must stay in step between buildLayers and the methods that look them up.
 */
package selvolix.smartalytics.charging;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import selvolix.smartalytics.app2.DimenIds;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.animation.DrawableAnimationController;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.app2.items.model.DynamicItem;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.CardStyle;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.eval.model.EvaluationDescriptor;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.ResultMapper;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.cards.EvalResultCache;
import selvolix.smartalytics.result.TestResult;
import selvolix.smartalytics.evaluation.items.EvalItem;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;

import java.util.Objects;

public class EvalResultHolder extends TileContainer {

    public EvaluationDescriptor descriptor;
    ImageView spinnerView;
    LottieAnimationView animationView;
    int outerPadding;
    int innerSpacing;
    int innerPadding;
    DynamicItem source;

    /**
     * outerPadding and innerPadding must be set before addResultRows, which uses them for the icon
     * margins. addResultRows sets innerSpacing itself.
     */
    public EvalResultHolder(DynamicItem source, EvaluationDescriptor descriptor) {
        super(source.getWidth(),  source.getHeight());
        this.source = source;
        this.descriptor = descriptor;
        TileContainer header = new TileContainer(source.getWidth(), source.getHeight());
        header.getView().setPadding(source.getGravity(), source.getPadding(), source.getGravity(), source.getPadding());

        outerPadding = UiUtils.spToPx(8.0F);
        innerPadding = UiUtils.spToPx(4.0F);
        addResultRows(source);
        buildLayers(source);
        // With a null key the match check in updateResult cannot equal a non-null descriptor
        // string, so this first fill shows the stored result without starting an animation.
        updateResult(null);

    }

    /**
     * Each layer's relative bounds are fractions of the tile. The status text spans 0.15 to 0.95
     * across and 0.5 to 0.67 down, and the time text sits just under it, from 0.73 to 0.88. Both
     * are right aligned.
     */
    void buildLayers(BaseItem bittem) {
        int textSize = UiUtils.getDimensionPixelSize2(Dimens.text_18);
        TextMarker layer = new TextMarker("", textSize);
        layer.setLabel("statusLayer");
        layer.setRelativeBounds(new RelativeRect(.15f, .5f, .95f, .67f));
        layer.setGravity(Gravity.RIGHT);
        content.addLayer(layer);

        TextMarker dLayer = new TextMarker("", false);
        dLayer.setLabel("timeLayer");
        dLayer.getPaint().setTextSize(UiUtils.spToPx(14.0F));

        // Falls back to the theme's text color when the item is not a DynamicItem or its config
        // cannot be read.
        int dateColor = ObjectUtils.callOrDefaultLogged(() -> ((DynamicItem) bittem).getConfig().textColor,
                AppTheme.getTextColor());
        dLayer.getPaint().setColor(dateColor);
        dLayer.setRelativeBounds(new RelativeRect(.15f, .73f, .95f, .88f));
        dLayer.setGravity(Gravity.RIGHT);
        content.addLayer(dLayer);

        animationView = new LottieAnimationView(view.getContext());
        animationView.setRepeatMode(LottieDrawable.RESTART);
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        int sz = UiUtils.spToPx(28.0F);
        // One and a half times the base size. If sz comes to 56 px, startSize is 84 and sz / 2 is
        // 28.
        int startSize = sz * 3/2;
        RelativeLayout.LayoutParams params =
                LayoutParamsFactory.relativeLayoutParamsWithMargin(startSize, sz /2, UiUtils.getDimensionPixelSize2(Dimens.margin_medium));
        ViewFactory.applyProperty(params, prm -> {
            prm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            prm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        });
        view.addView(animationView, params);

        UiUtils.dp2Px(26.0F);
        // the spinner sits below the row layout (id 12400), aligned to its left edge
        RelativeLayout.LayoutParams spinnerParams = LayoutParamsFactory.relativeLayoutParamsWithMargins(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, outerPadding, 0);
        ViewFactory.applyProperty(spinnerParams, prms -> {
            prms.addRule(RelativeLayout.ALIGN_LEFT, 12400);
            prms.addRule(RelativeLayout.CENTER_HORIZONTAL);
            prms.addRule(RelativeLayout.BELOW, 12400);
        });
        spinnerView = ViewFactory.imageView(spinnerParams, ImageView.ScaleType.FIT_XY);
        view.addView(spinnerView);
        int height = bittem.getHeight() / 2;
    }

    /**
     * Finds existing views by id before creating new ones, so a second call updates the icon and
     * title in place instead of adding duplicates. The row is created once and pinned to the top
     * left of the tile.
     */
    protected void addResultRows(DynamicItem item) {
        int pad = UiUtils.getDimensionPixelSize2(DimenIds.margin_tiny);
        innerSpacing = UiUtils.spToPx(4.0F);
        // The icon is a square of this many pixels on each side.
        int cellWidth = computeCellSize(item);
        // view ids: 12400 row layout, 12401 icon, 12405 title
        LinearLayout root = (LinearLayout) view.findViewById(12400);
        if (root == null) {
            root = ViewFactory.horizontalLinearLayout(ViewProps.withId(12400), ViewProps.padding(new int[]{pad}));
            RelativeLayout.LayoutParams rootParams = LayoutParamsFactory.relativeLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewFactory.applyProperty(rootParams, prms -> {
                prms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                prms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            });
            view.addView(root, rootParams);
            root.setGravity(Gravity.CENTER_VERTICAL);
        }
        Drawable d = item.getIcon();
        if (d != null) {
            // The icon is tinted with the item's configured text color so it matches the title.
            d = UiUtils.tintDrawable(d, item.getConfig().textColor);
            ImageView image = (ImageView) root.findViewById(12401);
            if (image != null) {
                image.setImageDrawable(d);
            } else {
                root.addView(ViewFactory.imageView(ViewProps.withId(12401),
                        LayoutParamsFactory.marginLayoutParams(cellWidth, cellWidth, outerPadding, innerSpacing, innerPadding, innerSpacing)
                        , ImageView.ScaleType.CENTER_INSIDE, d));
            }
        }
        // A label that is null or fails to load skips the title entirely.
        String titleText = ObjectUtils.callOrDefaultLogged(() -> item.getLabel(), null);
        TextView lblView;
        if (titleText != null) {
            // This lookup searches the whole tile view, while the icon lookup searches only the
            // row.
            lblView = (TextView) view.findViewById(12405);
            if (lblView != null) {
                lblView.setText(titleText);
                item.getTitleStyle().applyAll(lblView);
            } else {
                root.addView(ViewFactory.textView(ViewProps.withId(12405), titleText
                        , item.getTitleStyle(), AppTheme.getBoldTypeface()));
            }
        }
        root.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Zero and negative codes return immediately, so the -1 that updateResult passes for an
     * unmatched color changes nothing. Any other code first restores both text layers and stops a
     * spinner whose controller is stored in the view's tag.
     */
    public void animateResult(int evalColor) {
        if (evalColor <= 0) {
            return;
        }

        content.findLayer("statusLayer").setVisible(true);
        content.findLayer("timeLayer").setVisible(true);
        DrawableAnimationController progressController =
                ObjectUtils.callOrDefaultLogged(() -> (DrawableAnimationController) UiUtils.getTagOfType(spinnerView,
                        DrawableAnimationController.class), null);
        // The controller is released and the tag cleared, so a later call does not find and
        // release it a second time.
        if (progressController != null) {
            progressController.release();
            spinnerView.setVisibility(View.GONE);
            spinnerView.setTag(null);
        }
        // 8, 16 and 32 are final states; anything else shows the progress animation
        if (evalColor != 8
                && evalColor != 16
                && evalColor != 32) {
            content.findLayer("statusLayer").setVisible(false);
            content.findLayer("timeLayer").setVisible(false);
            spinnerView.setVisibility(View.VISIBLE);
            DrawableAnimationController progressBarAnimation =
                    new DrawableAnimationController(view.getContext(), DrawableRes2.progress_bar_ani_v);
            spinnerView.setImageDrawable(progressBarAnimation.getDrawable());
            spinnerView.setTag(progressBarAnimation);
            progressBarAnimation.setAnimating(true);

        }
        content.invalidate();
    }

    /**
     * Every step runs inside one try block. An error such as the supplier returning something
     * other than an EvalItem is logged, and the layers keep whatever they already showed.
     */
    public void updateResult(String evalKey) {
        Logger2.logObjects(">evlhld update ", evalKey);
        Drawable dk = source.getBackground();
        if (dk != null) {
            // The source background is copied, not shared, before being set on the content.
            content.setBackground(UiUtils.copyDrawable(dk));
        }
        try {
            EvalItem item = (EvalItem) source.getSupplier().call();
            EvaluationDescriptor descriptor = item.getDescriptor();
            TestResult result = EvalResultCache.getCachedResult(descriptor.toString());
            // Defaults used when no result is cached: the "not tested" text, the theme text color,
            // and an empty time.
            String resultText = UiUtils.getString2(StringRes2.not_tested);
            Integer resultNumber = AppTheme.getTextColor();
            String timeText = "";
            if (result != null) {

                // A mapper set on the descriptor takes priority over the manager's shared one.
                ResultMapper evalStatusModel = item.getDescriptor().resultInterpreter;
                if (evalStatusModel == null) {
                    evalStatusModel = EvalManager.getEvalStatusModel();
                }
                try {
                    evalStatusModel.apply(result);
                    resultText = evalStatusModel.getText();
                    resultNumber = evalStatusModel.getNumber();

                    //emergency backup if resultText is blank
                    if (resultText == null || resultText.isEmpty()) {
                        // Only the text is taken from the fallback mapper. resultNumber keeps the
                        // color from the first mapper.
                        evalStatusModel = EvalManager.getEvalStatusModel();
                        evalStatusModel.apply(result);
                        resultText = evalStatusModel.getText();
                    }
                    // Only the tile whose descriptor string equals the updated key animates, so
                    // other tiles refreshed with the same key just redraw.
                    if (Objects.equals(evalKey, descriptor.toString())) {
                        Logger2.logObjects(">tpcprs animating eval", evalKey);
                        // The mapped color is compared with the theme colors to pick a code. A
                        // pass gives 8, a fail gives 32, orange gives 16, and any other color
                        // gives -1, which animateResult ignores.
                        if (resultNumber.intValue() == AppTheme.getPassColor()) {
                            animateResult(8);
                        } else if (resultNumber.intValue() == AppTheme.getFailColor()) {
                            animateResult(32);
                        } else if (resultNumber.intValue() == AppTheme.getOrangeColor()) {
                            animateResult(16);
                        } else {
                            animateResult(-1);
                        }
                    } else {
                        Logger2.logObjects(">tpcprs skip ani ", descriptor);
                    }
                } catch (Throwable th) {
                    Logger2.logObjects(">tpcprs result threw ", th);
                }

                String date = result.getStartTime();
                if (date != null) {
                    // The start time is read as a millisecond string. If it does not parse, the
                    // time text stays empty.
                    timeText = ObjectUtils.callOrDefaultLogged(() -> Formats.formatShortDateTime(Long.parseLong(date)), "");
                }
            }
            TextMarker layer = (TextMarker) content.findLayer("statusLayer");
            layer.setTarget(resultText.toUpperCase());
            layer.getPaint().setColor(resultNumber.intValue());
            layer.getPaint().setTypeface(AppTheme.getRegularTypeface());
            TextMarker dLayer = (TextMarker) content.findLayer("timeLayer");
            dLayer.setTarget(timeText);
            dLayer.getPaint().setTypeface(AppTheme.getBoldTypeface());
            // The Lottie animation plays only for items that have a badge. The asset name comes
            // from the store, or "ani_pro_feature.json" if the lookup fails.
            if (source.getBadge() != null) {
                String aniResource = ObjectUtils.callOrDefaultLogged(
                        () -> InAppStore.applyToStore(InAppStore::getStoreName)
                        , "ani_pro_feature.json");
                animationView.setAnimation(aniResource);
                animationView.playAnimation();
            }
            content.requestLayout();
            content.invalidate();
        } catch (Throwable th) {
            Logger2.logObjects(">evlrsltprs update threw ", th);
        }
    }

    /**
     * Divides the item width by the icon width ratio from its style, or by 8.0 when the ratio
     * cannot be read. A 320 px wide item with no ratio gives 40. The result is rounded.
     */
    public int computeCellSize(DynamicItem item) {
        float cellRatio = ObjectUtils.callOrDefault(
                () -> (Float) item.getConfig().getAttribute(CardStyle.iconWidthRatioKey), 8.0F);
        return ObjectUtils.round(item.getWidth() / cellRatio);
    }


}
