/*
 * Keeps an ordered, mutable list of evaluation descriptors built from varargs, and prints the
 * subclass name followed by the list.
 */
package selvolix.smartalytics.eval.model;

import selvolix.smartalytics.evaluation.BaseEvaluation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EvaluationSet<E extends BaseEvaluation> {

    public List<EvaluationDescriptor<E>> descriptors;

    @SafeVarargs
    public EvaluationSet(EvaluationDescriptor<E>... args) {
        // The list is a new ArrayList, so replacing entries in the varargs array later does not
        // touch it, and passing a null array leaves it empty.
        descriptors = new ArrayList<>();
        if (args != null) {
            Collections.addAll(descriptors, args);
        }
    }

    @Override
    public String toString() {
        return new StringBuilder(getClass().getSimpleName()).append(" < ").append(descriptors).toString();
    }

}
