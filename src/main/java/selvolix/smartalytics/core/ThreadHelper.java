package selvolix.smartalytics.core;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.device.ThrowingRunnable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread, on the shared thread pool or on one serial background thread,
 * and runs calls with their failures handed to an error handler instead of thrown.
 */
public class ThreadHelper {

    protected static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
    protected static volatile Handler mainHandler;

    protected static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Runs the task on the calling thread. Anything it throws goes to onError; with a null
     * onError it is dropped.
     */
    public static void runSafely(ThrowingRunnable task, @Nullable Consumer<? super Throwable> onError) {
        try {
            task.run();
        } catch (Throwable t) {
            if (onError != null) onError.accept(t);
        }
    }

    /**
     * Returns the call's result, or null when it throws; the failure goes to onError when given.
     */
    @Nullable
    public static <T> T callSafely(Callable<T> call, @Nullable Consumer<? super Throwable> onError) {
        try {
            return call.call();
        } catch (Throwable t) {
            if (onError != null) onError.accept(t);
            return null;
        }
    }

    public static void executeOnThreadPool(Runnable task) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }

    /** Tasks run one after another, in the order given, on one background thread. */
    public static void executeSerial(Runnable task) {
        serialExecutor.execute(task);
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            getMainHandler().post(task);
        }
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        getMainHandler().postDelayed(task, delayMillis);
    }

    public static void executeAsyncTask(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * An AsyncTask that computes the result in the background and hands it to onResult on the
     * main thread. A throwing call is logged and gives null.
     */
    public static <T> AsyncTask<Object, Object, T> newAsyncTask(final Callable<T> work, @Nullable final Consumer<T> onResult) {
        return new AsyncTask<Object, Object, T>() {
            @Override
            protected T doInBackground(Object... params) {
                return callSafely(work, Logger2::logObjects);
            }

            @Override
            protected void onPostExecute(T result) {
                if (onResult != null) onResult.accept(result);
            }
        };
    }

    /** A runnable that, wherever it is run, hands the work to the thread pool. */
    public static Runnable createRunnableTask(final Runnable work) {
        return () -> executeOnThreadPool(work);
    }
}
