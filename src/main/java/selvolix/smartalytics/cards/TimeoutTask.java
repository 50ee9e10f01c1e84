/*
 * TimerTask that logs a debug line and runs the wrapped Runnable when its timer fires; the stored
 * timeout is only reported by getTimeout and schedules nothing itself.
 */
package selvolix.smartalytics.cards;

import androidx.annotation.NonNull;

import selvolix.smartalytics.core.logging.Logger2;

import java.util.TimerTask;

public class TimeoutTask extends TimerTask {
    protected Runnable task;
    protected long timeoutMillis;

    public TimeoutTask(@NonNull Runnable task, long timeoutMillis) {
        this.task = task;
        this.timeoutMillis = timeoutMillis;
    }

    public long getTimeout() {
        return timeoutMillis;
    }

    @Override
    public void run() {
        Logger2.logDebug("=== run timeout check ");
        task.run();
    }
}
