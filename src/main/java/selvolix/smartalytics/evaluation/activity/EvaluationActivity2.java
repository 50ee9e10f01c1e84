/*
 * Lazily created single ActionRegistry that maps the action name evaluationAct to
 * EvaluationExtras. getInstance is synchronized, so concurrent first calls still build only one
 * instance.
 */
package selvolix.smartalytics.evaluation.activity;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.action.ActionRegistry;

public class EvaluationActivity2 extends ActionRegistry {

    private static EvaluationActivity2 instance = null;

    private EvaluationActivity2() {
        super(ObjectUtils.newHashMap("evaluationAct", EvaluationExtras.class));
    }

    public static synchronized EvaluationActivity2 getInstance()
    {
        if(instance == null)
            instance = new EvaluationActivity2();

        return instance;
    }


}
