/*
 * Renders an evaluation summary inside a base card layout: addContent adds a thin progress bar, a
 * stats subtitle below it and, for checked items, a looping Lottie animation, while bindModel
 * refreshes background, badge, state, subtitle and bar on an existing holder. The item's supplier
 * is read as an int array of passed, failed and suitable counts. getSubtitle and updateProgress
 * each call the supplier on their own, so one bind can evaluate it twice.
 */
package selvolix.smartalytics.card;

import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import selvolix.smartalytics.app2.ColorAlpha;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.grid.TileContainer;
import selvolix.smartalytics.app2.items.model.BaseItem;
import selvolix.smartalytics.app2.items.model.DynamicItem;
import selvolix.smartalytics.card.render.BaseCardLayoutRenderer;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.ui.view.CompositeView;
import selvolix.smartalytics.ui.view.chart.PathShape;
import selvolix.smartalytics.ui.view.chart.RelativeRect;

import io.selvolix.zinny.R;

public class EvalSummaryCard extends BaseCardLayoutRenderer {
    @Override public void addContent(RelativeLayout cardView, DynamicItem item) {

        int smallMargin = UiUtils.getDimensionPixelSize2(R.dimen.margin_tiny);
        // Bar is two fifths of the card width and one sixteenth of its height, e.g. a 500x320 card
        // gives a 200x20 px bar.
        int lineWidth = item.getWidth() * 2 / 5;
        int lineHeight = item.getHeight() / 16;

        // Id 12451 is what the subtitle positions itself against (BELOW) and what bindModel uses
        // to find the bar again with findViewById.
        CompositeView progressBar = new CompositeView(cardView.getContext(), null);
        progressBar.setId(12451);

        RelativeLayout.LayoutParams relParams = LayoutParamsFactory.relativeLayoutParams(lineWidth, lineHeight, 0, AppTheme.getMarginLarge());
        ViewFactory.applyProperty(relParams, rp -> {
            rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        });
        cardView.addView(progressBar, relParams);
        // The layers are filled right away, so a newly built card shows the bar before any
        // bindModel call.
        updateProgress(progressBar, item);

        RelativeLayout.LayoutParams textParams = LayoutParamsFactory.relativeLayoutParams(-2, -2, 0, 0, smallMargin, AppTheme.getMarginMedium());
        ViewFactory.applyProperty(textParams, rp -> {
            rp.addRule(RelativeLayout.BELOW, 12451);
            rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        });
        // Id 12411 tags the subtitle, whose text is the joined stats or null when the supplier
        // gives nothing.
        TextView createdDate = ViewFactory.textView(ViewProps.withId(12411), getSubtitle(item), ColorAlpha.withAlpha(0xff888888, 0x53), ViewProps.textSize(12f), ViewProps.textGravity(Gravity.CENTER_VERTICAL), AppTheme.getBoldTypeface()
                 , textParams);

        cardView.addView(createdDate);


        // The animation is added only when the card is built for a checked item; bindModel neither
        // adds nor removes it, so a later change of the checked state does not show here.
        if (item.isChecked()) {

            // Animation box is 26sp converted to px for the height and 1.5 times that for the
            // width, e.g. h 78 px gives w 117 px.
            int h = UiUtils.spToPx(26f);
            int w = h * 3 / 2;
            RelativeLayout.LayoutParams animationParams = LayoutParamsFactory.relativeLayoutParams(w, h, AppTheme.getMarginSmall(), 0, smallMargin, AppTheme.getMarginSmall());
            ViewFactory.applyProperty(animationParams, rp -> {
                rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rp.addRule(RelativeLayout.ALIGN_BOTTOM, 12402);
            });
            LottieAnimationView animationView = ViewFactory.lottieAnimationView(animationParams);

            cardView.addView(animationView);

            animationView.setRepeatMode(LottieDrawable.RESTART);
            animationView.setRepeatCount(LottieDrawable.INFINITE);
            // The asset name comes from the store lookup, with "ani_pro_feature.json" as the
            // default handed to callOrDefaultLogged.
            String animationFile = ObjectUtils.callOrDefaultLogged(() -> InAppStore.applyToStore(InAppStore::getStoreName), "ani_pro_feature.json");
            animationView.setAnimation(animationFile);
            animationView.playAnimation();
        }
    }


    @Nullable @Override public String getSubtitle(DynamicItem item) {

        // The supplier result is cast to int[]; when it is null the subtitle is null. Example: {6,
        // 2, 10} becomes "6 / 2 / 10" via joinInts.
        int[] stats = (int[])ObjectUtils.callOrDefaultLogged(() -> (int[])item.getSupplier().call(), (int[]) null);
        return stats != null ? Formats.joinInts(stats, " / "): null;
    }

    @Override public void bindModel(TileContainer tileContainer, DynamicItem item) {

        applyBackground(tileContainer, item);

        // The badge is shown only when the item carries one.
        applyBadge(tileContainer.getView(), item, item.getBadge() != null);
        applyViewState((View)tileContainer.getView(), item);
        // getSubtitleView may return null for a holder without the subtitle, in which case only
        // the bar is refreshed.
        TextView dateView = getSubtitleView(tileContainer);
        if (dateView != null)
            dateView.setText(getSubtitle(item));
        // find the correct child view
        try {
            // The lookup and cast sit inside try, so a missing or different view with id 12451 is
            // logged instead of breaking the whole bind.
            updateProgress((CompositeView) tileContainer.getView().findViewById(12451), item);
        }
        catch (Throwable e) { Logger2.logObjects("|>evlsumprs update (topic eval status prog ) threw ", e); }
    }

    void updateProgress(CompositeView progressBar, BaseItem item){

        // Stats are read as [passed, failed, suitable]; a null result returns early and leaves the
        // existing layers as they are.
        int[] stats = (int[])ObjectUtils.callOrDefaultLogged(() -> (int[])item.getSupplier().call(), (int[])null);
        if (stats == null)
            return;

        int passed = stats[0];
        int failed = stats[1];
        int suitable = stats[2];
        float greenPerc = .0f, orangePerc = .0f;


        // When suitable is 0 both fractions stay 0, which avoids dividing by zero and leaves only
        // the background track with any length.
        if (suitable != 0) {
            // The first segment uses failed/suitable and the second passed/suitable. Example:
            // passed 6, failed 2, suitable 10 gives 20 and 60 percent, so the segments span 0..0.2
            // and 0.2..0.8.
            greenPerc = failed * 100f / suitable;
            orangePerc = passed * 100f / suitable;
        }

        float greenLen = greenPerc * 1f / 100;
        float orangeLen = orangePerc * 1f / 100;
        // Clearing before adding keeps repeated binds from stacking more layers.
        progressBar.getLayers().clear();
        // Full-width track in the screen background color, added before the two colored segments.
        PathShape orangeBar = createBar(.0f, 1.0f, AppTheme.getScreenBkColor());
        progressBar.addLayer(orangeBar);

        orangeBar = createBar(.0f, greenLen, AppTheme.getGreen2Color());
        progressBar.addLayer(orangeBar);

        PathShape greenBar = createBar(greenLen, orangeLen + greenLen, AppTheme.getFailColor());
        progressBar.addLayer(greenBar);

    }

    PathShape createBar(float start, float end, int color) {

        // Plain rectangle covering the bar's full height, with its horizontal extent given as
        // fractions from start to end of the bar view.
        PathShape rid = new PathShape<>(rect -> PathShape.rectPath(rect));
        rid.setRelativeBounds(new RelativeRect(start, .0f, end, 1f));
        Paint paint = rid.getPaint();
        paint.setColor(color);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        return rid;
    }

}
