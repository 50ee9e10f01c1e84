package selvolix.smartalytics.cards;

import android.content.Context;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.tracking.Event;
import selvolix.smartalytics.eval.model.EvaluationDescriptor;
import selvolix.smartalytics.evaluation.BaseEvaluation;
import selvolix.smartalytics.evaluation.ManagedEvaluation;
import selvolix.smartalytics.evaluation.activity.EvaluationExtras;
import selvolix.smartalytics.evaluation.result.EvalPermissions;
import selvolix.smartalytics.result.TestResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Base class for Evaluation Handlers
 * Primary task is evaluation-list processing.
 */
public abstract class EvalHandler<R, E extends BaseEvaluation> {

    protected Context context;
    protected Runnable endCallback;
    protected List<BaseEvaluation> evaluations;
    protected List<EvaluationDescriptor> descriptors;
    protected int currentIndex;
    protected boolean active;
    protected boolean waiting;

    public EvalHandler(Context context, List<? extends EvaluationDescriptor> descriptors) {
        this.context = context;
        this.evaluations = new Vector<>();

        // instantiates the evaluations
        // only the descriptors whose evaluation was made, so both lists stay in step
        this.descriptors = new Vector<>();
        for (EvaluationDescriptor d : descriptors) {
            try {
                BaseEvaluation eval = (BaseEvaluation) d.evalClass.newInstance();
                eval.setName(d.toString());
                evaluations.add(eval);
                this.descriptors.add(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        currentIndex = -1;
    }

    public void abort() {
        synchronized (evaluations) {
            BaseEvaluation current = (currentIndex < 0 || (currentIndex >= evaluations.size())) ? null :
                    evaluations.get(currentIndex);
            currentIndex = evaluations.size() + 1;

            if (current != null) {
                completeIfUnfinished(current);
            }
        }
    }

    public void start() {
        synchronized (evaluations) {
            if (!evaluations.isEmpty()) {
                currentIndex = 0;
                prepareCurrent();
            }
        }
    }

    /**
     * @return the currently active evaluation
     */
    @Nullable
    protected BaseEvaluation getCurrentEval() {
        synchronized (evaluations) {
            return (currentIndex < 0 || (currentIndex >= evaluations.size())) ? null :
                    evaluations.get(currentIndex);
        }
    }

    protected void runEval(E eval) {
        Logger2.logDebug("baseEvalHdl running " + eval.getClass().getSimpleName() + "" + context);
        List<String> reqPermissions = EvalPermissions.requiredPermissions;
        String[] reqPermissionStr = new String[reqPermissions.size()];
        eval.addAction(this::finishCurrent, reqPermissions.toArray(reqPermissionStr));
        ActivityLauncher.broadcastAction(new EvaluationExtras("evalItemProgShow", eval.getName()));
    }

    public boolean isRunning() {
        synchronized (evaluations) {
            if (currentIndex < 0 || (currentIndex >= evaluations.size())) {
                return false;
            }
        }
        BaseEvaluation current = getCurrentEval();
        return current != null && !current.hasResult();
    }

    protected void onEvalFinished() {
        BaseEvaluation current = getCurrentEval();
        Logger2.logDebug("baseEvalHdl eval finished " + current);
        if (current != null) {
            publishResult(current);
            ActivityLauncher.broadcastAction(new EvaluationExtras("evalItemProgHide", current.getName()));
        }
        if (currentIndex < (evaluations.size() - 1)) {
            currentIndex++;
            Logger2.logDebug("baseEvalHdl next eval");
            prepareCurrent();
        } else {
            Logger2.logDebug("baseEvalHdl end cb");
            if (endCallback != null) {
                endCallback.run();
                endCallback = null;
            }
        }
    }

    protected void prepareCurrent() {
        E current = current();
        if (current != null) {
            Logger2.logDebug("baseEvalHdl preparing " + current.getClass().getSimpleName());
            if (current.isApplicable(context)) {
                for (String permission : current.getPermissions()) {
                    if (!PermissionUtils.isGranted(context, permission)) {
                        current.completeWithStatus(
                            "5", "PermissionDenied", "missing " + permission);
                        onEvalFinished();
                        return;
                    }
                }

                // configures the evaluation with its backend params and runs it
                Map<String, ?> backendParams = EvalManager.getEvalParams(current);
                current.configure(descriptors.get(currentIndex).composeFullConfig(backendParams));

                if (current instanceof ManagedEvaluation) {
                    ThreadHelper.runOnMainThread(() -> runEval(current));
                } else {
                    runEval(current);
                }
            } else {
                Logger2.logDebug("baseEvalHdl unsuitable " + current.getClass().getSimpleName());
                ActivityLauncher.broadcastAction(new MessageAction(current.getSubject()));
                onEvalFinished();
            }
        }
    }

    public void skipCurrent() {
        synchronized (evaluations) {
            if (currentIndex >= 0 && currentIndex < evaluations.size()) {
                BaseEvaluation current = evaluations.get(currentIndex);
                Logger2.logDebug("skipping crt " + current);
                Pair trackParam = new Pair("testId", "" + current.getEvalId());
                Analytics2.track(new Event("click_test_skip", trackParam));

                completeIfUnfinished(current);
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    public void publishResult(BaseEvaluation current) {
        if (current.hasResult()) {
            String evalName = descriptors.get(currentIndex).toString();
            EvalResultHandler.handleResult(evalName, current);

            TestResult result = current.getResult();
            if (result != null) {
                String msgContent = current.getClass().getSimpleName() + " finished with " + result.getResultStatus() + " and took " + result.getActualDuration();
                Logger2.logObjects(">baseEvalHdl " + msgContent);
                EvaluationExtras finishedEvent = new EvaluationExtras("evalFinishedAct", evalName);
                finishedEvent.setStatus(result.getResultStatus());
                ActivityLauncher.broadcastAction(finishedEvent);
            }
        } else {
            Logger2.logAt("execution", " evaluation " + current + "not finished, publishing aborted!", (byte) 4);
        }
    }

    protected void completeIfUnfinished(BaseEvaluation current) {
        if (!current.hasResult()) {
            current.completeWithMap("6", Collections.emptyMap());
        }
    }

    public List<BaseEvaluation> getEvaluations() {
        return evaluations;
    }

    public void setEndCallback(Runnable endCallback) {
        this.endCallback = endCallback;
    }

    public void setActive(boolean flag) {
        this.active = flag;
    }

    @Nullable
    protected E current() {
        return (E) getCurrentEval();
    }

    public boolean isBusy() {
        return isRunning() || (waiting && !checkPermissions());
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public void cancel() {
        E current = current();
        abort();
        if (current != null) {
            releaseEval(current);
        }
    }

    public void pause() {
        skipCurrent();
    }

    public void setOnFinished(Runnable onFinished) {
        setEndCallback(onFinished);
    }

    /**
     * @return true when every permission the evaluations need is granted
     */
    public boolean checkPermissions() {
        return EvalManager.collectMissingPermissions(context, getPermissions(), null) == null;
    }

    public List<BaseEvaluation> getPermissions() {
        return evaluations;
    }

    /**
     * Completes the current evaluation when it has no result yet (its status action calls back
     * here), otherwise moves on to the next one.
     */
    protected void finishCurrent() {
        BaseEvaluation current = getCurrentEval();
        if (current != null && !current.hasResult()) {
            completeIfUnfinished(current);
            return;
        }
        onEvalFinished();
    }

    protected void releaseEval(E eval) {
    }
}
