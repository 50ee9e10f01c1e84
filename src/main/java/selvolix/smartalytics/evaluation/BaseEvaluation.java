/*
 * Shared state and completion logic for a single evaluation run. markStart records monotonic and
 * wall-clock start times. Then one of the synchronized complete methods builds the single
 * TestResult, using the time elapsed since markStart. dispatchStatus then runs the action
 * registered for that result's status. Later completions are ignored, so the first status wins,
 * and configuration only supplies an optional timeout.
 */
package selvolix.smartalytics.evaluation;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.function.Predicate2;
import selvolix.smartalytics.result.TestResult;
import selvolix.smartalytics.tool.core.TimeKeeper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseEvaluation<T> implements Eligibility<T> {

	/**
	 * Maps a result status to the action run when a completion carries it, with one action per
	 * status.
	 */
	protected Map<String, Runnable> actions;
	protected int evalId;
	protected volatile long startElapsed;
	protected TestResult<T> result;
	protected String name;
	protected long startWallTime;
	protected String subject;
	protected Long timeoutMs;
	protected String[] tags = new String[0];

	public BaseEvaluation(int evalId) {
		this.evalId = evalId;
		actions = new HashMap<>();
		List<String> tagz = new ArrayList<>();
	}

	public void configure(Map<String, ?> configValues) {

		// Reads "Timeout_cfg". A value under 2000 ms, such as 1500, fails isTimeoutValid and
		// leaves the timeout null.
		timeoutMs = getConfigValue(configValues, "Timeout_cfg", null, BaseEvaluation::isTimeoutValid);
	}

	protected void markStart() {
		// The monotonic clock measures duration, so wall-clock changes cannot skew getElapsed.
		// Wall time comes from TimeKeeper only when it reports a sync.
		startElapsed = SystemClock.elapsedRealtime();
		if (TimeKeeper.isSynced()) {
			startWallTime = TimeKeeper.getUtcTimeMillis();
		} else {
			startWallTime = System.currentTimeMillis();
		}
	}

	long getElapsed() {
		// Assumes markStart ran first; otherwise startElapsed is 0 and this returns the whole time
		// since boot.
		return SystemClock.elapsedRealtime() - startElapsed;
	}

	protected void dispatchStatus() {
		try {
			String status = result.getResultStatus();
			if (status == null) {
				Logger2.logDebug(" !! evaluation status is null");
			}
			// A null status still looks up the map and finds an action only if one was registered
			// under a null key. Exceptions thrown by the action are swallowed.
			Runnable runnable = actions.get(status);
			if (runnable != null) runnable.run();
		}
		catch (Exception e) {
			return;
		}
	}


	public String getName() {
		return name;
	}

	public long getStartTime() {
		return startWallTime;
	}

	@Nullable
	public TestResult<T> getResult() {
		return result;
	}

	@Nullable
	public Long getTimeout() {
		return timeoutMs;
	}

	public int getEvalId() {
		return evalId;
	}

	public String getSubject() {
		return subject;
	}

	public synchronized boolean hasResult() {
		return result != null;
	}

	public String toString() {
		// For example, an unnamed evaluation with evalId 7 shows as "E#7 @ <start wall time> | ERT
		// <start elapsed>".
		String idStr = (name == null) ? ("E#" + evalId) : name;
		return String.format("%s @ %d | ERT %d ", idStr, startWallTime, startElapsed);
	}


	static boolean isTimeoutValid(Long value) {
		return value == null || value >= 2000;
	}

	protected <CT> CT getConfigValue(Map<String, ?> configValues, @NonNull String tag, @NonNull CT defaultValue, @Nullable Predicate2<CT> sanityCheck) {
		CT value = defaultValue;
		try {
			// The cast is unchecked, so a wrongly typed value surfaces in the sanity check
			// instead. For example, an Integer fed to isTimeoutValid throws ClassCastException,
			// which is caught and the default returned. A null map is handled the same way.
			CT cfgValue = (CT) configValues.get(tag);
			if (cfgValue != null) {
				if (sanityCheck != null && !sanityCheck.test(cfgValue)) {
					return value;
				}
				value = cfgValue;
			}

		}
		catch (Exception e) {
			//ignore
		}
		return value;
	}

	public synchronized void completeWithMap(String customStatus, Map<String, T> map) {
		if (result != null) return;//ensure only first completing counts
		// Runs under the instance lock, so dispatchStatus and the chosen action also run while the
		// lock is held.
		result = new TestResult<>(customStatus, startWallTime, getElapsed(), TimeKeeper.getLocalTimeString(), map);
		dispatchStatus();
	}

	public void setName(String name) {
		this.name = name;
	}


	public synchronized void completeWithStatus(String customStatus, String errCode, String msg) {
		if (result != null) return;//ensure only first completing counts
		result = new TestResult<>(customStatus, startWallTime, getElapsed(), TimeKeeper.getLocalTimeString(), null);
		result.setErrorCode(errCode);
		result.setErrorMsg(msg);
		dispatchStatus();
	}

	//exec action on different incoming status
	public <E extends BaseEvaluation<T>> E addAction(Runnable action, String ... statuses) {
		if (statuses != null) {
			for (String status : statuses) {
				// A status listed twice, or registered again later, keeps only the last action.
				actions.put(status, action);
			}
		}
		return (E)this;
	}

	public Map<String, T> toMap(T rawResult) {
		return ObjectUtils.newHashMap("RawValue", rawResult);
	}

	@Override
	@NonNull
	public String[] getPermissions() {
		return tags;
	}
}
