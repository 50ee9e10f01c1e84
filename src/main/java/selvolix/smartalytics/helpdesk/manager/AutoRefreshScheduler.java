package selvolix.smartalytics.helpdesk.manager;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.actions.EventAction;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Broadcasts "supportReload" on a fixed schedule: six times at 10 s, then six times at 20 s, 180 s
 * in all. Each delay is used once, so an instance cannot be restarted after it ends.
 */
public class AutoRefreshScheduler {

	private volatile List<Long> reloadDelays = ObjectUtils.newVector(10000L, 10000L, 10000L, 10000L, 10000L, 10000L, 20000L, 20000L, 20000L, 20000L, 20000L, 20000L);
	private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);

	public AutoRefreshScheduler() {
	}

	public void cancel() {
		// Emptying the list under the same lock makes a reload that is already running stop
		// instead of rescheduling. shutdownNow drops the pending one.
		synchronized (reloadDelays) {
			reloadDelays.clear();
			scheduler.shutdownNow();
			Logger2.logObjects(">sup autref - canceled");
		}
	}

	void dispatchReload() {
		Logger2.logObjects(">sup autref  dispatching reload action");
		ActivityLauncher.broadcastAction(new EventAction("supportReload"));
		// Each reload schedules the next one, and the single-thread executor keeps them from
		// overlapping.
		scheduleNextReload();
	}

	public void scheduleNextReload() {
		synchronized (reloadDelays) {
			try {
				if (!reloadDelays.isEmpty()) {
					Long d = reloadDelays.remove(0);
					Logger2.logObjects(">sup autref scheduling reload in[ms] ", d);
					scheduler.schedule(this::dispatchReload, d, TimeUnit.MILLISECONDS);
				} else {
					Logger2.logObjects(">sup autref finished");
					reloadDelays.clear();
					scheduler.shutdownNow();
				}
			} catch (Throwable e) {
				Logger2.logError(">sup autref - sched threw ", e);
			}
		}
	}
}
