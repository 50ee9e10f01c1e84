package selvolix.smartalytics.evaluation;

import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.device.ThrowingRunnable;

/**
 * An evaluation that drives an attached presenter, which is reset once the evaluation completes with a status.
 */
public abstract class ManagedEvaluation<T, A extends EvalPresenter> extends BaseEvaluation<T> {

	protected A presenter;

	public ManagedEvaluation(int evalId) {
		super(evalId);
	}

	@Override
	public synchronized void completeWithStatus(String status, String errCode, String msg) {
		super.completeWithStatus(status, errCode, msg);
		// The presenter is reset after the status is recorded, even if this completion was ignored
		// as a repeat. Failures, including a null presenter, are only logged.
		ThreadHelper.runSafely((ThrowingRunnable) () -> presenter.reset(), t -> Logger2.logObjects(t));

	}

	public A getPresenter() {
		return presenter;
	}


}
