/*
 * Overlay listing numbered progress rows for preparing a data feed. reset clears the rows and then
 * either starts the check or shows a prompt with low and high buttons, depending on the
 * battery-optimization state of the app. startCheck fills row 0 on the calling thread. It then
 * runs rows 1 and 2 on a pool thread, with each row update posted to the main thread. If
 * diagnostics report running, it starts row 3 and runs the completion. Each status text set on a
 * row is reported to the optional progress listener.
 */
package selvolix.smartalytics.charging;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.LayoutIds;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.cards.DiagnosticsState;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.chart.RelativeRect;
import selvolix.smartalytics.ui.view.chart.TextMarker;

import java.util.List;
import java.util.Vector;

public class FeedPrepPanel extends Overlay {

    /**
     * Row titles in order. The array index is the step number, and its length caps stepCount.
     */
    static int[] stepTitleIds = new int[] {
            StringRes2.data_feed_prep_resolution,
            StringRes2.data_feed_prep_gather_data,
            StringRes2.data_feed_prep_sending_data,
            StringRes2.data_feed_prep_generating
    };

    protected int stepCount;

    protected View contentView;
    protected TextView messageView;
    protected View actionsView;
    protected FullyRoundedButton lowButton, highButton;

    /**
     * Set when the high button opens the settings screen, and cleared by startCheck and reset.
     * Volatile because the flag is read through isSettingsOpened.
     */
    protected volatile boolean settingsOpened;

    protected volatile List<LoadingStepView> stepViews;
    /**
     * Receives the step index whenever a row's status text is set with an index in range.
     */
    protected Consumer<Integer> progressListener;
    protected Runnable completion;

    private String doneText;
    private String failedText;

    /**
     * A null completion means the sequence stops after step 2. A stepCount that is negative or not
     * below the number of titles falls back to all four rows: -1 gives 4, and 2 gives 2.
     */
    public FeedPrepPanel(@Nullable Runnable eventuallyToStartFetch, int stepCount) {

        this.completion = eventuallyToStartFetch;

        titleText.setText(UiUtils.getString2(StringRes2.data_feed_prep_title));
        AppTheme.getBoldTextStyle().applyAll(titleText);
        titleText.setTextSize(AppTheme.getLargeTextSize());

        stepViews = new Vector<>();

        doneText = UiUtils.getString2(StringRes2.done);
        failedText = UiUtils.getString2(StringRes2.failed);

        this.stepCount = stepCount >= 0 && stepCount < stepTitleIds.length ? stepCount : stepTitleIds.length;

        // Needs stepViews already created, because buildSteps adds each row to it.
        buildSteps();
    }

    /**
     * Touches views directly before going to the pool, so it must be called on the main thread.
     */
    public void startCheck() {

        settingsOpened = false;

        postStepState(0, false);
        setStepText(0, UiUtils.getString2(isBatteryOptimized() ? StringRes2.high : StringRes2.low), 0xFF00EB1A);

        messageView.setVisibility(View.GONE);
        actionsView.setVisibility(View.GONE);
        contentContainer.requestLayout();

        // Steps 1 and 2 each follow the same order: spinner on, blocking work, spinner off, then a
        // result text.
        ThreadHelper.executeOnThreadPool(() -> {

            postStepText(1, "", AppTheme.getPassColor());
            postStepState(1, true);
            DiagnosticsState.prepare();
            postStepState(1, false);
            postStepText(1, doneText, AppTheme.getPassColor());

            postStepState(2, true);

            // The result sets step 2's text and color and decides whether the completion runs.
            boolean running = DiagnosticsState.check(true);

            postStepState(2, false);
            postStepText(2, running ? doneText : failedText, running ? AppTheme.getPassColor() : AppTheme.getFailColor());

            try {
                // Keeps step 2's result on screen for 800 ms before step 3 begins. An interrupt
                // only shortens the wait.
                Thread.sleep(800);
            } catch (Throwable t) {

            }

            // The completion runs on the pool thread, not the main thread. Only step 3's spinner
            // is posted. With fewer than four rows that post does nothing.
            if (completion != null && running) {

                ThreadHelper.runOnMainThread(() -> postStepState(3, true));

                completion.run();
            }
        });
    }

    /**
     * Has no bounds check of its own; setStepText ignores out-of-range steps on the main thread.
     */
    public void postStepText(int step, String text, int color) {
        ThreadHelper.runOnMainThread(() -> setStepText(step, text, color));
    }

    /**
     * The range is checked on the calling thread and the view is updated on the main thread. A
     * failure there is logged and also broadcast as a message.
     */
    public void postStepState(int step, boolean loading) {
        if (step >= 0 && step < stepViews.size()) {
            ThreadHelper.runOnMainThread(() -> {

                try {
                    stepViews.get(step).setLoading(loading);
                } catch (Throwable t) {

                    Logger2.logObjects("@livfee step progress threw: ", t);
                    ActivityLauncher.broadcastAction(new MessageAction("step update threw " + t.toString()));
                }
            });
        }
    }

    /**
     * Must run on the main thread. An out-of-range step changes nothing and does not notify the
     * listener.
     */
    public void setStepText(int step, String text, int color) {
        if (step >= 0 && step < stepViews.size()) {
            stepViews.get(step).setStatus(text, color);
            if (progressListener != null) {
                progressListener.accept(step);
            }
        }
    }

    /**
     * Clears every row and shows the spinner on step 0 before deciding whether to prompt. The step
     * 0 spinner stays until startCheck stops it.
     */
    public void reset() {

        for (LoadingStepView step : stepViews) {
            step.setLoading(false);
            step.setStatus("", 0xFF00EB1A);
        }

        postStepState(0, true);
        promptOrStart();

        settingsOpened = false;
    }

    /**
     * When isBatteryOptimized is true the check starts at once. Otherwise the message and buttons
     * are shown: low starts the check anyway, and high opens the battery-optimization settings for
     * this package and marks settingsOpened. The click handlers are replaced on each call.
     */
    void promptOrStart() {

        if (isBatteryOptimized()) {
            startCheck();
        }
        else {
            messageView.setVisibility(View.VISIBLE);
            actionsView.setVisibility(View.VISIBLE);

            lowButton.setOnClickListener(v -> startCheck());
            highButton.setOnClickListener(v -> {
                startActivitySafely(IntentFactory.batteryOptimizationIntent(Session.getContext().getPackageName()));
                settingsOpened = true;
            });
        }
    }

    /**
     * Called after row 0 is added, so the message and buttons sit between step 1 and the later
     * steps.
     */
    void inflateActions() {

        contentView = UiUtils.inflateView(LayoutIds.view_feed_battery_opt);

        messageView = contentView.findViewById(IdRes2.feed_prep_text);
        AppTheme.getTextStyle().applyAll(messageView);

        actionsView = contentView.findViewById(IdRes2.actions_group);

        lowButton = contentView.findViewById(IdRes2.low_button);
        highButton = contentView.findViewById(IdRes2.high_button);

        int buttonColor = AppTheme.getActionColor();
        int thickness = UiUtils.getDimensionPixelSize2(Dimens.button_border_thickness);

        TextMarker marker = lowButton.addTextLayer(UiUtils.getString2(StringRes2.low), buttonColor, new RelativeRect(0.2F, 0.3F, 0.8F, 0.6F));
        messageView.setTypeface(AppTheme.getBoldTypeface());
        marker.getPaint().setTypeface(AppTheme.getRegularTypeface());
        marker.setGravity(Gravity.CENTER);
        lowButton.getBackgroundLayer().setColor(buttonColor);
        lowButton.getBackgroundLayer().setStrokeWidth(thickness);

        marker = highButton.addTextLayer(UiUtils.getString2(StringRes2.high), buttonColor, new RelativeRect(0.2F, 0.3F, 0.8F, 0.6F));
        marker.getPaint().setTypeface(AppTheme.getRegularTypeface());
        marker.setGravity(Gravity.CENTER);
        highButton.getBackgroundLayer().setColor(buttonColor);
        highButton.getBackgroundLayer().setStrokeWidth(thickness);

        contentContainer.addView(contentView);
    }

    void buildSteps() {
        for (int i = 0; i < stepCount; i++) {
            LoadingStepView progress = new LoadingStepView((i + 1) + ") " + UiUtils.getString2(stepTitleIds[i]));
            stepViews.add(progress);
            contentContainer.addView(progress.getView());

            // With stepCount 0 no row is built and inflateActions never runs, so the message view
            // and both buttons stay null.
            if (i == 0) {
                inflateActions();
            }
        }
    }

    /**
     * Returns PermissionUtils.isBatteryOptimizationIgnored for the app's own package name.
     */
    boolean isBatteryOptimized() {
        String appId = Session.getContext().getPackageName();
        Logger2.logObjects(">feedstp appid: ", appId);
        return PermissionUtils.isBatteryOptimizationIgnored(appId);
    }

    public boolean isSettingsOpened() {
        return settingsOpened;
    }

    public void setProgressListener(Consumer<Integer> listener) {
        this.progressListener = listener;
    }

    /**
     * A null intent is ignored.
     */
    public static void startActivitySafely(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
        if (intent != null) {
            ActivityLauncher.startActivity(intent);
        }
    }
}
