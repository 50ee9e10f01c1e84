/*
 * Process-wide singleton for evaluation setup. The first getInstance call creates it and registers
 * themes. initialize calls registerAll on the EvaluationActivity2 instance and then loads carrier
 * data on a pool thread. getInstance is synchronized so two threads cannot create two instances.
 */
package selvolix.smartalytics.evaluation;

import android.content.Context;

import selvolix.smartalytics.binding.PropertyStore;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.evaluation.activity.EvaluationActivity2;
import selvolix.smartalytics.evaluation.view.EvalThemes;
import selvolix.smartalytics.telephony.CarrierLookup;

public class EvalEngine {

	private static EvalEngine instance;

	private EvalEngine() {
		EvalThemes.registerThemes();
	}

	public void initialize(Context ctx, PropertyStore propertyStore) {
		//put necessary initializations here
		EvaluationActivity2.getInstance().registerAll();
		ThreadHelper.executeOnThreadPool(CarrierLookup::load);
	}

	public synchronized static EvalEngine getInstance() {
		if (instance == null) {
			instance = new EvalEngine();
		}
		return instance;
	}
}
