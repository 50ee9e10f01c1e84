/*
 * Requests a device status text from the network transfer service, either on demand or through an
 * alarm aimed at the next 9:00, and handles the reply. onStatusReceived keeps the text in a shared
 * static field, writes it to a file on a pool thread, sets the "new" preference flag, posts a
 * high-priority notification and broadcasts an event. getStatus returns the static copy and loads
 * it from the file only while it is still null.
 */
package selvolix.smartalytics.cards;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.core.ActivityLauncher;
import android.app.AlarmManager;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.NotificationHelper;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.GenericAction;
import selvolix.smartalytics.core.files.FileOps;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.core.prefs.PrefItem;
import selvolix.smartalytics.eval.activity.DeviceStatusActivity;
import selvolix.smartalytics.evaluation.DrawableRes2;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.tool.core.AlarmScheduler;
import selvolix.smartalytics.tool.core.settings.UserSettings;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.net.NetworkTransferService;

import java.util.Calendar;
import java.util.Objects;

/**
 * Requests the device status through the network service, stores it and shows it in a notification.
 */
public class DeviceStatusController {

    /**
     * Set to true on each received status; read by isStatusNew, which falls back to false if the
     * read throws.
     */
    public static final PrefItem<Boolean> statusNewFlag = new PrefItem<>("pkStatusNew", Boolean.class);

    /**
     * Shared between the receive path, the background file write and getStatus; null means not yet
     * received or loaded.
     */
    static String status;

    /**
     * Uses the text up to the first dot as notification text, or at most its first 30 characters
     * when there is no dot, e.g. "Battery ok. Storage low." gives "Battery ok"; a null input
     * throws and yields the placeholder.
     */
    static String shortenTitle(String status) {
        try {
            int firstDotPos = status.indexOf('.');
            if (firstDotPos == -1)
                firstDotPos = Math.min(30, status.length());
            return status.substring(0, firstDotPos);
        } catch (Throwable t) {
            // fall back to the placeholder
        }
        return "...";
    }

    public static void onStatusReceived(final String status0) {
        Logger2.logObjects(">devstatctrl recv status: ", status0);
        status = status0;
        long timeStamp = System.currentTimeMillis();
        // The lambda reads the static field when it runs on the pool thread, not the parameter
        // captured here.
        ThreadHelper.executeOnThreadPool(
                ()->FileOps.writeFile(status, FileOps.internalFile("device_status.md")));
        statusNewFlag.setValue(true);
        showNotification(status);
        ActivityLauncher.broadcastAction(new GenericAction("statusRetrievedEvent", null));
    }

    public static PendingIntent getServiceIntent() {
        GenericAction a = newStatusEvent();
        Intent intent = IntentFactory.createIntent(Session.getContext(), NetworkTransferService.class, a);
        // FLAG_ONE_SHOT lets the intent be sent only once; cancelAlarm rebuilds it with the same
        // request code so AlarmManager can match the scheduled one.
        return PendingIntent.getService(Session.getContext(), 11012, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
    }

    static GenericAction newStatusEvent() {
        return new GenericAction("device_status", null);
    }

    /**
     * Lazily loads from the stored file; if that read fails the field stays null and the next call
     * tries again.
     */
    public static String getStatus() {
        if (status == null) {
            loadStatus();
        }
        return status;
    }

    public static boolean isStatusNew() {
        return ObjectUtils.callOrDefaultLogged(
                ()->statusNewFlag.getValue(),false);
    }

    static void loadStatus() {
        try {
            status = FileOps.readPrivateFile("device_status.md");
            long tsMs = System.currentTimeMillis();
        } catch (Throwable t) {
            Logger2.logException(">devstatctrl read threw ", t);
        }
    }

    public static void scheduleAlarm() {
        try {
            // Only an explicit false stops scheduling; a null setting still schedules the alarm.
            if (Objects.equals(UserSettings.statusCheck.getValue(), false)) {
                return; // no device status. Leave...
            }
            // Only minutes are reset, so seconds and milliseconds of the current time remain in
            // the target: at 8:30:12 the target is 9:00:12, a delay of 30 minutes.
            Calendar now = Calendar.getInstance();
            long nowElapsedMs = SystemClock.elapsedRealtime();
            Calendar timeRef = Calendar.getInstance();
            timeRef.set(Calendar.MINUTE, 0);
            int currentDayOfYear = timeRef.get(Calendar.DAY_OF_YEAR);
            // From 9:00 onward the target moves to the next day; the lenient default Calendar
            // rolls a day past year end into the next year, e.g. at 14:20 the delay is about 18 h
            // 40 min.
            if (timeRef.get(Calendar.HOUR_OF_DAY) >= 9) {
                timeRef.set(Calendar.DAY_OF_YEAR, currentDayOfYear + 1);
            }
            timeRef.set(Calendar.HOUR_OF_DAY, 9);
            // The next interesting event in milliseconds
            long interestingEventDelayMs = timeRef.getTimeInMillis() - now.getTimeInMillis();

            // Keeps the alarm at least 10 seconds in the future even if the computed delay is tiny
            // or negative.
            if (interestingEventDelayMs < 10000) {
                // any minimum
                interestingEventDelayMs = 10000L;
            }
            Logger2.logValue(">devstatctrl setting alarm in [ms] ", interestingEventDelayMs);

            // The delay is measured on the wall clock but applied to the elapsed-realtime clock,
            // so a change of system time after scheduling does not move the alarm.
            AlarmScheduler.scheduleAt(getServiceIntent(), SystemClock.elapsedRealtime() + interestingEventDelayMs);
        } catch (Throwable t) {
            Logger2.logException(">devstatctrl scheduleAlarm threw ", t);
        }
    }

    public static void requestStatus() {
        GenericAction a = newStatusEvent();
        Launcher.sendActionToService(a, NetworkTransferService.class);
    }

    static void showNotification(final String content) {
        NotificationHelper.createChannel("zinny_device_status", "device status", DeviceStatusController::configureChannel);
        Logger2.logObjects(">devstatctrl showing notification");

        Intent openAsClientIntent = new Intent(Session.getContext(), DeviceStatusActivity.class);
        openAsClientIntent.putExtra("titleExtra", UiUtils.getString2(StringRes2.header_phone_status));
        openAsClientIntent.putExtra("contentExtra", content);
        openAsClientIntent.putExtra("eventKey", "Click_PS_notification_pop_up");

        // NEW_TASK is needed because the activity is started from a notification outside any task;
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance on top instead of stacking a new
        // one.
        openAsClientIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(Session.getContext(), "zinny_device_status");
        mBuilder.setSmallIcon(DrawableRes2.ic_bell_alert_v);
        mBuilder.setContentTitle(UiUtils.getString2(StringRes2.header_phone_status));
        mBuilder.setContentText(shortenTitle(content));
        mBuilder.setContentIntent(IntentFactory.activityPendingIntent(1, openAsClientIntent, 0));
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // Millisecond time modulo 1,000,000 keeps the id in 0..999999, so successive notifications
        // get different ids and do not replace each other, unless they are a multiple of 1000
        // seconds apart.
        int notificationId = ObjectUtils.toInt(System.currentTimeMillis() % 1000000L);
        // Add as notification
        NotificationManagerCompat manager = NotificationManagerCompat.from(Session.getContext());
        manager.notify(notificationId, mBuilder.build());
        Analytics2.trackName("app_act_PS_processed");
    }

    public static void cancelAlarm() {
        ((AlarmManager) Session.getSystemService(android.content.Context.ALARM_SERVICE)).cancel(getServiceIntent());
        Logger2.logObjects(">devstatctrl canceled alarm");
    }

    /**
     * Passed to createChannel to raise the channel importance to high; any exception is logged
     * instead of propagated.
     */
    public static void configureChannel(NotificationChannel ch) {
        ThreadHelper.runSafely((ThrowingRunnable) ()-> {
                ch.setImportance(NotificationManager.IMPORTANCE_HIGH);
        }, (e)->Logger2.logObjects(e));
    }
}
