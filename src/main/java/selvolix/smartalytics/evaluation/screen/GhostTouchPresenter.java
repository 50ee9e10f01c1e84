/*
 * Runs a ghost-touch check: a grid of rectangles listens for touches for a configurable time while
 * a countdown is shown on top. attach shows the intro with an editable delay in seconds,
 * applyTimeout validates that delay and pushes it to the evaluation, and the start button calls
 * startTest. startTest builds the layered view, starts the countdown loop and schedules finishTest
 * after the timeout. Any rectangle touch reported in the meantime sets statusCode to "2"; if none
 * arrives, finishTest reports "1".
 */
package selvolix.smartalytics.evaluation.screen;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.app2.ViewFactory;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.app2.items.ViewSlot;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.cards2.ConfigEditItem;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.device.DisplayInfo;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.EvalPresenter;
import selvolix.smartalytics.evaluation.IdRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.view.ActivityHolder;
import selvolix.smartalytics.evaluation.ui.touch.RectGridView;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.ui.view.chart.AbstractRenderer;

import java.util.Collections;

public class GhostTouchPresenter extends EvalPresenter<GhostTouchTest, Void> {
    protected RectGridView touchView;
    TextView hintText;
    protected TextView countdownText;
    /**
     * Wait time in milliseconds, 10 s by default. applyTimeout replaces it, and startTest, the
     * hint and the countdown all read it.
     */
    protected long timeoutMillis2 = 1000 * 10;
    int textSize, textColor, screenHeight;
    /**
     * elapsedRealtime value taken at start, the reference point for every countdown calculation.
     */
    long startTime;
    protected String hintTemplate;

    public GhostTouchPresenter(GhostTouchTest evaluation) {
        super(evaluation);
        started = false;
        hintTemplate = UiUtils.getString2(StringRes2.ghost_touch_eval_hint_template);
        textSize = UiUtils.getDimensionPixelSize2(Dimens.text_large);
        textColor = AppTheme.getActionColor();
        Point displaySize = DisplayInfo.getRealSize(DisplayInfo.getDefaultDisplay2());
        int screenWidth = displaySize.x / 2;
        // Full physical display height, used to place the hint a quarter of the way down the
        // screen.
        screenHeight = displaySize.y;
    }

    void applyTimeout(String timeoutStr) {
        Long timeoutSeconds =
                ObjectUtils.callOrDefaultLogged(() -> 1000 * Long.parseLong(timeoutStr), timeoutMillis2);
        // accepted range: 5 to 600 seconds
        if (timeoutSeconds != null && timeoutSeconds >= 5000 && timeoutSeconds <= 600000) {
            timeoutMillis2 = timeoutSeconds;
            // The evaluation is given the wait plus 10 s, so for "30" CFG_TIMEOUT is 40000 while
            // the presenter itself waits 30000.
            evaluation.configure(ObjectUtils.newHashMap(
                    GhostTouchTest.CFG_TIMEOUT, timeoutMillis2 + 10 * 1000));
        } else {
            // Out-of-range input such as "3" (3000 ms) leaves the timeout unchanged and only
            // broadcasts a message naming the 5 to 600 range.
            String msg = Formats.formatWithDefaultLocale(
                    UiUtils.getString2(StringRes2.enter_value_between_template),
                    "5", "600");
            ActivityLauncher.broadcastAction(new MessageAction(msg));
        }
    }

    @Override
    protected void runCheck() {
        // Completes with whatever statusCode holds when called, so the outcome depends on what
        // onTouchComplete and finishTest have set.
        evaluation.completeWithMap(statusCode, Collections.EMPTY_MAP);
    }

    void finishTest() {
        if (evaluation != null) {
            // A null statusCode means no rectangle touch was reported during the wait, so the
            // result becomes "1". A "2" set by onTouchComplete is kept.
            if (statusCode == null) {
                statusCode = "1";
            }
            onStatus(statusCode);
        }
    }

    protected void startTest() {
        try {
            // The start time is taken first, so the countdown and the delayed finish both measure
            // from the same point.
            startTime = SystemClock.elapsedRealtime();
            resultSink.accept(new KeyValue<>("prsDisableStartBtn", null));
            // Publishes an empty ViewSlot under the "delayCfg" key that attach used for the
            // setting row.
            resultSink.accept(new KeyValue<>("delayCfg", new ViewSlot<>(null, null)));
            RelativeLayout root = new RelativeLayout(context);
            touchView = new RectGridView(context, null);
            ViewGroup.LayoutParams lp =
                    ViewFactory.createRelativeLayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            root.addView(touchView, lp);
            touchView.setGrid(evaluation.rows, evaluation.cols);
            // Each rectangle touch the grid reports goes to onTouchComplete, which sets statusCode
            // to "2".
            touchView.setRectTouchedListener(this::onTouchComplete);

            // touchText
            hintText = ViewFactory.createTextView(
                    Formats.formatWithDefaultLocale(hintTemplate, timeoutMillis2 / 1000),
                    textSize, textColor);
            RelativeLayout.LayoutParams textParams =
                    ViewFactory.createRelativeLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The hint sits a quarter of the screen height down, which keeps it above the centred
            // countdown. On a 2400 px tall display the margin is 600 px.
            textParams.topMargin = screenHeight / 4;
            root.addView(hintText, textParams);

            // countdown
            countdownText = ViewFactory.createTextView("",
                    2 * UiUtils.getDimensionPixelSize2(Dimens.text_huge),
                    0xFFFF0000);
            RelativeLayout.LayoutParams countdownTextLP =
                    ViewFactory.createRelativeLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // Red text at twice the huge size, centred in the root on top of the grid.
            countdownTextLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            root.addView(countdownText, countdownTextLP);
            // The first call shows the full wait: with 10000 ms and almost nothing elapsed, 1 +
            // 10000 / 1000 = 11.
            updateCountdown();

            resultSink.accept(new KeyValue<>("whtv", new ViewSlot<>(root, null)));
            startTimer();
            // finishTest runs once, after exactly the configured wait from this point.
            ThreadHelper.postDelayed(this::finishTest, timeoutMillis2);
        } catch (Throwable ex) {
            Logger2.logObjects(">ghsttouchass present touch view threw ", ex);
            // Completion is wrapped in runSafely with Logger2 as the handler, so a failure while
            // reporting the exception is logged instead of escaping the catch block.
            ThreadHelper.runSafely((ThrowingRunnable) () ->
                            evaluation.completeWithStatus("2", "Exception", Formats.stackTraceToString(ex)),
                    Logger2::logObjects);
        }
    }

    /**
     * remaining = 1 + (timeout - elapsed) / 1000, using integer division. With a 10000 ms timeout
     * and 2300 ms elapsed: 1 + 7700 / 1000 = 8. The method re-posts itself every 500 ms after a
     * successful text update until the timeout is reached.
     */
    void updateCountdown() {
        try {
            long remaining = 1L + (timeoutMillis2 - TimeUtils.elapsedSince(startTime)) / 1000;
            countdownText.setText(remaining + "");
            // Rescheduling stops once the elapsed time reaches the timeout or the evaluation is
            // gone, so the loop ends on its own. An overshoot below 1000 ms still shows 1, because
            // Java division truncates toward zero (-300 / 1000 = 0).
            if (evaluation != null && TimeUtils.elapsedSince(startTime) < timeoutMillis2) {
                ThreadHelper.postDelayed(() -> updateCountdown(), 500);
            }
        } catch (Throwable th) {
            // Any exception is logged and also ends the loop, since no repost happens after a
            // throw.
            Logger2.logObjects(">ghstchass error ", th);
        }
    }

    @Override
    public void attach(Context context, ActivityHolder<KeyValue, ?> activityHolder) {
        super.attach(context, activityHolder);
        publishStatus();
        publish("prsTitle", this.context.getString(StringRes2.ghost_touch_eval_title));
        publish("prsDescription", this.context.getString(StringRes2.ghost_touch_eval_instruction));
        // The setting row shows the current timeout in seconds, and its listener sends edited text
        // to applyTimeout.
        ConfigEditItem delayCfg = new ConfigEditItem();
        int marginMedium = UiUtils.getDimensionPixelSize2(Dimens.margin_medium);
        delayCfg.valueEdit.setPadding(marginMedium, marginMedium, marginMedium, marginMedium);
        ViewGroup.LayoutParams lp = ViewFactory.createLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        delayCfg.bind(UiUtils.getString2(StringRes2.ghost_touch_cfg_delay),
                timeoutMillis2 / 1000,
                UiUtils.getString2(StringRes2.unit_seconds));
        ((AbstractRenderer) delayCfg.nameComposite.getLayers().get(0)).setHeightFlag((byte) 37);
        delayCfg.listener = this::applyTimeout;
        // touching the row moves the focus to the input field
        delayCfg.getView().setOnTouchListener((v, evt) -> {
            delayCfg.valueEdit.requestFocus();
            return false;
        });
        // Placed in content_group under "delayCfg", the same key that startTest later overwrites
        // with an empty slot.
        resultSink.accept(new KeyValue<>("delayCfg", new ViewSlot(
                delayCfg.getView(), lp, IdRes2.content_group)));
        resultSink.accept(new KeyValue<>("prsEnableStartBtn", (View.OnClickListener) v -> {
            startTest();
        }));
    }

    /**
     * The count argument is not used. Any report made while the evaluation is set fixes the result
     * at "2" until finishTest reads it.
     */
    void onTouchComplete(Integer count) {
        if (evaluation != null) {
            statusCode = "2";
        }
    }
}
