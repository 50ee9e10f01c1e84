/*
 * Hosts the EvalUiController that EvalManager currently holds and closes at once if EvalManager
 * has none. Key-up events go to the controller's key listener when it has one. Back dismisses the
 * controller and aborts the evaluation sequence. While the activity is stopped, a 15-second
 * TimeoutTask is scheduled on the sequence, and onStart cancels it. If the timeout fires,
 * EvalManager.handleSequenceTimeout runs.
 */
package selvolix.smartalytics.eval.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import selvolix.smartalytics.evaluation.StyleRes;
import selvolix.smartalytics.cards.TimeoutTask;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.evaluation.view.EvalUiController;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.ui.activity.BaseActivity;

/**
 * Hosts the EvalUiController held by EvalManager. It closes at once when EvalManager has no screen.
 */
public class EvalUiActivity extends BaseActivity {
    private EvalUiController screen;
    private TimeoutTask timeoutTask;

    /**
     * Callback run by the TimeoutTask scheduled in onStop.
     */
    public void onSequenceTimeout() {
        Logger2.debug(new Object[]{"@evlui eval seq timeout"});
        EvalManager.handleSequenceTimeout();
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first, then the controller is dismissed and EvalManager is told to
        // abort the running sequence.
        finish();
        EvalUiController screen = this.screen;
        if (screen != null) {
            screen.dismiss();
        }
        EvalManager.abortSequence();
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setTheme(StyleRes.EvalActivity);
        registerHandler(EvalManager::handlePermissionResult, new int[]{719});
        // Only fetched when unset, so an already held controller is kept on a repeated onCreate.
        if (this.screen == null) {
            this.screen = EvalManager.getPresenter();
        }
        EvalUiController screen = this.screen;
        if (screen != null) {
            screen.attachToActivity(this);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // When the controller has a key listener, it receives every key-up, and the event is
        // reported as handled.
        Consumer<KeyEvent> keyListener = screen.getKeyEventListener();
        if (keyListener != null) {
            keyListener.accept(event);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning to the foreground before the timeout fires cancels it, so the sequence
        // continues.
        if (timeoutTask != null) {
            Logger2.logObjects("=== canceling seq timeout check");
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    // While the activity is hidden, the evaluation sequence times out after 15 seconds.
    @Override
    protected void onStop() {
        super.onStop();
        // The null check stops repeated onStop calls from scheduling more than one timeout;
        // onStart resets it to null.
        if (timeoutTask == null) {
            Logger2.debug(new Object[]{"@evlui sched eval seq timeout"});
            timeoutTask = new TimeoutTask(this::onSequenceTimeout, 15000L);
            // The task is scheduled on the running sequence's timer.
            EvalManager.runSequenceOp(false, () -> EvalManager.getSequence().scheduleTask(timeoutTask));
        }
    }
}
