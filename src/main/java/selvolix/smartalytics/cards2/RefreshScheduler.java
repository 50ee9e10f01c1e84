/*
 * Runs a shared list of Stepper animations on a self-rescheduling timer of about intervalMs per
 * frame. addTasks appends steppers and posts runTasks 200 ms later. Each runTasks pass draws every
 * stepper, then advances those still running and drops those that reached their limit. It then
 * posts itself again until the list is empty. Both methods lock the same list, so adding and
 * stepping never interleave.
 */
package selvolix.smartalytics.cards2;

import android.os.SystemClock;
import android.view.View;

import selvolix.smartalytics.math.Stepper;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.convert.time.TimeUtils;

import java.util.List;
import java.util.Vector;

public class RefreshScheduler<V extends View> extends ViewWrapper<V> {

    /**
     * Guarded by its own monitor in addTasks and runTasks; a stepper stays here until
     * reachedLimit() returns true.
     */
    protected List<Stepper> tasks = new Vector<>();
    /**
     * Target frame period; runTasks subtracts the time the pass took from this to get the next
     * delay.
     */
    protected long intervalMs = 35;
    long lastRunTime;

    public void addTasks(Stepper... tasks) {
        synchronized (this.tasks) {
            this.tasks.addAll(ObjectUtils.newArrayList(tasks));
            ThreadHelper.postDelayed(this::runTasks, 200);
        }
    }

    public void runTasks() {
        lastRunTime = android.os.SystemClock.elapsedRealtime();
        synchronized (tasks) {
            boolean allDone = true;
            // All steppers draw before any advances, so one frame shows a consistent state.
            for (int ix = tasks.size() - 1; ix >= 0; --ix) {
                tasks.get(ix).draw();
            }

            long elapsedTime = TimeUtils.elapsedSince(lastRunTime), start = SystemClock.elapsedRealtimeNanos();
            // Walks backwards so removing the current element does not shift the ones not yet
            // visited.
            for (int ix = tasks.size() - 1; ix >= 0; --ix) {
                Stepper processed = tasks.get(ix);
                if (processed.reachedLimit()) {
                    tasks.remove(processed);
                } else {
                    allDone &= false;
                    processed.advance();
                }
            }

            // An empty or fully finished list ends the loop; no further post is made until
            // addTasks is called again.
            if (allDone) {
                return;
            }
        }

        // Example: a pass taking 12 ms leaves 35 - 12 = 23 ms of delay; 30 ms or more leaves 5 or
        // less, which posts with 0 delay.
        long rest = intervalMs - TimeUtils.elapsedSince(lastRunTime);
        ThreadHelper.postDelayed(this::runTasks, rest <= 5 ? 0 : rest);
    }
}
