/*
 * Audio evaluation for wired headphones, fixed to id 10204.
 */
package selvolix.smartalytics.eval.permission;

public class HeadphonesEvaluation extends AudioEvaluationSpec {

    public HeadphonesEvaluation() {
        super(10204);
    }

}
