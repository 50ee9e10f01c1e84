/*
 * Runs queued evaluation sets one at a time, each through a handler chosen by set type, and owns a
 * timer that scheduleTask uses for timeout tasks. enqueue adds a set and, when no handler exists,
 * creates one and resumes it. resumeHandler either starts the handler or, if permissions are
 * missing, broadcasts a permission request and leaves the handler waiting. When a handler
 * finishes, onHandlerFinished clears it and starts the next set; once the queue yields no handler,
 * the timer is disposed and EvalManager is told the sequence is complete. The handler and the
 * timer are read and changed under lock.
 */
package selvolix.smartalytics.cards;

import android.content.Context;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.PermissionAction;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.eval.model.AssistedEvaluationSet;
import selvolix.smartalytics.eval.model.BackgroundEvaluationSet;
import selvolix.smartalytics.eval.model.EvaluationDescriptor;
import selvolix.smartalytics.eval.model.EvaluationSet;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

public class EvalSequence<S extends EvaluationSet<?>> {

    protected Context context;
    private final Object lock = new Object();
    protected EvalHandler handler;
    protected Timer timer;
    protected List<S> queue = new Vector<>();

    public EvalSequence(Context context) {
        this.context = context;
    }

    public void cancelAll() {
        Logger2.logObjects(">evalseq cancelling evals in seq");
        // The queue is cleared before the handler is cancelled, so the following onHandlerFinished
        // finds nothing to start and ends the sequence.
        queue.clear();
        synchronized (lock) {
            if (handler != null) {
                handler.cancel();
            }
        }
        onHandlerFinished();
        Logger2.logObjects(">evalseq cleared eval queue ", describeQueue());
    }

    public boolean enqueue(S evaluationSet) {
        boolean added = false;
        try {
            Logger2.logObjects(">evalseq queue: " + describeQueue());
            // The queue holds at most 24 sets; a set beyond that is dropped and false is returned.
            if (queue.size() < 24) {
                queue.add(evaluationSet);
                added = true;
            } else {
                Logger2.log("TRACE", "new evaluations not added because queue is full", (byte) 3);
            }
        } catch (Exception e) {
            Logger2.logObjects(">evalseq enqueue threw ", e);
        }
        // The handler check runs even when the set was not added, so a full queue with nothing
        // running still gets its head started.
        synchronized (lock) {
            // start timer on first enqueue
            if (timer == null) {
                Logger2.logObjects("evalSeq timer created");
                timer = new Timer();
            }
            if (handler == null) {
                startNextHandler();
                Logger2.logObjects("resuming handler from enqueue");
                resumeHandler();
            }
        }
        return added;
    }

    /**
     * Stops the queue timer, which served as dispatcher. This is done at the
     * end of the sequence, once the running handler is finished.
     */
    void disposeTimer() {
        // EvalManager is notified on every call, even when no timer exists.
        EvalManager.onSequenceComplete();
        if (timer != null) {
            Logger2.logDebug("evalSeq timer disposed");
            timer.cancel();
            timer = null;
        }
    }

    public void startNextHandler() {
        // prevent starting a new handler as long as one is still running
        if (isHandlerBusy()) return;
        try {
            synchronized (lock) {
                // Sets for which createHandler returns null are removed and skipped until a
                // handler is built or the queue is empty; no handler ends the sequence through
                // disposeTimer.
                while (handler == null && !queue.isEmpty()) {
                    handler = createHandler(queue.remove(0));
                }
                if (handler == null) {
                    disposeTimer();
                }
            }
            Logger2.logDebug("created next Handler" + handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isHandlerBusy() {
        synchronized (lock) {
            return (handler != null && handler.isBusy());
        }
    }

    public boolean isIdle() {
        return handler == null && queue.isEmpty();
    }

    // just to show the evals sequence externally
    public String describeQueue() {
        StringBuilder buf = new StringBuilder();
        for (S set : queue) {
            buf.append('[');
            for (Iterator iterator = set.descriptors.iterator(); iterator.hasNext();) {
                EvaluationDescriptor desc = (EvaluationDescriptor) iterator.next();
                buf.append(desc.toString()).append(' ');
            }
            buf.append(']');
        }
        return buf.toString();
    }

    // called when all evaluations in the set are complete
    public void onHandlerFinished() {
        Logger2.logDebug("evalSeq - set/hdlr finished");
        synchronized (lock) {
            if (handler != null) {
                // The handler must be cleared first, because startNextHandler only builds a new
                // one while handler is null.
                handler = null;
                // start new handler on finish, if pending
                startNextHandler();
                resumeHandler();
            }
        }
    }

    public void resumeHandler() {
        synchronized (lock) {
            if (handler != null && !handler.isBusy()) {
                Logger2.logObjects(">evlseq resume hdl " + handler);
                String[] requiredPermissions = null;
                // Missing permissions are collected only when the handler reports that its
                // permissions are not all granted.
                if (!handler.checkPermissions()) {
                    requiredPermissions = EvalManager.collectMissingPermissions(context, handler.getPermissions(), null);
                }
                if (requiredPermissions != null && requiredPermissions.length > 0) {
                    // if permissions are missing, send a broadcast after a short delay
                    Logger2.logObjects(">evlseq send perm broadcast " + requiredPermissions);
                    List<String> perms = ObjectUtils.newArrayList(requiredPermissions);
                    // The permission request is broadcast after 3000 ms through the delayed post.
                    ThreadHelper.postDelayed(() -> ActivityLauncher.broadcastAction(new PermissionAction(perms)), 3000L);
                    // flag the handler as busy to prevent external starts, even though it hasn't
                    // done any work yet
                    handler.setWaiting(true);
                } else {
                    // otherwise start the handler
                    handler.setOnFinished(this::onHandlerFinished);
                    // The finish callback set just before start hands control back to
                    // onHandlerFinished when the set completes, which moves the sequence on.
                    handler.start();
                }
            }
        }
    }

    /**
     * Skips the current handler's evaluation.
     */
    public void skipCurrentEval() {
        synchronized (lock) {
            // Only a busy handler is paused; an idle or absent one is left as it is.
            if (handler != null && handler.isBusy()) {
                handler.pause();
            }
        }
    }

    @Nullable
    public EvalHandler createHandler(EvaluationSet evaluationSet) {
        Logger2.trace("tseq - create handler " + evaluationSet.toString());
        EvalHandler evalHandler = null;
        // Assisted sets get a SequentialEvalHandler and background sets a BackgroundEvalHandler;
        // any other set type gives null.
        if (evaluationSet instanceof AssistedEvaluationSet) {
            // sequential handler for assisted evaluations
            evalHandler = new SequentialEvalHandler<>(context, evaluationSet.descriptors);
        } else if (evaluationSet instanceof BackgroundEvaluationSet) {
            evalHandler = new BackgroundEvalHandler<>(context, evaluationSet.descriptors);
        }
        return evalHandler;
    }

    public boolean scheduleTask(TimeoutTask timeoutTask) {
        synchronized (lock) {
            // Tasks can only be scheduled while a sequence has a timer; after disposeTimer this
            // returns false.
            if (timer != null) {
                timer.schedule(timeoutTask, timeoutTask.getTimeout());
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels background sets, either pending in the queue, but also the current handler,
     * if one is running.
     */
    public void abortBackground() {
        synchronized (lock) {
            int i = 0;
            // The index is not advanced after a removal, because the next set has shifted into
            // position i.
            while (i < queue.size()) {
                S set = queue.get(i);
                if (set instanceof BackgroundEvaluationSet) {
                    queue.remove(set);
                    continue;
                }
                i++;
            }
            // Only a background handler is cancelled, and it is not cleared here.
            if (handler instanceof BackgroundEvalHandler) {
                handler.cancel();
                Logger2.logDebug("evalSeq aborted crt Hdl");
            }
            Logger2.logDebug("evalSeq queue after bk cancel = " + queue.toString());
        }
    }

    public void onPermissionsChanged(List<String> permissions) {
        synchronized (lock) {
            // A running handler is left alone; a handler still waiting for permissions is
            // dropped and the next set starts.
            if (handler != null && handler.isRunning()) return;
        }
        onHandlerFinished();
    }
}
