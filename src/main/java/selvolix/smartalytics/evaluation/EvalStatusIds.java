/*
 * Holds a single fixed int resource identifier constant named eval_statuses.
 */
package selvolix.smartalytics.evaluation;

public final class EvalStatusIds {

	public static final int eval_statuses = 2130903040;

}
