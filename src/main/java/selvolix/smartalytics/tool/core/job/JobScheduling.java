/*
 * Wraps the Android JobScheduler so callers can schedule, enqueue, look up and cancel jobs run by
 * JobDispatcherService. init must run first: it sets the component the builder methods need, and
 * they return null until then, and it obtains the scheduler every other method calls directly. The
 * intent action is kept in the job extras under "pxtrJobAction", which is how
 * getPendingJobsByAction finds jobs again.
 */
package selvolix.smartalytics.tool.core.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for job scheduling.
 */
@RequiresApi
public class JobScheduling {
    /**
     * Obtained once; later init calls keep it.
     */
    private static JobScheduler jobScheduler;
    /**
     * Rebuilt on every init from the session context.
     */
    private static ComponentName jobComponent;


    public static void init() {
        jobComponent = new ComponentName(Session.getContext(), JobDispatcherService.class);
        if (jobScheduler == null) {
            jobScheduler = (JobScheduler) Session.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }
    }

    /**
     * @return the requested job in case, it is already scheduled
     */
    @Nullable
    public static JobInfo getPendingJob(final int jobId) {
        // Linear scan over all pending jobs; null when none has this ID.
        List<JobInfo> pending = jobScheduler.getAllPendingJobs();

        for (JobInfo jobInfo : pending) {
            if (jobInfo.getId() == jobId) {
                return jobInfo;
            }
        }

        return null;
    }

    /**
     * @return a builder which can be scheduled via {@link #schedule(JobInfo.Builder)}, or null if not initialized.
     */
    @Nullable
    @RequiresApi
    public static JobInfo.Builder createJobBuilder(Intent intent, long timeMillis,
            long jobRunnerSafeGroundTimeframe) {
        if (jobComponent == null) {
            return null;
        }

        String jobAction = intent.getAction();

        // the job id is derived from the intent
        int jobId = intent.hashCode();

        PersistableBundle intentBundle = new PersistableBundle();
        intentBundle.putString("pxtrJobAction", jobAction);

        JobInfo.Builder builder = new JobInfo.Builder(jobId, jobComponent).setExtras(intentBundle);

        // the deadline is at least 100 ms and is moved behind the minimum latency if needed
        long deadlineUntil = Math.max(100, jobRunnerSafeGroundTimeframe);

        if (timeMillis > 0) {
            builder.setMinimumLatency(timeMillis);

            // Example: timeMillis 5000 and a timeframe of 2000 give max(100, 2000) = 2000, below
            // 5000, so the deadline becomes 7000; a timeframe of 8000 stays 8000.
            if (deadlineUntil < timeMillis) {
                deadlineUntil += timeMillis;
            }
        }

        Logger2
                .logAt("TRACE", "\t\t\t\t\tcreate job " + jobId + " for " + jobAction + " time " + timeMillis + "  - " +
                        deadlineUntil, (byte) 2);
        builder.setOverrideDeadline(deadlineUntil);

        return builder;
    }

    /**
     * @return a builder which can be scheduled via {@link #schedule(JobInfo.Builder)}, or null if not initialized.
     */
    @Nullable
    public static JobInfo.Builder createPeriodicJobBuilder(final int jobId, long everyNumbOfMillis) {
        if (jobComponent == null) {
            return null;
        }

        // No extras are set here, so getPendingJobsByAction does not return periodic jobs.
        return new JobInfo.Builder(jobId, jobComponent).setPeriodic(everyNumbOfMillis);
    }

    public static void schedule(JobInfo.Builder builder) {
        // A null builder, e.g. from a create method called before init, is logged and ignored.
        if (builder == null) {
            Logger2.logDebug("null job builder!");
            return;
        }

        JobInfo ref = null;

        try {
            // ref is assigned inside the call so a failure in schedule can name the job, while a
            // failure in build leaves ref null.
            jobScheduler.schedule((ref = builder.build()));
        } catch (Exception e) {
            if (ref != null) {
                Logger2.logAt("jobs", "failed scheduling " + ref.toString(), (byte) 4);
            }

            Logger2.logThrowable(e, "jobs", (byte) 4);
        }
    }

    /**
     * Enqueues the intent for further processing.
     */
    @RequiresApi
    public static void enqueue(JobInfo.Builder builder, Intent intent) {
        try {
            // Adds the intent as a work item to the job built from builder; any failure, including
            // a null builder, is logged with the intent's action.
            jobScheduler.enqueue(builder.build(), new JobWorkItem(intent));
        } catch (Exception e) {
            if (intent != null) {
                Logger2.logAt("jobs", "failed enqueuing work (act):" + intent.getAction(), (byte) 4);
            }

            Logger2.logThrowable(e, "jobs", (byte) 4);
        }
    }

    public static void cancel(int jobId) {
        try {
            Logger2.logAt("jobs", "canceling job id=" + jobId, (byte) 4);
            jobScheduler.cancel(jobId);
        } catch (Exception e) {
            Logger2.logAt("jobs", "failed canceling job / id=" + jobId, (byte) 4);
            Logger2.logThrowable(e, "jobs", (byte) 4);
        }
    }

    @NonNull
    public static List<JobInfo> getPendingJobsByAction(@NonNull String jobAction) {
        List<JobInfo> filtered = new ArrayList<>();

        List<JobInfo> allJobs = jobScheduler.getAllPendingJobs();

        for (JobInfo job : allJobs) {
            PersistableBundle extras = job.getExtras();

            // Jobs whose extras lack a matching "pxtrJobAction" string are left out.
            if (extras != null && jobAction.equals(extras.getString("pxtrJobAction"))) {
                filtered.add(job);
            }
        }

        return filtered;
    }
}
