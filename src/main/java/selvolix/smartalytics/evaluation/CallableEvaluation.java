/*
 * Base for evaluations run as a Callable that returns their TestResult; isApplicable returns true
 * for every context.
 */
package selvolix.smartalytics.evaluation;

import android.content.Context;

import selvolix.smartalytics.result.TestResult;

import java.util.concurrent.Callable;

public abstract class CallableEvaluation<T> extends BaseEvaluation<T> implements Callable<TestResult<T>> {


	public CallableEvaluation(int evalId) {
		super(evalId);
	}

	@Override
	public boolean isApplicable(Context context){
		return true;
	}


}
