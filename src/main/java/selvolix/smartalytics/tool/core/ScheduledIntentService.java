package selvolix.smartalytics.tool.core;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import selvolix.smartalytics.action.Action;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ScheduledIntentService extends IntentService {

    private ScheduledThreadPoolExecutor executor;

    public ScheduledIntentService(String name) {
        super(name);
    }

    /**
     * Synchronized, like ensureExecutor, so concurrent callers cannot create two executors.
     */
    public synchronized void submitTask(Callable task) {
        // ensure the executor exists
        ensureExecutor();

        // submit task
        executor.submit(task);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent or one with no action is dropped before logging.
        if (intent != null && intent.getAction() != null) {
            Logger2.logIntent(intent);
            // only handle intents that carry a known action
            if (Action.fromIntent(intent) != null) {
                handleIntent(intent);
            }
        }
    }

    public abstract void handleIntent(Intent intent);

    /**
     * Handles the intent on the calling thread, as the service would, also where the service
     * itself was not started (direct calls, jobs).
     */
    public void processIntent(@Nullable Intent intent) {
        onHandleIntent(intent);
    }

    /**
     * Runs the task on the single executor thread after the delay.
     */
    public synchronized void schedule(Runnable task, long delayMillis) {
        ensureExecutor();
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * A shut-down executor is replaced, not reused.
     */
    private synchronized void ensureExecutor() {
        if (executor == null || executor.isShutdown()) {
            // create a the executor
            executor = new ScheduledThreadPoolExecutor(1);
            executor.setMaximumPoolSize(1);
            // The single thread exits after 60,000 ms idle and is recreated on the next submit.
            executor.setKeepAliveTime(60_000, TimeUnit.MILLISECONDS);
            executor.allowCoreThreadTimeOut(true);
        }
    }

}
