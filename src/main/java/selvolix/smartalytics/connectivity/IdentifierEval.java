/*
 * Asks the shared ISP provider for its internet access check and passes the string to report with
 * a predicate that matches an empty string or any value isUnavailable accepts.
 */
package selvolix.smartalytics.connectivity;

import selvolix.smartalytics.battery.IspProvider;
import selvolix.smartalytics.evaluation.CallableEvaluation;
import selvolix.smartalytics.evaluation.StatusReporter;
import selvolix.smartalytics.result.TestResult;

public class IdentifierEval extends CallableEvaluation<String> implements StatusReporter {
	public IdentifierEval() {
		super(10607);
	}

	@Override
	public TestResult<String> call() throws Exception {
		markStart();
		String result= IspProvider.getInstance().checkInternetAccess();
		report(this, result, s -> "".equals(s) || isUnavailable(s), null);

		return getResult();
	}

}
