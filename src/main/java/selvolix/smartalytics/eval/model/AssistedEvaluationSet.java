/*
 * Groups descriptors of evaluations that extend ManagedEvaluation, and otherwise keeps every list
 * behaviour of EvaluationSet.
 */
package selvolix.smartalytics.eval.model;

import selvolix.smartalytics.evaluation.ManagedEvaluation;

public class AssistedEvaluationSet<E extends ManagedEvaluation> extends EvaluationSet<E> {

    public AssistedEvaluationSet(EvaluationDescriptor<E>... descriptors) {
        super(descriptors);
    }

}
