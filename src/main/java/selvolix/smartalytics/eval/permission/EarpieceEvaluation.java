/*
 * Audio evaluation for the earpiece, fixed to id 10203.
 */
package selvolix.smartalytics.eval.permission;

public class EarpieceEvaluation extends AudioEvaluationSpec {

	public EarpieceEvaluation() {
		super(10203);
	}

}
