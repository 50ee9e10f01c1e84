/*
 * Schedules automatic measurement uploads in one of two ways. When background services cannot be
 * started it uses a periodic JobScheduler job; otherwise it uses a repeating alarm that sends an
 * update-data intent to SupervisorAgent. It also decides whether an upload is due from the time
 * since the last upload and the Wi-Fi state, and can schedule one retry when an upload is overdue.
 * Periods start at defaults, and loadUploadPeriods can replace them once from settings. All state
 * is static.
 */
package selvolix.smartalytics.tool.core;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import selvolix.smartalytics.actions.UpdateDataAction;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Parsers;
import selvolix.smartalytics.tool.core.job.JobScheduling;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.integration.Launcher;

public class UploadScheduler {

    /**
     * Default regular period; loadUploadPeriods may replace it, and it also scales the initial
     * delay and overdue retries.
     */
    private static long UPLOAD_PERIOD_MS = 4 * 60 * 60 * 1000; // every 4 hrs
    private static long WIFI_UPLOAD_PERIOD_MS = 2 * 60 * 60 * 1000; // every 2 hrs on wifi
    /**
     * Ensures the settings are read only once per process.
     */
    private static boolean settingsLoaded;
    /**
     * Set after the repeating alarm is registered, so later calls in this process do not register
     * it again.
     */
    private static boolean retryScheduled;
    /**
     * Random offset from 0 up to the period, picked once at class load; a draw of 0.25 gives 1
     * hour with the default period.
     */
    private static long initialDelayMs = (long) Math.floor(Math.random() * UPLOAD_PERIOD_MS); // max 4 hours in ms

    public static void cancelAutoUpload() {
        // Only the job path is cancelled here; a repeating alarm is left in place.
        if (ActivityLauncher.cantStartBkService()) {
            try {
                JobInfo existingJob = JobScheduling.getPendingJob(4100);
                if (existingJob != null) {
                    JobScheduling.cancel(4100);
                    Logger2.logAt("auto upload retry", "canceled auto - upload job " + existingJob, (byte) 3);
                }
            } catch (Throwable ex) {
                Logger2.logThrowable(ex, "jobs", (byte) 4);
            }
        }
    }

    public static void scheduleAutoUpload() {
        long initialDelay = computeInitialDelay();
        long periodMs = getUploadPeriod();
        try {
            // In job mode an existing pending job is kept, so a changed period does not apply
            // until it is cancelled; the computed initial delay is unused in this path.
            if (ActivityLauncher.cantStartBkService()) {
                JobInfo existingJob = JobScheduling.getPendingJob(4100);
                if (existingJob == null) {
                    JobInfo.Builder builder = JobScheduling.createPeriodicJobBuilder(4100, periodMs);
                    // The job needs a non-roaming network and, on failure, backs off linearly
                    // starting at 2 minutes.
                    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NOT_ROAMING)
                            .setBackoffCriteria(2 * 60 * 1000L, JobInfo.BACKOFF_POLICY_LINEAR);
                    JobScheduling.schedule(builder);
                    Logger2.logAt("auto upload retry", "scheduled upload job every " + (periodMs / 1000) + " s ", (byte) 3);
                }
                return;
            }

            // The alarm is set up only after the time is synced, and at most once per process.
            if (!retryScheduled && TimeKeeper.isSynced()) {
                Context context = Session.getContext();
                // The FLAG_NO_CREATE lookup below finds an already registered alarm by this intent
                // and request code, which also covers alarms from an earlier process.
                Intent retryUpload = UploadIntents.getActionIntent(context, 4100);

                // only set up the alarm if no matching pending intent exists yet
                if (PendingIntent.getService(context, 23197, retryUpload, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) == null) {
                    // note: does not start the service yet, only schedules a later call when it would be started
                    PendingIntent scheduledUploadPendingIntent = PendingIntent.getService(context, 23197, retryUpload, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // initialDelay is an absolute elapsedRealtime timestamp, so the log subtracts
                    // now to show the remaining seconds.
                    Logger2.logAt("auto upload retry", "setting autoupload every " + (periodMs / 1000) + " s starting in " + ((initialDelay - SystemClock.elapsedRealtime()) / 1000), (byte) 3);

                    // start measurements upload; every following = every period_ms
                    AlarmScheduler.scheduleRepeating(scheduledUploadPendingIntent, initialDelay, periodMs);
                    retryScheduled = true;
                }
            }
        } catch (Throwable ex) {
            Logger2.logThrowable(ex, "jobs", (byte) 4);
        }
    }

    /**
     * Returns an absolute elapsedRealtime time. A random delay of 2000 ms or less gets half the
     * period added; for example, 1500 ms becomes 7,201,500 ms with the default 4 hour period.
     */
    private static long computeInitialDelay() {
        long delayMs = initialDelayMs;
        // enforce minimum initial delay of at least one half of "normal" period
        if (delayMs <= 2000) {
            delayMs += UPLOAD_PERIOD_MS / 2;
        }

        Logger2.logAt("auto upload retry", "auto upload rnd offset [min] " + (initialDelayMs / 60000) +
                " initial delay [s] " + (delayMs / 1000), (byte) 2);

        return SystemClock.elapsedRealtime() + delayMs;
    }

    public static long getTimeSinceLastUpload() {
        long lastUploadMs = LocalStorage.getState().getLastUpload();
        // The stored last-upload value is subtracted from the synced UTC time; a stored 0 yields
        // the whole current time, so an upload counts as due.
        return TimeKeeper.getUtcTimeMillis() - lastUploadMs;
    }

    public static long getUploadPeriod() {
        return UPLOAD_PERIOD_MS;
    }

    public static void loadUploadPeriods() {
        if (!settingsLoaded) {
            settingsLoaded = true;
            // Missing settings fall back to the same 4 and 2 hour defaults as the fields.
            UPLOAD_PERIOD_MS = Launcher.getSetting("skdefaultuploadperiod", Parsers::parseLong, 4 * 3600_000L);
            WIFI_UPLOAD_PERIOD_MS = Launcher.getSetting("skwifiuploadperiod", Parsers::parseLong, 2 * 3600_000L);

            Logger2.logAt("auto upload retry", "inited upload periods " +
                    Formats.formatDuration(UPLOAD_PERIOD_MS, true)
                    + " | " + Formats.formatDuration(WIFI_UPLOAD_PERIOD_MS, true), (byte) 2);
        }
    }

    public static boolean isUploadDue() {
        long timeSinceUpload = getTimeSinceLastUpload();
        // With the defaults, 3 hours since the last upload is due on Wi-Fi (over 2 hours) but not
        // otherwise (under 4 hours).
        if (timeSinceUpload >= UPLOAD_PERIOD_MS) {
            Logger2.logAt("auto upload retry", "time to upload measurements automatically (last uploaded " + timeSinceUpload + " ms ago)", (byte) 2);
            return true;
        } else if (DeviceMonitorService.isOnWifi() && timeSinceUpload > WIFI_UPLOAD_PERIOD_MS) {
            Logger2.logAt("execution", "on wifi, " + timeSinceUpload + " ms since last upload", (byte) 2);
            return true;
        }
        return false;
    }

    /**
     * schedules a single upload retry when the last upload is overdue by less than 75% of the upload period
     */
    public static void scheduleOverdueRetry() {
        // Retries are scheduled only in alarm mode; job mode relies on the job's own backoff.
        if (ActivityLauncher.cantStartBkService()) {
            return;
        }

        // Time beyond one full period; for example, 5 hours since the last upload with a 4 hour
        // period gives 3,600,000 ms overdue and a ratio of 0.25.
        long timeSinceLastMeasurementsUpload = getTimeSinceLastUpload() - UPLOAD_PERIOD_MS;
        if (timeSinceLastMeasurementsUpload > 0) { // we are OVER due, not under
            double delayToUploadPeriodRatio = (double) timeSinceLastMeasurementsUpload / UPLOAD_PERIOD_MS;
            Logger2.logDefault("auto upload retry", "overdue by " + (100 * delayToUploadPeriodRatio) + "%");

            if (delayToUploadPeriodRatio < 0.75) {
                // should get larger when delay getting larger
                long rescheduleDelayMs = (long) Math.floor(Math.abs(delayToUploadPeriodRatio) * Math.sqrt(UPLOAD_PERIOD_MS));
                if (rescheduleDelayMs < 2 * 60 * 1000) {
                    rescheduleDelayMs = 2 * 60 * 1000;
                }
                // With the default period the limit is 10,800,000 ms, so the 2 minute delay is
                // scheduled; the alarm uses the same request code, 23197, as the repeating upload
                // alarm.
                if (rescheduleDelayMs < (0.75 * UPLOAD_PERIOD_MS)) {
                    Logger2.logDefault("auto upload retry", "scheduling meas upload retry in " + rescheduleDelayMs);
                    // note: does not start the service yet, only schedules a later call when it would be started
                    AlarmScheduler.scheduleAt(IntentFactory.createIntent(Session.getContext(), SupervisorAgent.class, new UpdateDataAction()),
                            SystemClock.elapsedRealtime() + rescheduleDelayMs, 23197);
                } else {
                    Logger2.logDefault("auto upload retry",
                            "canceled retries - overdue by " + timeSinceLastMeasurementsUpload + " upload period =" + UPLOAD_PERIOD_MS);
                }
            }
        }
    }

}
