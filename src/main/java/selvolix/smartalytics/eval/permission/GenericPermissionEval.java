/*
 * An audio evaluation spec under card id 10202 with nothing else changed.
 */
package selvolix.smartalytics.eval.permission;

public class GenericPermissionEval extends AudioEvaluationSpec {
    public GenericPermissionEval() {
        super(10202);
    }
}
