/*
 * Keeps a UTC offset, utcReference, between SystemClock.elapsedRealtime() and UTC, so that UTC
 * time is the offset plus elapsed time. The offset is persisted with the reboot counter as a
 * TimeOriginRecord in LocalStorage. syncTime restores a persisted offset if the reboot counter
 * still matches. Otherwise it starts an NTP query on an AsyncTask or falls back to the device
 * clock, and GPS fixes feed in through onGpsLocation. Each new offset passes through
 * updateTimeReference, which saves the origin and state and notifies the sampling and supervisor
 * agents. All state is static and shared between callers and the background NTP task.
 */
package selvolix.smartalytics.tool.core;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import selvolix.smartalytics.actions.LocationReceiveAction;
import selvolix.smartalytics.actions.UpdateConfigAction;
import selvolix.smartalytics.actions.UpdateSamplingAction;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.time.TimeFormatter;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.models.data.StateRecord;
import selvolix.smartalytics.tool.models.data.TimeOriginRecord;
import selvolix.smartalytics.tool.net.NtpClient;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * synchronize reference time, so that UNIX time can be calculated from elapsedRealTime(),
 * taking into account reboots of the phone and time passing
 */
public class TimeKeeper {
    static {
        new SimpleTimeZone(0, "UTC");
    }

    /**
     * minimum time between two NTP attempts
     */
    private static int ntpWaitMs = 16000;
    /**
     * how long to wait until NTP times out
     */
    private static int ntpTimeoutMs = 10000;
    /**
     * the NTP server to use
     */
    private static String ntpServer = selvolix.smartalytics.config.ServerHosts.ntpHost();

    /**
     * Elapsed time of the last syncTime call that passed the due check; it starts at 0, so a sync
     * becomes due once the device has been up more than 4 minutes.
     */
    private static long elapsedAtSync;
    private static TimeOriginRecord timeOrigin;

    private static volatile boolean ntpFailed = false;
    /**
     * UTC millis minus elapsedRealtime at the moment of reference; 0 means not synced, and a
     * forced syncTime resets it to 0.
     */
    private static volatile long utcReference;
    /**
     * Set only when an NTP task is started, and compared with ntpWaitMs to space NTP attempts.
     */
    private static volatile long lastSyncAttempt;
    /**
     * Also set on the device-clock fallback; needsResync measures its 4 minute minimum from this
     * value.
     */
    private static volatile long lastSyncStart;

    /**
     * Rereads the NTP host from the server settings, stores it in ntpServer and returns it;
     * NtpSyncTask uses the result both as the query host and in the source label.
     */
    static String trimLogFiles() {
        // read at each sync, as the server settings may change after this class has loaded
        return ntpServer = selvolix.smartalytics.config.ServerHosts.ntpHost();
    }

    static boolean isNtpFailed() {
        return ntpFailed;
    }

    public static boolean isSyncDue() {
        // For example, with elapsedAtSync at 100,000 ms, this turns true once elapsedRealtime
        // passes 340,000 ms.
        long sinceLastSync = SystemClock.elapsedRealtime() - TimeKeeper.elapsedAtSync;
        return sinceLastSync > 4 * 60 * 1000;
    }

    public static boolean hasExternalReference() {
        // True only with a nonzero offset whose recorded source is something other than "Device",
        // per trace.
        return utcReference != 0 && timeOrigin != null && trace(timeOrigin.getReferenceSource());
    }

    protected static void syncIfNeeded() {
        // Checks without the lock so that callers on an already synced process skip locking.
        if (!isSynced()) {
            synchronized (TimeKeeper.class) {
                syncTime(false, null);
            }
        }
    }

    public static TimeOriginRecord getTimeOrigin() {
        return TimeKeeper.timeOrigin;
    }

    public static long getReferencedElapsedTime() {
        long elapsedTime = SystemClock.elapsedRealtime();
        // The offset is added only for an external source; with a device-clock source, the raw
        // elapsed time is returned.
        return (timeOrigin != null && trace(timeOrigin.getReferenceSource()))
                ? elapsedTime + utcReference : elapsedTime;
    }

    public static String getLocalTimeString() {
        // Uses the device clock and default zone, not the synced offset.
        return TimeFormatter.formatUtcOffset(TimeZone.getDefault(), Calendar.getInstance().getTimeInMillis());
    }

    public static long getUtcTimeMillis() {
        // With utcReference 800,000 and elapsedRealtime 260,000, this returns 1,060,000; before
        // any sync, it returns bare elapsed time.
        return utcReference + SystemClock.elapsedRealtime();
    }

    /** id of the device's time zone, e.g. "Europe/Berlin" */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** offset of the device's time zone from UTC now, in millis */
    public static long getTimeOffset() {
        // The offset is looked up at the synced time, so daylight-saving changes follow the
        // referenced clock rather than the device clock.
        return TimeZone.getDefault().getOffset(getUtcTimeMillis());
    }

    public static long getUtcHourStart() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(getUtcTimeMillis());
        // Clears minutes, seconds and millis in UTC, so 10:47:12.345 becomes 10:00:00.000.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static boolean isNtpReference() {
        // NTP references are stored with the source "NTP/" plus the host, so the prefix identifies
        // them.
        return timeOrigin != null
                && timeOrigin.getReferenceSource() != null
                && timeOrigin.getReferenceSource().startsWith("NTP");
    }

    public static boolean isSynced() {
        return utcReference != 0;
    }

    /**
     * whether the stored time reference should be refreshed
     */
    public static boolean needsResync() {
        // sync at most once in 4 minutes
        long sinceLastSync = SystemClock.elapsedRealtime() - TimeKeeper.lastSyncStart;
        // Within 4 minutes of lastSyncStart the answer is always false, regardless of the stored
        // origin.
        if (sinceLastSync < 4 * 60 * 1000) {
            return false;
        } else {
            TimeOriginRecord timeOrigin = LocalStorage.getTimeOrigin();
            // A missing origin, or a device-clock origin while the device is online, means a
            // better reference can be fetched.
            if (timeOrigin == null || (DeviceMonitorService.isOnline() && !trace(timeOrigin.getReferenceSource()))) {
                Logger2.logDebug("no (reliable) time origin ");
                return true;
            } else {
                StateRecord state = LocalStorage.getState();
                // The stored last update is an elapsedRealtime value, so the difference goes
                // negative after elapsed time restarts from zero at a reboot.
                long timeSinceLastSync = SystemClock.elapsedRealtime() - state.getLastTimeUpdate();
                // resync if the device rebooted since the reference was taken, if the time since
                // the last update is negative, or if it exceeds 32 hrs
                return timeOrigin.getRebootCounter() < state.getRebootCounter()
                        || timeSinceLastSync < 0 || timeSinceLastSync > 32 * 60 * 60 * 1000;
            }
        }
    }

    public static void setDeviceReference() {
        // Pairs the device wall clock with elapsed time under the source "Device", which trace
        // treats as not external, so no sampling update is sent.
        TimeKeeper.updateTimeReference(System.currentTimeMillis(), SystemClock.elapsedRealtime(), "Device");
    }

    public static synchronized void syncTime(boolean forced, @Nullable Runnable onSynced) {
        if (!isSyncDue() && !forced) {
            return;
        }

        // This is recorded before the branches, so even a call that returns early below delays the
        // next unforced sync by 4 minutes.
        elapsedAtSync = SystemClock.elapsedRealtime();

        if (forced) {
            // Clearing the offset makes the NTP or fallback path below run even though a reference
            // existed.
            TimeKeeper.utcReference = 0;
        } else {
            if (isSynced()) {
                return;
            }
            TimeKeeper.timeOrigin = LocalStorage.getTimeOrigin();
            // if it's from before the last reboot, we don't know how much real time has passed
            if (TimeKeeper.timeOrigin == null || LocalStorage.getState().getRebootCounter() != TimeKeeper.timeOrigin.getRebootCounter()) {
                Logger2.logAt("INVALID_TIME", "reference time not persisted (or data cleared) or device rebooted ", (byte) 4);
            } else {
                // Restoring the offset is enough here; nothing is written back to storage.
                utcReference = TimeKeeper.timeOrigin.getUtcTimeReference();
                Logger2.logAt("INVALID_TIME", "init from local store "
                        + utcReference + " source " + TimeKeeper.timeOrigin.getReferenceSource(), (byte) 2);
                if (onSynced != null) onSynced.run();
            }
        }

        if (!isSynced()) {
            // Example: with the last attempt at 50,000 ms and now at 60,000 ms, 10,000 is not
            // above 16,000, so the wait has not expired.
            boolean ntpWaitExpired = (lastSyncAttempt <= 0 ||
                    (SystemClock.elapsedRealtime() - lastSyncAttempt > ntpWaitMs));
            // The device clock is used when NTP failed before, the device is offline, or an
            // unforced call comes too soon after the last attempt; the callback runs at once.
            if (ntpFailed || !DeviceMonitorService.isOnline() ||
                    !(forced || ntpWaitExpired)) {
                lastSyncStart = SystemClock.elapsedRealtime();
                setDeviceReference();
                if (onSynced != null) {
                    onSynced.run();
                }
                return;
            } else {
                Logger2.logAt("INVALID_TIME", "timekeeper init - using NTP", (byte) 2);
            }

            // Both timestamps are set before the task starts, so later calls see this attempt
            // while the query is still running.
            lastSyncAttempt = SystemClock.elapsedRealtime();
            lastSyncStart = lastSyncAttempt;
            // The query runs off the calling thread; the callback is deferred to the task's
            // onPostExecute.
            new NtpSyncTask(onSynced).execute();
        }
    }

    protected static void updateTimeReference(long currentTime, long elapsedRealtime, String source) {
        // For example, currentTime 1,000,000 and elapsed 200,000 give a new reference of 800,000.
        long newReference = currentTime - elapsedRealtime;
        // skip updates that differ by less than a second

        if (Math.abs(newReference - TimeKeeper.utcReference) < 1000) {
            Logger2.logAt("TRACE", "time update skipped, diff=" +
                    Math.abs(newReference - utcReference), (byte) 2);
            ntpFailed = false;
            return;
        }

        TimeKeeper.utcReference = newReference;
        // Records how far the supplied time differs from the device wall clock at this moment.
        long diffWithDeviceClock = currentTime - System.currentTimeMillis();
        TimeKeeper.timeOrigin = LocalStorage.getTimeOrigin();
        StateRecord state = LocalStorage.getState();

        // The first reference creates the record; later references update the loaded record in
        // place before it is saved.
        if (timeOrigin == null) {
            TimeKeeper.timeOrigin = new TimeOriginRecord(TimeKeeper.utcReference, diffWithDeviceClock,
                    source, state.getRebootCounter());
        } else {
            TimeKeeper.timeOrigin.setUtcTimeReference(TimeKeeper.utcReference);
            TimeKeeper.timeOrigin.setDiffWithDeviceClock(diffWithDeviceClock);
            TimeKeeper.timeOrigin.setReferenceSource(source);
            TimeKeeper.timeOrigin.setRebootCounter(state.getRebootCounter());
        }

        Logger2.logAt("INVALID_TIME", "time reference set " + TimeKeeper.timeOrigin, (byte) 2);
        LocalStorage.saveEntity(TimeKeeper.timeOrigin);
        // Stores the elapsed time of this reference, which needsResync compares to detect reboots
        // and 32 hour staleness.
        state.setLastTimeUpdate(elapsedRealtime);
        LocalStorage.saveEntity(state);
        ntpFailed = false;
        // Samples are updated only for external sources; the supervisor is notified for every
        // stored change.
        if (trace(timeOrigin.getReferenceSource())) {
            Logger2.logDebug("updating samples");
            Launcher.sendActionToService(new UpdateSamplingAction(TimeKeeper.timeOrigin.getUtcTimeReference(), state.getRebootCounter()), SamplingAgent.class);
        }
        // notify the supervisor of the changed time reference
        Launcher.sendActionToService(new UpdateConfigAction(), SupervisorAgent.class);
    }

    public static boolean trace(String source) {
        // Any non-null source other than exactly "Device" counts, including the "GPS/" and "NTP/"
        // labels.
        return source != null && !"Device".equals(source);
    }

    public static void onGpsLocation(LocationReceiveAction action) {
        Location location = action.getLocation();
        if (location != null && "gps".equals(location.getProvider())) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Uses the fix's own elapsed timestamp, converted from nanos to millis, so the GPS
                // time is paired with the moment of the fix rather than with now.
                elapsedRealtime = location.getElapsedRealtimeNanos() / 1000000L;
            }
            TimeKeeper.updateTimeReference(location.getTime(), elapsedRealtime, "GPS/" + location.getProvider());
        }
    }

    public static long truncateTime(int field, long millis, @Nullable TimeZone timeZone) {
        Calendar ts = timeZone == null ? Calendar.getInstance() : Calendar.getInstance(timeZone);
        ts.setTimeInMillis(millis);
        // The cases fall through on purpose: each field clears itself and every smaller one. For
        // example, MONTH sets day 1 and zeros hour through millis. Any other field returns the
        // input time unchanged.
        switch (field) {
            case Calendar.YEAR:
                ts.set(Calendar.MONTH, 0);
            case Calendar.MONTH:
                ts.set(Calendar.DAY_OF_MONTH, 1);
            case Calendar.DATE:
                ts.set(Calendar.HOUR_OF_DAY, 0);
            case Calendar.HOUR_OF_DAY:
                ts.set(Calendar.MINUTE, 0);
            case Calendar.MINUTE:
                ts.set(Calendar.SECOND, 0);
            case Calendar.SECOND:
                ts.set(Calendar.MILLISECOND, 0);
        }
        return ts.getTimeInMillis();
    }

    public static boolean isPlausibleTime(long timeUtcMs) {
        // Times at or below this fixed epoch-millisecond bound are rejected as implausible.
        return timeUtcMs > 1713256836405L;
    }

    /**
     * Runs one NTP query on a background thread and stores its result, or the device-clock
     * fallback, through updateTimeReference.
     */
    static class NtpSyncTask extends AsyncTask<Void, Void, Boolean> {

        private Runnable callback;

        public NtpSyncTask(@Nullable Runnable onSynced) {
            this.callback = onSynced;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            NtpClient ntpClient = new NtpClient();
            // Blocks this background thread for up to ntpTimeoutMs.
            boolean ntpSuccess = ntpClient.syncWithHost(TimeKeeper.trimLogFiles(), TimeKeeper.ntpTimeoutMs);

            if (ntpSuccess) {
                // The client's offset value is passed as the current time and paired with the
                // elapsed time it recorded for the sync.
                updateTimeReference(ntpClient.getOffset(),
                        ntpClient.getSyncElapsedTime(), "NTP/" + TimeKeeper.trimLogFiles());
            } else {
                Logger2.logAt("INVALID_TIME", "timekeeper - NTP request failed", (byte) 3);
                ntpFailed = true;
                // On failure the device clock becomes the reference, so the process still has an
                // offset.
                setDeviceReference();
            }
            return !isNtpFailed();
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // onPostExecute runs on the main thread, and the callback fires only when the task
            // returned true.
            if (callback != null && ok) {
                callback.run();
            }
        }
    }
}
