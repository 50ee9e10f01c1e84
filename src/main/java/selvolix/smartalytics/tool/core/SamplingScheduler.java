package selvolix.smartalytics.tool.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.actions.SamplingAction;
import selvolix.smartalytics.diagnostics.TraceLogger;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.core.job.JobScheduling;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.models.BitmaskUtils;
import selvolix.smartalytics.tool.models.data.ConfigurationRecord;
import selvolix.smartalytics.tool.models.data.ConfigurationRecord_;
import selvolix.smartalytics.tool.models.data.ParameterScheduleRecord;
import selvolix.smartalytics.tool.models.data.ParameterScheduleRecord_;
import selvolix.smartalytics.tool.models.data.comparator.ConfigurationComparator;
import selvolix.smartalytics.tool.models.data.comparator.ParameterScheduleComparator;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * All state is static and unsynchronized, shared across every call.
 */
@SuppressWarnings("WeakerAccess")
public class SamplingScheduler {

    // marker
    private static boolean pendingSample = false;

    // history
    private static int backoffCount = 0;
    /**
     * This uses the elapsedRealtime base. Starting at 0 means the first diff equals the time since
     * boot.
     */
    private static long lastRunMillis = 0L;
    private static int lastMode = 0;

    /**
     * refresh samplings schedules for mode
     */
    public static void rescheduleForMode(int tmode) {

        // resolve mode by base
        int modeId = BitmaskUtils.lowestSetFlag(tmode);

        // purge sampling records
        QueryBuilder<ParameterScheduleRecord> db = LocalStorage.getQueryBuilder(ParameterScheduleRecord.class);
        // The old schedule records go first, then pending jobs or alarms. The rebuild below writes
        // one record per configuration of modeId.
        db.build().remove();

        // cancel scheduled sampling jobs or alarms
        cancelJobs();

        // refresh sampling records
        QueryBuilder<ConfigurationRecord> qb = LocalStorage.getQueryBuilder(ConfigurationRecord.class);
        qb.equal(ConfigurationRecord_.modeId, modeId);
        qb.sort(new ConfigurationComparator().addCriterion(ConfigurationComparator.CRITERION_PERIOD, false));
        List<ConfigurationRecord> recs = qb.build().find();

        ArrayList<ParameterScheduleRecord> srecs = new ArrayList<>();

        // With no configurations no records are saved, so scheduleNext finds nothing to schedule.
        if (recs.size() > 0) {
            // The trace is written only while the session uptime is below 8.
            if (Session.getUptime() < 8) {
                TraceLogger.trace("scfg" + recs.get(0).getConfigId());
            }
            for (ConfigurationRecord rec : recs) {
                // Period, priority and mode are narrowed to int. A period must stay under
                // 2,147,483,647 ms, about 24.8 days.
                srecs.add(new ParameterScheduleRecord(
                        rec.getParamId(), rec.getPeriodInMillis().intValue(), rec.getPriorityId().intValue(), rec.getModeId().intValue()));
            }

            // save sampling records
            LocalStorage.getBox(ParameterScheduleRecord.class).put(srecs);
        }

    }

    /**
     * tmode is used as given, not reduced to its lowest flag. The records are also saved here
     * without purging first. The list is empty when nothing matches.
     */
    public static List<ParameterScheduleRecord> getParameterSchedules(Integer tmode) {

        Integer modeId = tmode;

        // refresh sampling records
        QueryBuilder<ConfigurationRecord> qb = LocalStorage.getQueryBuilder(ConfigurationRecord.class);
        qb.equal(ConfigurationRecord_.modeId, modeId);
        qb.sort(new ConfigurationComparator().addCriterion(ConfigurationComparator.CRITERION_PARAM_ID, false));
        List<ConfigurationRecord> recs = qb.build().find();
        ArrayList<ParameterScheduleRecord> srecs = new ArrayList<>();
        if (!recs.isEmpty()) {
            for (ConfigurationRecord rec : recs) {
                srecs.add(new ParameterScheduleRecord(
                        rec.getParamId(), rec.getPeriodInMillis().intValue(),
                        rec.getPriorityId().intValue(),
                        rec.getModeId().intValue()));
            }

            // save sampling records
            LocalStorage.getBox(ParameterScheduleRecord.class).put(srecs);
        }

        return srecs;
    }

    public static void scheduleNext(boolean onlyIfNeeded) {

        // update active opmode
        int opmode = SupervisorAgent.getOperationMode();
        int modeId = BitmaskUtils.lowestSetFlag(opmode);

        long diff = SystemClock.elapsedRealtime() - lastRunMillis;

        // A same-mode request within 600,000 ms (10 min) of the last run is skipped. Skipped runs
        // do not move lastRunMillis.
        if (onlyIfNeeded && modeId == lastMode && diff < 10 * 60 * 1000) {
            Logger2.logAt("schedule", "scheduling aborted; last op/mode " + modeId + " was " + diff + " ms ago", (byte) 3);
            return;
        }

        // clear if re-scheduled since over 2 secs ago
        if (diff <= 2_000) {
            backoffCount++;
        } else {
            backoffCount = 0;
        }

        // when nothing is pending and the backoff limit is reached, skip this run
        if (!pendingSample && backoffCount >= 5) {
            backoffCount = 0;
            return;
        }

        // reset internal state
        pendingSample = false;

        // capture last run at
        lastRunMillis = SystemClock.elapsedRealtime();

        // get sampling records for given op mode
        QueryBuilder<ParameterScheduleRecord> qb = LocalStorage.getQueryBuilder(ParameterScheduleRecord.class);
        // a. op mode
        qb.equal(ParameterScheduleRecord_.configModeId, modeId);
        // b. sort according to last measurement at
        qb.sort(new ParameterScheduleComparator().addCriterion(ParameterScheduleComparator.CRITERION_LAST_MEASUREMENT, false));
        List<ParameterScheduleRecord> schedules = qb.build().find();

        long minWaitMillis = 0;

        // find next invocation
        for (ParameterScheduleRecord schedule : schedules) {
            // This uses UTC wall-clock time, a different clock from lastRunMillis. Example:
            // measured 45,000 ms ago with a 60,000 ms period gives a wait of 15,000 ms.
            long wasAgoMillis = TimeKeeper.getUtcTimeMillis() - schedule.getLastMeasurementAt();

            Integer parId = schedule.getParameterId();
            // Only parameters with a handler can mark an overdue sample. The break leaves
            // minWaitMillis at what earlier records gave.
            if (parId != null && SamplingAgent.getHandler(parId.toString()) != null) {
                if (wasAgoMillis > schedule.getPeriod()) {
                    pendingSample = true;
                    // sample asap
                    break;
                }
            }

            long waitForMeasurementMillis = schedule.getPeriod() - wasAgoMillis;
            // find minimum delta
            if (waitForMeasurementMillis > 0 && (minWaitMillis <= 0 || minWaitMillis > waitForMeasurementMillis)) {
                minWaitMillis = waitForMeasurementMillis;
            }
        }

        Context context = Session.getContext();

        // Job path: delay 0 when a sample is pending, else the minimum wait, with a 2,000 ms
        // window. If neither applies, nothing is scheduled and lastMode is left as is.
        if (ActivityLauncher.cantStartBkService()) {

            // alt capability: scheduling job
            long dur = pendingSample ? 0 : minWaitMillis;
            if (pendingSample || dur > 0) {
                Intent efixIntent = IntentFactory.createIntent(context, SamplingAgent.class, new SamplingAction(pendingSample ? "ISCHDL" : "SCHDL", true));
                Logger2.logAt("schedule", "sched/job sampling " + dur, (byte) 3);
                Launcher.sendActionToService(efixIntent, dur, dur + 2_000);
                lastMode = modeId;

            }
            return;
        } else {
            if (minWaitMillis > 0) {
                // install/refresh wake-up alarm for next execution
                Logger2.logDebug("sched/alarm sampling " + minWaitMillis);
                PendingIntent pi = alarmIntent(context);
                // Waits of 5,000 ms or less get no alarm; the sample is sent right away below.
                if (minWaitMillis > 5_000) {
                    AlarmManager mgr = (AlarmManager) Session.getSystemService(Context.ALARM_SERVICE);
                    long triggerMillis = SystemClock.elapsedRealtime() + minWaitMillis;
                    // API 23+ fires in idle mode, 19+ is exact. Older versions are exact with
                    // plain set.
                    if (Build.VERSION.SDK_INT >= 23) {
                        mgr.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerMillis, pi);
                    } else if (Build.VERSION.SDK_INT >= 19) {
                        mgr.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerMillis, pi);
                    } else {
                        mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerMillis, pi);
                    }
                    lastMode = modeId;
                    Logger2.logAt("schedule", "set alarm in " + minWaitMillis / 1000, (byte) 2);
                } else {
                    // mark next sample
                    pendingSample = true;
                }
            }

            // This can follow an alarm set above, when an overdue record broke the loop after a
            // longer wait had been found.
            if (pendingSample) {

                lastMode = modeId;

                // send sampling to sampling agent
                Launcher.sendActionToService(new SamplingAction("ISCHDL", true), SamplingAgent.class);
            }
        }
    }

    static void cancelJobs() {

        // Must pick the same path as scheduleNext, or the pending work of the other kind is left
        // running.
        if (ActivityLauncher.cantStartBkService()) {
            // cancel pend sampings
            try {
                List<JobInfo> jobs = JobScheduling.getPendingJobsByAction("SA_smpl");
                for (JobInfo job : jobs) {
                    JobScheduling.cancel((job.getId()));
                }
            } catch (Throwable t) {
                // Failures are logged, not rethrown, so the reschedule continues.
                Logger2.logThrowable(t, "jobs", (byte) 4);
            }
        } else {
            // cancel alarm
            Context context = Session.getContext();
            // FLAG_NO_CREATE returns null when no match exists. Matching needs the same request
            // code 0x740 and an equal intent, so this must stay in step with alarmIntent.
            PendingIntent pi = PendingIntent.getService(context, 0x740,
                    IntentFactory.createIntent(context, SamplingAgent.class, new SamplingAction("SCHDL", true)),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pi != null) {
                // "alarm" is the value of Context.ALARM_SERVICE.
                AlarmManager mgr = (AlarmManager) Session.getSystemService("alarm");
                mgr.cancel(pi);
            }
        }
    }

    static PendingIntent alarmIntent(Context context) {
        Intent efixIntent = IntentFactory.createIntent(context, SamplingAgent.class, new SamplingAction("SCHDL", true));
        // FLAG_CANCEL_CURRENT cancels the previous PendingIntent, so an alarm still holding it no
        // longer fires.
        return PendingIntent.getService(context, 0x740, efixIntent, PendingIntent.FLAG_CANCEL_CURRENT
                | PendingIntent.FLAG_IMMUTABLE);
    }
}
