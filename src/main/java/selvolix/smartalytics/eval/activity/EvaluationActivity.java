/*
 * Hosts the main evaluation screen. onCreate builds the top bar, points the storage benchmark and
 * EvalManager at this device's folder and screen size, and embeds a ChartTabHost whose run-all
 * callback starts runAllTests. runAllTests collects the sequential descriptors from every tab and
 * hands them to EvalManager, while a presenter fills a progress dialog. Results arrive through the
 * EvalCallback methods and refresh the tab host on the main thread. A full run requested by intent
 * extra is remembered in runAllPending and started on the next onResume. The progressHolder
 * overlay is shown by one event subscription and hidden by another, by permission results and by
 * back presses.
 */
package selvolix.smartalytics.eval.activity;

import android.Manifest;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.IconRes;
import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.ui.animation.DrawableAnimationController;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.app2.events.Checklist;
import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.app2.items.ViewSlot;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.eval.model.EvaluationDescriptor;
import selvolix.smartalytics.evaluation.Colors;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.LayoutIds;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.StyleRes;
import selvolix.smartalytics.evaluation.activity.EvaluationExtras;
import selvolix.smartalytics.benchmark.StorageSpeedEval;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.cards.EvalResultCache;
import selvolix.smartalytics.evaluation.view.EvalUiController;
import selvolix.smartalytics.evaluation.items.EvalGroup;
import selvolix.smartalytics.evaluation.items.EvalItem;
import selvolix.smartalytics.evaluation.listener.EvalEventListener;
import selvolix.smartalytics.charging.ChartTabHost;
import selvolix.smartalytics.charging.EvaluationMainScreen;
import selvolix.smartalytics.actions.EventAction;
import selvolix.smartalytics.ui.activity.DrawerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Main Activity for the Evaluation/Benchmark Feature
 */

public class EvaluationActivity extends DrawerActivity implements EvalEventListener.EvalCallback {

    /**
     * Created once in onCreate and reused by onResume, onResult and runAllTests, so those assume
     * onCreate has already run.
     */
    private ChartTabHost mainUi;
    /**
     * Optional overlay view; every use checks for null or catches the failure, so the activity
     * also works when it is not set.
     */
    private ViewWrapper progressHolder;

    /**
     * Set from the "extra_EvalTestAll" intent extra in onCreate and consumed once in onResume.
     */
    private boolean runAllPending;

    /**
     * Asks AppState.menuFactory for a screen registered as "eval_mainUi". Any exception, including
     * a failed cast to ChartTabHost, is printed and treated like a missing entry, and the code
     * falls back to an EvaluationMainScreen sized to the screen that reports group clicks to
     * handleDevSpecsUpload.
     */
    ChartTabHost getMainUi() {
        ChartTabHost screen = null;

        try {
            screen = (ChartTabHost) AppState.menuFactory.findByName("eval_mainUi");
        } catch (Exception ign) {
            ign.printStackTrace();
        }

        if (screen == null) {
            // default main test screen
            screen = new EvaluationMainScreen(screenWidth, screenHeight, this::handleDevSpecsUpload);
        }
        return screen;
    }

    void showInterstitial() {
        AppState.menuFactory.trackScreen(this, "eval");
    }

    /**
     * Only descriptors with runInSequence set are queued, taken tab by tab and item by item in
     * display order. The ready callback is registered before forceExecute starts the run. Once the
     * presenter is ready, the callback sets the dialog title and text and a progress slot of full
     * width and dashboard_progress_size height inside content_group.
     */
    void runAllTests() {
        // run all evaluation automatically
        List<EvaluationDescriptor> evalList = new ArrayList<>();
        for (EvalGroup group : mainUi.getTabs()) {
            for (EvalItem item : group.getProgressItems()) {
                EvaluationDescriptor ed = item.getDescriptor();
                if (ed.runInSequence)
                    evalList.add(ed);
            }
        }

        // init & show progress dialog, then run  evaluation
        EvalUiController presenter = EvalManager.createPresenter(this);
        EvalManager.setListener(EvalManager.defaultDelay);
        presenter.setReadyCallback(() -> {
            presenter.accept(new KeyValue<>("prsTitle", UiUtils.getString2(StringRes2.eval_full_dialog_title)));
            presenter.accept(new KeyValue<>("prsDescription", UiUtils.getString2(StringRes2.eval_full_dialog_text)));

            ViewWrapper progressWrapper = new ProgressIndicator(this);
            ViewGroup.LayoutParams slotParams = ViewFactory.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    UiUtils.getDimensionPixelSize2(Dimens.dashboard_progress_size));
            presenter.accept(new KeyValue<>("progress",
                    new ViewSlot<>((ImageView) progressWrapper.getView(), slotParams, IdRes2.content_group)));
        });

        EvalManager.forceExecute(evalList);
        Analytics2.trackName("click_run_all_test");
    }

    @Override
    public void onItemProgress(String evalItemKey, boolean success) {

    }

    /**
     * The SmidOps refresh runs through ThreadHelper.runSafely, so a failure there does not stop
     * the overlay update or the forwarding to EvalManager that follow.
     */
    public void onPermissionsResult(Checklist cl) {
        ThreadHelper.runSafely((ThrowingRunnable) () -> {
            // refresh Smidops stuff
            getSmidOpsDescriptor().handleEvent(cl);
        }, null);

        // Hides the overlay only when it is showing and the checklist marks READ_PHONE_STATE as
        // set.
        if (progressHolder != null && progressHolder.isVisible() && cl.isSet(Manifest.permission.READ_PHONE_STATE))
            progressHolder.getView().setVisibility(View.GONE);

        EvalManager.handlePermissionResult(cl);
    }

    @Override
    public void onBackPressed() {
        // While the overlay is visible, back only hides it. The activity is left only on a later
        // back press.
        if (progressHolder != null && progressHolder.isVisible())
            progressHolder.getView().setVisibility(View.GONE);
        else super.onBackPressed();
    }

    /**
     * The permission receiver and both event subscriptions are registered before any UI is built.
     * The theme is set before the content layout is inflated so that the layout picks up its
     * styles.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register for callbacks here
        addReceiver(this::onPermissionsResult, new int[]{719});
        subscribeEvent(new EventAction("evt_SmidGenerationStarted"), this::onSmidGenerationStarted);
        subscribeEvent(new EventAction("evt_SmidGenerationFinished"), this::performActivityAction);

        setTheme(StyleRes.EvalActivity);

        EvaluationExtras extras = new EvaluationExtras();
        attachExtras(extras, new EvalEventListener(this, this));

        setContentWithLayout(LayoutIds.activity_evaluation);

        // Uses the drawable id from menuFactory for the top-bar action, or the help icon if the
        // lookup fails.
        Integer rid = ObjectUtils.callOrDefaultLogged(() -> (Integer) AppState.menuFactory.findByName("eval_topbarAction"),
                DrawableRes2.ic_help_outline_white_v);

        // init top bar
        setTopBarTitle(getString(StringRes2.eval_screen_title), DrawableRes2.ic_menu_v, rid);
        topBar.getInfoButton().setOnClickListener(this::showInfoDialog);
        topBar.getView().setBackgroundColor(getResources().getColor(Colors.bk_top_bar));

        // update storage benchmark temp folder
        StorageSpeedEval.setFolder(getFilesDir());

        // update rest of evaluation screens width
        EvalManager.setRange(screenWidth, screenHeight);

        // recompute content height
        Rect contentRect = new Rect();
        // The display height is split into thirds for logging. For example, a 1920 px tall display
        // gives contentHeight 1920 and tabHeight 640.
        getWindowManager().getDefaultDisplay().getRectSize(contentRect);
        int contentHeight = contentRect.bottom - contentRect.top;
        int tabHeight = contentHeight / 3;

        // debug screen sizes
        Logger2.logDebug("eval act height " + tabHeight + " ds" + contentRect.toShortString());

        final ViewGroup evalGroup = findViewById(IdRes2.main_eval_group);
        // add composite chart view to main screen
        mainUi = getMainUi();
        evalGroup.addView(mainUi.getView());
        mainUi.setCallback(this::runAllTests);

        // check for Intent extras
        runAllPending = getIntent().hasExtra("extra_EvalTestAll");
        // The interstitial is only tracked here, under the "eval" screen name.
        if (getIntent().hasExtra("showThrottledInterstitial")) {
            showInterstitial();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mainUi.refresh();
        // The flag is cleared before the run starts, so a later resume does not start the whole
        // suite again. The tab host is refreshed first, so the run begins from current data.
        if (runAllPending) {
            runAllPending = false;
            runAllTests();
        }
    }

    @Override
    protected void onStart() {
        // Each start cancels background evaluations still queued and queues the upload of cached
        // results through ThreadHelper.executeSerial.
        super.onStart();
        showDescriptor();
        EvalManager.cancelQueuedBackgroundEvals();

        Analytics2.trackName("open_main_test_screen");
        ThreadHelper.executeSerial(EvalResultCache::uploadPending);
    }

    /**
     * Stores the chosen group in the static EvalManager.currentSet before navigating, so the value
     * is already in place when EvaluationSetActivity starts.
     */
    public void handleDevSpecsUpload(EvalGroup group) {
        EvalManager.currentSet = group;
        pushActivity();
        navigateTo(EvaluationSetActivity.class, true);
    }

    // Help button click listener - shows the info dialog
    protected void showInfoDialog(View v) {
        Overlay dialog = new Overlay();
        dialog.setTitle(getString(StringRes2.eval_info_dlg_title));
        dialog.addText(getString(StringRes2.eval_info_main),
                UiUtils.getDimensionPixelSize2(Dimens.text_normal),
                AppTheme.getTextColor())
                .setPadding(0, 0, 0, UiUtils.getDimensionPixelSize2(Dimens.margin_large));

        showOverlay(dialog, null);
    }

    void onSmidGenerationStarted(EventAction ea) {
        if (progressHolder != null)
            progressHolder.getView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onResult(@Nullable String message) {
        // mainUi touches views, so the update is posted to the main thread. Every finished
        // evaluation and the end of the sequence refresh it.
        ThreadHelper.runOnMainThread(() -> {
                mainUi.refresh();
        });
    }

    /**
     * Handler for the generation-finished event. Hiding is posted to the main thread because the
     * event may arrive on another thread. Any throwable is logged instead of reaching the caller.
     */
    void performActivityAction(EventAction action) {
        ThreadHelper.runOnMainThread(() -> {
            try {
                progressHolder.getView().setVisibility(View.GONE);
            } catch (Throwable ex) {
                Logger2.logError("@eval threw ", ex);
            }
        });
    }

    /**
     * Wraps an ImageView that shows an animated progress drawable only while it is attached to a
     * window. The animation is created on attach and released on detach, so a detached indicator
     * holds no running drawable.
     */
    class ProgressIndicator extends ViewWrapper<ImageView> implements View.OnAttachStateChangeListener {

        public ProgressIndicator(Context context) {
            this.view = new ImageView(context);
            view.addOnAttachStateChangeListener(this);
        }

        /**
         * Non-null only between a successful attach on API 23 or later and the next detach.
         */
        private DrawableAnimationController progressAnimation;

        @Override
        public void onViewAttachedToWindow(View v) {
            // On API 22 and below nothing is drawn. A failure while building the animation leaves
            // the image empty instead of crashing the attach.
            if (Build.VERSION.SDK_INT > 22) {
                try {
                    // activate animated refresh indicator
                    progressAnimation = new DrawableAnimationController(((ImageView) view)
                            .getContext(), IconRes.progress_bar_ani_v);
                    ((ImageView) view).setImageDrawable(progressAnimation.getDrawable());
                    progressAnimation.setAnimating(true);
                    Logger2.logDebug("view attached");
                } catch (Exception ex) {
                    // ignore animation exception
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Clears the drawable and drops the controller after release, so a later attach builds
            // a fresh animation.
            if (progressAnimation != null) {
                progressAnimation.release();
                ((ImageView) view).setImageDrawable(null);
                progressAnimation = null;
                Logger2.logDebug("view detached");
            }
        }
    }
}
