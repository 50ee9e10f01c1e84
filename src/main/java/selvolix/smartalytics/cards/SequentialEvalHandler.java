/*
 * Runs managed evaluations one at a time through their presenters. After the base handler runs,
 * runEval opens the shared presenter for this handler. If that succeeds, setupInterface runs on
 * the main thread and attaches the current evaluation's presenter to it. When the current
 * evaluation is null, already has a result or has no presenter, setupInterface calls finishCurrent
 * instead. releaseEval closes the evaluation's presenter.
 */
package selvolix.smartalytics.cards;

import android.content.Context;

import androidx.annotation.NonNull;

import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.eval.model.EvaluationDescriptor;
import selvolix.smartalytics.evaluation.Attachable;
import selvolix.smartalytics.evaluation.ManagedEvaluation;
import selvolix.smartalytics.evaluation.view.EvalUiController;

import java.util.List;

public class SequentialEvalHandler<RT, E extends ManagedEvaluation<RT, ?>> extends EvalHandler<RT, E> {
    public SequentialEvalHandler(Context context, List<EvaluationDescriptor<E>> evaluations) {
        super(context, evaluations);
    }

    @Override
    protected void runEval(E eval) {
        super.runEval(eval);
        if (EvalManager.openPresenter(this)) {
            ThreadHelper.runOnMainThread(() -> setupInterface(EvalManager.getPresenter()));
        }
    }

    @Override
    @NonNull
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("assHdl: ");
        // A null or empty list prints as "[]".
        if (evaluations != null && !evaluations.isEmpty()) {
            sb.append(evaluations.toString());
        } else {
            sb.append("[]");
        }

        return sb.toString();
    }

    @Override
    protected void releaseEval(E eval) {
        // Requires a presenter; a null one throws here.
        eval.getPresenter().close();
    }

    public void setupInterface(EvalUiController uiController) {
        // Uses current() at the time this runs on the main thread, not the eval passed to runEval.
        ManagedEvaluation eval = current();
        if (eval != null && !eval.hasResult()) {
            Attachable presenter = eval.getPresenter();
            if (presenter != null) {
                Logger2.trace("tseq - setting up interface " + uiController);
                presenter.attach(context, uiController);
                return;
            }
        }

        Logger2.trace("tseq - eval aborted " + eval);
        finishCurrent();
    }
}
