package selvolix.smartalytics.tool.core;

import android.os.AsyncTask;

public class BackgroundTasks {
    /**
     * Fire and forget: nothing runs on completion, and an exception from task stays on the
     * background thread.
     */
    public static void runInBackground(final Runnable task) {

        final AsyncTask<Void, Void, Void> backgroundTask = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                task.run();
                return null;
            }
        };
        backgroundTask.execute();
    }

    /**
     * thenWhat runs in onPostExecute, on the main thread, and only if task returns without
     * throwing.
     */
    public static void runInBackgroundThen(final Runnable task, final Runnable thenWhat) {
        final AsyncTask backgroundTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                task.run();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                thenWhat.run();
            }
        };
        backgroundTask.execute();
    }
}
