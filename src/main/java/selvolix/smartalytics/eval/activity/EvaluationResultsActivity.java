/*
 * Shows the overall evaluation results: a score header, a results page with device info, a medal
 * chosen from the success rate, and a share button. onCreate wires these views and then calls
 * refreshResults, which reads an OverallEvalStatus from the results page, feeds the counts to the
 * header and passes the success rate to showMedal. showMedal maps the rate to a medal asset
 * through a shared lookup that is built on first use. MedalView draws that asset as an SVG layer
 * with the percentage and a status label on top. The activity is also registered as a Checklist
 * receiver, so accept can run a pending share once write permission is granted.
 */
package selvolix.smartalytics.eval.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.app2.events.Checklist;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.convert.RangeEntry;
import selvolix.smartalytics.convert.RangeLookupFunction;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.eval.model.OverallEvalStatus;
import selvolix.smartalytics.evaluation.Colors;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.LayoutIds;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.StyleRes;
import selvolix.smartalytics.evaluation.view.EvalBaseTheme;
import selvolix.smartalytics.charging.EvalResultsPage;
import selvolix.smartalytics.charging.ScoreHeaderView;
import selvolix.smartalytics.ui.activity.BaseActivity;
import selvolix.smartalytics.ui.view.CompositeView;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.chart.AbstractRenderer;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.SvgAnnotation;
import selvolix.smartalytics.ui.view.chart.TextMarker;

import java.io.IOException;

public class EvaluationResultsActivity extends BaseActivity  implements Consumer<Checklist> {

    private ViewGroup contentGroup;
    private EvalResultsPage resultsPanel;
    private ScoreHeaderView headerView;
    private MedalView medalView;
    private View logoView;
    private FullyRoundedButton shareButton;

    private boolean pendingShare;

    /**
     * Static and built lazily by initMedalBands, so every instance shares one lookup after the
     * first call.
     */
    static Function<Double, MedalAsset> medalBands;

    /**
     * The bands are checked in order: the first entry, ending at 1.0, carries no asset, then
     * bronze from 1.0, silver from 51.0 and gold from 91.0 upward. A rate of 73.4, for instance,
     * lands in the 51–91 band and yields silver.
     */
    static void initMedalBands() {
        if (medalBands != null)
            return;
        
        MedalAsset gold = new MedalAsset("v_medal_gold.svg");
        MedalAsset silver = new MedalAsset("v_medal_silver.svg");
        MedalAsset bronze = new MedalAsset("v_medal_bronze.svg");

        medalBands = new RangeLookupFunction<>(new RangeEntry<>(null, 1.0, null),
                new RangeEntry<>(1.0, 51.0, bronze), new RangeEntry<>(51.0, 91.0, silver),
                new RangeEntry<>(91.0, null, gold));
    }

    /**
     * Recomputes everything from the results page on each call. The header gets suitable, failed
     * and passed counts with a gray track of set_progress_thickness, and the success rate drives
     * the medal.
     */
    public void refreshResults() {
        OverallEvalStatus status = resultsPanel.showEvalDashboard();
        double successRate = status.successRate();

        int valSize = UiUtils.getDimensionPixelSize2(Dimens.set_progress_thickness);

        headerView.setScore(status.totalSuitableEvals, status.totalFailedEvals, status.totalPassedEvals,
                UiUtils.getColor(Colors.gray_progress), valSize);
        // update medal view
        Logger2.logDebug("eval success rate = " + Formats.formatDoubleFixed(successRate, 1));
        showMedal(successRate, medalView);
    }

    void shareResults() {
        // The share runs only when the store query for "FK_SHARE_EVAL_RES" returns true. Otherwise
        // the method returns before building any intent.
        Boolean shareEnabled = (Boolean) InAppStore.applyToStore(store -> store.queryPurchase("FK_SHARE_EVAL_RES", true));
        if (!shareEnabled) {
            return;
        }

        Intent intent = resultsPanel.createShareIntent(getContentResolver());
        // If the results page cannot build a share intent, nothing is started and no share is
        // tracked.
        if (intent != null) {
            Intent chooserIntent = Intent.createChooser(intent, "Share Image");
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this, chooserIntent);
            Analytics2.trackName("share_test_results");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity, through accept, as the receiver for permission checklists.
        addReceiver(this, 719);
        setTheme(StyleRes.EvalActivity);
        setContentView(LayoutIds.activity_evaluation_results);

        // load the text theme
        ThemeRegistry.getTheme("eval_TextTheme");

        contentGroup = (ViewGroup) findViewById(IdRes2.content_group);
        contentGroup.setBackgroundColor(ThemeRegistry.defaultTheme.backgroundColor);

        Integer rid = ObjectUtils.callOrDefaultLogged(() -> (Integer) AppState.menuFactory.findByName("eval_topbarAction"),
                DrawableRes2.ic_help_outline_white_v);
        // init top bar
        setTopBarTitle(getString(StringRes2.eval_results), DrawableRes2.ic_arrow_back_black_v, rid);
        topBar.getView().setBackgroundColor(UiUtils.getColor(Colors.bk_top_bar));
        topBar.getBackButton().setOnClickListener((v) -> goBack());
        topBar.getInfoButton().setOnClickListener(this::showInfoDialog);

        logoView = findViewById(IdRes2.bk_logo_image);
        resultsPanel = new EvalResultsPage();
        // Inserted at child index 1 of content_group, so the results page sits after the group's
        // first child.
        contentGroup.addView(resultsPanel.getView(), 1, ViewFactory.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Red and green are passed for the failed and passed parts of the score display.
        headerView = new ScoreHeaderView(findViewById(IdRes2.header_group), screenWidth,
                UiUtils.getColor(Colors.eval_red), UiUtils.getColor(Colors.eval_green));

        headerView.setImage.setImageResource(DrawableRes2.ic_eval_result_title_v);

        medalView = new MedalView(findViewById(IdRes2.medal_image));

        shareButton = findViewById(IdRes2.share_button);
        @ColorInt final int blueColor = UiUtils.getColor(Colors.bk_eval_blue);
        shareButton.getBackgroundLayer().setVisible(true);
        shareButton.setBackgroundInsets(blueColor, 1);
        shareButton.addTextLayer(getString(StringRes2.eval_share_results).toUpperCase(), UiUtils.getColor(Colors.white), null);
        shareButton.addDrawableLayer(UiUtils.getDrawable2(android.R.drawable.ic_menu_share), UiUtils.getColor(Colors.white),null);
        shareButton.setOnClickListener((v) -> shareResults());

        // Device info is filled before refreshResults, so the first dashboard render runs after
        // it.
        resultsPanel.fillDeviceInfo();
        refreshResults();

        // disable header bk image
        Boolean enableHeader = (Boolean) ThemeRegistry.getTheme("eval_BaseTheme").getAttribute(EvalBaseTheme.headerBkKey);
        // The header background is hidden only when the theme attribute is explicitly false. A
        // missing attribute leaves it visible.
        if (enableHeader != null && !enableHeader) {
            findViewById(IdRes2.bk_group).setVisibility(View.GONE);
        }

        Analytics2.trackName("open_test_results");
    }

    @Override
    public void accept(Checklist checklist) {
        // Runs only when a share is marked pending and WRITE_EXTERNAL_STORAGE is granted. The flag
        // is cleared first, so the share happens once per request.
        if (pendingShare && PermissionUtils.isGranted(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pendingShare = false;
            shareResults();
        }
    }

    // Help button click listener - shows the info dialog
    protected void showInfoDialog(View v) {
        Overlay dialog = new Overlay();
        dialog.setTitle(getString(StringRes2.eval_info_dlg_title));
        dialog.addText(getString(StringRes2.eval_info_results),
                UiUtils.getDimensionPixelSize2(Dimens.text_normal),
                AppTheme.getTextColor())
                .setPadding(0, 0, 0, UiUtils.getDimensionPixelSize2(Dimens.margin_large));
        showOverlay(dialog, null);
    }

    /**
     * Logs a debug line and does nothing when the intent is null. Otherwise it starts the activity
     * from p0.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity p0, Intent p1) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (p1 == null) {
            return;
        }
        p0.startActivity(p1);
    }

    /**
     * Wraps the medal CompositeView. The bold typeface is created once per wrapper and reused for
     * every text layer.
     */
    class MedalView extends ViewWrapper<CompositeView> {

        private Typeface boldTypeface;

        public MedalView(CompositeView view) {
            this.view = view;
            boldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        }

        /**
         * Makes the view visible and adds layers in order: the SVG rim across the full bounds, the
         * score text, then the status label. A parse or asset read failure is printed and skips
         * only the rim; both text layers are still added.
         */
        void bindMedal(MedalAsset asset, String score) {
            // render medal rim as svg image
            view.setVisibility(View.VISIBLE);

            try {
                com.caverock.androidsvg.SVG rater = com.caverock.androidsvg.SVG.getFromAsset(view.getContext().getAssets(),
                        asset.assetName);
                Logger2.logDebug("# medal svg size " + rater.getDocumentWidth());
                AbstractRenderer<com.caverock.androidsvg.SVG> annotation = new SvgAnnotation(rater);
                annotation.setRelativeBounds(new RelativeRect(0f, 0f, 1f, 1f));
                view.addLayer(annotation);
            } catch (com.caverock.androidsvg.SVGParseException ignore) {
                ignore.printStackTrace();
            } catch (IOException ign) {
                ign.printStackTrace();
            }

            TextMarker textMarker = new TextMarker(score, true);
            // Relative bounds centre the score in the middle third horizontally, between 27% and
            // 37% of the height, with text sized between 14 and 32.
            textMarker.setRelativeBounds(new RelativeRect(0.33f, 0.27f, 0.66f, 0.37f));
            applyTextStyle(textMarker);
            textMarker.setMinTextSize(14f);
            textMarker.setMaxTextSize(32f);
            view.addLayer(textMarker);

            TextMarker statusMarker = new TextMarker(EvaluationResultsActivity.this.getString(StringRes2.eval_status_passed), true);
            // The status label sits just below the score, at 38% to 46% of the height, with text
            // sized between 10 and 26.
            statusMarker.setRelativeBounds(new RelativeRect(0.33f, 0.38f, 0.66f, 0.46f));
            applyTextStyle(statusMarker);
            statusMarker.setMinTextSize(10f);
            statusMarker.setMaxTextSize(26f);
            view.addLayer(statusMarker);
        }

        /**
         * Gives each marker black, centred, bold text, so both labels share one look.
         */
        void applyTextStyle(TextMarker textMarker) {
            Paint paint = textMarker.getPaint();
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(boldTypeface);
        }
    }

    /**
     * Builds the bands first, so the lookup is never null. With no asset the medal is made
     * invisible and its layers are kept. Otherwise the logo is removed and the medal shows the
     * rate floored to an integer, so 73.4 becomes "73%".
     */
    public void showMedal(double successRate, MedalView medalView) {
        initMedalBands();

        MedalAsset asset = medalBands.apply(successRate);
        if (asset == null)
            // hide medal but don't free images
            medalView.getView().setVisibility(View.INVISIBLE);
        else {
            // hide overall logo
            logoView.setVisibility(View.GONE);
            // update with medal and text
            medalView.bindMedal(asset, ((int) Math.floor(successRate)) + "%");
        }
    }

    /**
     * Holds the name of an SVG file in the app assets that bindMedal loads through
     * SVG.getFromAsset.
     */
    static class MedalAsset {
        public MedalAsset(String asset) {
            this.assetName = asset;
        }

        String assetName;
    }
}
