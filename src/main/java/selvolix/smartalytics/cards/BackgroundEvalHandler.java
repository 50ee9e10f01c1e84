/*
 * Runs each callable evaluation on a pool thread through an AsyncTask, and announces its display
 * name to the presenter on the main thread. runEval first lets the base handler run. It then posts
 * the announcement, delayed by 600 ms when the sequence queue is empty and immediate otherwise.
 * Last, under the evaluations lock, it starts an EvalTask and registers the evaluation's timeout
 * with EvalManager. finishCurrent cancels the running task when the current result carries the
 * "EvaluationTimeout" error code, then lets the base class finish.
 */
package selvolix.smartalytics.cards;

import android.content.Context;
import android.os.AsyncTask;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.eval.model.EvaluationDescriptor;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.result.TestResult;
import selvolix.smartalytics.evaluation.view.EvalUiController;

import java.util.List;

public class BackgroundEvalHandler<R, E extends CallableEvaluation<R>> extends EvalHandler<R, E> {

    /**
     * Replaced on every runEval; volatile so finishCurrent, possibly on another thread, sees the
     * most recently started task.
     */
    protected volatile EvalTask activeTask;

    public BackgroundEvalHandler(Context context, List<EvaluationDescriptor<E>> evaluations) {
        super(context, evaluations);
    }

    /**
     * If the title lookup throws, the name falls back to eval.getName(); any other failure in the
     * announcement is swallowed, so it never stops the evaluation from running.
     */
    void announceEval(E eval) {
        try {
            String displayName = ObjectUtils.callOrDefaultLogged(() -> {
                int evString = eval.getEvalId();
                int nameId = EvalTitleMap.titleResFor(evString);
                return UiUtils.getString2(nameId);
            }, eval.getName());

            Logger2.logObjects(">bkhdl running eval ", displayName);
            EvalUiController uiController = EvalManager.getPresenter();
            if (uiController != null) {
                uiController.accept(new KeyValue<>("ev", displayName));
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Only a non-null, positive timeout is registered; null or 0 leaves the evaluation without a
     * scheduled timeout.
     */
    void scheduleTimeout(E eval) {
        Long timeout = eval.getTimeout();
        if (timeout != null && timeout > 0) {
            EvalManager.scheduleEval(eval, timeout);
        }
    }

    @Override
    protected void runEval(E eval) {
        super.runEval(eval);
        Logger2.logObjects("bkhdl", "run eval ", eval);

        try {
            // If reading the queue size fails, the value is -1, so the announcement runs at once
            // on the main thread rather than after the delay.
            if (ObjectUtils.callOrDefaultLogged(() -> EvalManager.getSequence().queue.size(), -1) == 0) {
                ThreadHelper.postDelayed(() -> announceEval(eval), 600);
            } else {
                ThreadHelper.runOnMainThread(() -> announceEval(eval));
            }
        } catch (Throwable exc) {
            Logger2.logException(">bkhdl showing eval name threw ", exc);
        }

        // Creating, starting and timing the task happen together under the lock, so activeTask
        // already points at this task when the timeout is registered.
        synchronized (evaluations) {
            activeTask = new EvalTask(eval);
            activeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            scheduleTimeout(eval);
        }
    }

    @Override
    protected void finishCurrent() {
        try {
            // A null current evaluation or a null activeTask throws here and is caught, leaving
            // any task running before the base class finishes.
            CallableEvaluation eval = current();
            TestResult result = eval.getResult();
            if (result != null && "EvaluationTimeout".equals(result.getErrorCode())) {
                // cancel(true) also interrupts the pool thread if call() is blocked.
                activeTask.cancel(true);
            }
        } catch (Exception exc) {
        }

        super.finishCurrent();
    }

    class EvalTask extends AsyncTask<Void, Void, Void> {

        protected E evaluation;

        public EvalTask(E evaluation) {
            this.evaluation = evaluation;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // An exception from call() is recorded as a completion with status "2" and the
                // exception text, so the evaluation still ends with a result.
                evaluation.call();
            } catch (Exception exc) {
                exc.printStackTrace();
                evaluation.completeWithStatus("2", "Exception", exc.toString());
            }

            return null;
        }

    }
}
