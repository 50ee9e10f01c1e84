/*
 * Mediates between one evaluation and a result sink. attach stores the context and sink, reads the
 * sequence timeout, marks the evaluation's start and schedules its timeout. onStatus then
 * publishes a green or red status view and, when the sequence timeout is positive, schedules a
 * delayed checkTimeout. dismissStatus, close and the OK button all end in shutdown, whose reset
 * nulls the evaluation, context and sink, so later publish calls do nothing. runCheck is an empty
 * hook for subclasses.
 */
package selvolix.smartalytics.evaluation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import selvolix.smartalytics.app2.items.KeyValue;
import selvolix.smartalytics.app2.items.ViewSlot;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.cards.EvalManager;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.evaluation.view.ActivityHolder;
import selvolix.smartalytics.ui.view.FullyRoundedButton;
import selvolix.smartalytics.ui.view.chart.RelativeRect;

import java.util.Collections;

public class EvalPresenter<E extends ManagedEvaluation, I> implements Attachable<E, ActivityHolder<KeyValue, ?>> {

	protected E evaluation;
	protected ActivityHolder<KeyValue, ?> resultSink;
	protected KeyValue statusEntry;
	protected Context context;
	protected Long timeoutMillis;
	protected boolean started;
	protected volatile String statusCode;
	protected boolean closed;

	public EvalPresenter(E evaluation) {
		this.evaluation = evaluation;
		// Set here, so attach starts the evaluation timer unless a subclass clears the flag first.
		started = true;
	}

	protected final void dismissStatus() {
		try {
			// runCheck gets a last chance only while no result exists. shutdown then runs unless
			// reset has already marked the presenter closed.
			if (evaluation != null && !evaluation.hasResult()) {
				runCheck();
			}
		}
		catch (Exception e) {
			Logger2.logObjects(">bsass dismissStatus threw ", e);
		}
		finally {
			if (!closed) ThreadHelper.runSafely((ThrowingRunnable) this::shutdown, t -> Logger2.logObjects(t));
		}
	}

	public boolean isClosed() {
		return closed;
	}


	public boolean isPassed() {
		return "1".equals(statusCode);
	}

	protected void publishStatus() {
		if (resultSink != null) resultSink.accept(statusEntry);
	}

	protected void startTimer() {
		Long aLong = evaluation.getTimeout();
		// A null, zero or negative timeout schedules nothing, so the evaluation runs without a
		// deadline.
		if (aLong != null && aLong > 0L) {
			EvalManager.scheduleEval(evaluation, aLong);
		}
	}

	public void close() {
		if (evaluation != null) {
			// Completes with status "6" and an empty map. This is ignored if the evaluation
			// already has a result, since BaseEvaluation keeps the first completion.
			evaluation.completeWithMap("6", Collections.EMPTY_MAP);
		}
		shutdown();
	}

	@Override
	public void attach(Context context, ActivityHolder<KeyValue, ?> resultSink) {
		this.context = context;
		this.resultSink = resultSink;
		timeoutMillis = EvalManager.getSequenceTimeout();
		// The start times are taken at attach, so the elapsed time in the result counts from here.
		this.evaluation.markStart();
		if (started) startTimer();
		statusEntry = new KeyValue<>("prsReset", "");
	}

	protected void runCheck() {

	}

	protected void checkTimeout() {
		try {
			if (closed) return;
			if (evaluation != null && !evaluation.hasResult()) {
				runCheck();
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void onStatus(@NonNull String status) {
		// Without a sequence timeout, the status view is skipped and the presenter dismisses
		// itself at once.
		if (timeoutMillis == null) {
			dismissStatus();
			return;
		}
		if (resultSink != null) {
			ThreadHelper.runSafely((ThrowingRunnable) () -> {
				// Only "1" counts as passed; any other status, including "2", shows the failed
				// icon, text and red background.
				boolean passed = "1".equals(status);
				int statusImageId = (passed) ? DrawableRes2.ic_passed_v : DrawableRes2.ic_failed_v;
				String statusMsg = context.getString(passed ? StringRes2.status_text_passed : StringRes2.status_text_failed);
				View view = createStatusView(context.getResources().getDrawable(statusImageId), statusMsg);
				view.setBackgroundColor((passed) ? context.getResources().getColor(Colors.eval_status_green) : context.getResources().getColor(Colors.eval_status_red));
				resultSink.accept(new KeyValue<>("status", new ViewSlot<>(view, null)));
				// Rechecks after the delay. With a 5000 ms sequence timeout, for example, runCheck
				// runs 5 s later if no result has arrived and the presenter is still open.
				if (timeoutMillis > 0L) ThreadHelper.postDelayed(this::checkTimeout, timeoutMillis);
			}, t -> Logger2.logObjects(t));
		}
	}

	public void shutdown() {
		Logger2.logDebug("closeif " + this.getClass());
		reset();
	}

	protected void reset() {
		// Dropping these references lets the context be garbage-collected. publish, publishStatus
		// and onStatus check resultSink for null, and checkTimeout returns early once closed.
		closed = true;
		evaluation = null;
		context = null;
		resultSink = null;
	}

	public void publish(String key, String value) {
		if (resultSink != null) resultSink.accept(new KeyValue<String>(key, value));
	}

	View createStatusView(Drawable statusImage, String status) {
		View statusView = View.inflate(context, LayoutIds.view_eval_status, null);
		((ImageView)statusView.findViewById(IdRes2.status_image)).setImageDrawable(statusImage);
		((TextView)statusView.findViewById(IdRes2.status_text)).setText(status);
		FullyRoundedButton button = (FullyRoundedButton) statusView.findViewById(IdRes2.close_button);
		int white = context.getResources().getColor(Colors.white);
		// The OK label is placed by fractional bounds within the button and drawn in white,
		// matching the border set on the next line.
		button.addTextLayer(context.getString(StringRes2.ok), white, new RelativeRect(.15f, .30f, .85f, .70f)).setHeightFlag((byte)31);
		button.setBackgroundInsets(white, context.getResources().getDimensionPixelSize(Dimens.button_border_thickness));
		// Tapping OK runs dismissStatus, the same path taken when there is no sequence timeout.
		button.setOnClickListener(v -> dismissStatus());
		return statusView;
	}
}
