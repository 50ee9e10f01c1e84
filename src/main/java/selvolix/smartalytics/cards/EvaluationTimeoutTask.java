/*
 * Timeout check for one evaluation: when run, it completes the evaluation with status "2" and an
 * EvaluationTimeout reason unless a result already exists.
 */
package selvolix.smartalytics.cards;

import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.BaseEvaluation;

public class EvaluationTimeoutTask <E extends BaseEvaluation> extends TimeoutTask {
    protected E evaluation;

    public EvaluationTimeoutTask(E evaluation, long timeoutMs) {
        // The base task gets a no-op action; the check itself lives in the overridden run().
        super(()-> {}, timeoutMs);
        this.evaluation = evaluation;
    }

    @Override
    public void run() {
        Logger2.logDebug("timeout check " + evaluation);
        if (!evaluation.hasResult())
            evaluation.completeWithStatus("2", "EvaluationTimeout", "evaluation surpassed timeout "+ timeoutMillis);
    }
}
