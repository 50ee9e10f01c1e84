package selvolix.smartalytics.tool.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;

/**
 * Wake-up alarms that start a service with an intent. Times are on the elapsed-realtime base.
 */
public class AlarmScheduler {

    /**
     * Starts the intent's service at elapsedAt. A later call with the same request code and an
     * equal intent replaces the earlier alarm.
     */
    public static void schedule(Intent intent, long elapsedAt, int requestCode) {
        Context context = Session.getContext();
        PendingIntent pi = PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        scheduleAt(pi, elapsedAt);
    }

    public static void scheduleAt(Intent intent, long elapsedAt) {
        schedule(intent, elapsedAt, 0);
    }

    public static void scheduleAt(Intent intent, long elapsedAt, int requestCode) {
        schedule(intent, elapsedAt, requestCode);
    }

    public static void scheduleAt(PendingIntent pendingIntent, long elapsedAt) {
        AlarmManager mgr = (AlarmManager) Session.getSystemService(Context.ALARM_SERVICE);
        mgr.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedAt, pendingIntent);
        Logger2.logAt("schedule", "alarm at " + elapsedAt, (byte) 2);
    }

    /**
     * First at firstElapsedAt, then every periodMillis (inexact, as the system batches them).
     */
    public static void scheduleRepeating(PendingIntent pendingIntent, long firstElapsedAt, long periodMillis) {
        AlarmManager mgr = (AlarmManager) Session.getSystemService(Context.ALARM_SERVICE);
        mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstElapsedAt, periodMillis, pendingIntent);
    }
}
