/*
 * Groups descriptors of evaluations that extend CallableEvaluation, and otherwise keeps every list
 * behaviour of EvaluationSet.
 */
package selvolix.smartalytics.eval.model;

import selvolix.smartalytics.evaluation.CallableEvaluation;

public class BackgroundEvaluationSet<E extends CallableEvaluation> extends EvaluationSet<E> {

    public BackgroundEvaluationSet(EvaluationDescriptor<E>... descriptors) {
        super(descriptors);
    }

}
