package selvolix.smartalytics.tool.core.monitor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import androidx.annotation.Nullable;

import selvolix.smartalytics.config.AppStringIds;
import selvolix.smartalytics.config.ImageIds;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.net.NetworkStatus;
import selvolix.smartalytics.tool.core.settings.UserSettings;
import selvolix.smartalytics.tool.core.terms.TermsManager;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.receivers.AudioReceiver;
import selvolix.smartalytics.tool.receivers.BatteryReceiver;
import selvolix.smartalytics.tool.receivers.ConnectivityReceiver;
import selvolix.smartalytics.tool.receivers.FilteredReceiver;
import selvolix.smartalytics.tool.receivers.PackageActionReceiver;
import selvolix.smartalytics.tool.receivers.ScreenReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The background monitor: while it runs, the screen, battery, connectivity, package and headset
 * receivers are registered, one signal listener per SIM subscription is kept, and its main-thread
 * handler takes the stop (43681), signal-listener (31513) and touch-shield (51240 show, 65791
 * hide) messages. It runs as a service, or directly in the app's process where background
 * services can't be started. Its static connectivity and upload answers work whether it runs or
 * not.
 */
public class DeviceMonitorService extends Service {

    static final int MSG_STOP = 43681;
    static final int MSG_CREATE_SIGNAL_LISTENERS = 31513;
    static final int MSG_SHOW_TOUCH_SHIELD = 51240;
    static final int MSG_HIDE_TOUCH_SHIELD = 65791;
    static final int NOTIFICATION_ID = 4711;
    static final String CHANNEL_ID = "zinny_monitor";

    private static volatile DeviceMonitorService instance;
    private static volatile boolean running;
    private static volatile boolean foreground;
    private static volatile Handler handler;
    private static final List<FilteredReceiver> receivers = new ArrayList<>();
    private static final Map<Integer, SignalStrengthListener> signalListeners = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        start();
        if (Launcher.shouldRunMonitorInForeground()) {
            enterForeground();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stop();
        instance = null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Runs the monitor in the app's process, without a service. */
    public static void startDirect() {
        start();
    }

    public static void stopDirect() {
        stop();
    }

    static synchronized void start() {
        if (running) {
            return;
        }
        handler = new Handler(Looper.getMainLooper(), DeviceMonitorService::handleMessage);
        Context context = Session.getContext();
        for (FilteredReceiver receiver : Arrays.asList(new ScreenReceiver(), new BatteryReceiver(),
                new ConnectivityReceiver(), new PackageActionReceiver(), new AudioReceiver())) {
            if (receiver instanceof PackageActionReceiver) {
                // package broadcasts name the package in their data
                receiver.getFilter().addDataScheme("package");
            }
            try {
                context.registerReceiver(receiver, receiver.getFilter(), Context.RECEIVER_EXPORTED);
                receivers.add(receiver);
            } catch (Exception e) {
                Logger2.logException("monitor", e, (byte) 4);
            }
        }
        running = true;
        Launcher.monitorStarted = true;
        handler.sendEmptyMessage(MSG_CREATE_SIGNAL_LISTENERS);
        if (Launcher.startCallback != null) {
            handler.post(Launcher.startCallback);
        }
        Logger2.logAt("monitor", "monitor started", (byte) 2);
    }

    static synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        Launcher.monitorStarted = false;
        Context context = Session.getContext();
        for (FilteredReceiver receiver : receivers) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception ignored) {
            }
        }
        receivers.clear();
        signalListeners.clear();
        if (Launcher.stopCallback != null) {
            Launcher.stopCallback.run();
        }
        leaveForeground();
        DeviceMonitorService service = instance;
        if (service != null) {
            service.stopSelf();
        }
        Logger2.logAt("monitor", "monitor stopped", (byte) 2);
    }

    static boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_STOP:
                stop();
                return true;
            case MSG_CREATE_SIGNAL_LISTENERS:
                createSignalListeners();
                return true;
            case MSG_SHOW_TOUCH_SHIELD:
                if (Launcher.startCallback != null) Launcher.startCallback.run();
                return true;
            case MSG_HIDE_TOUCH_SHIELD:
                if (Launcher.stopCallback != null) Launcher.stopCallback.run();
                return true;
            default:
                return false;
        }
    }

    /** One listener per active subscription; none where the phone state may not be read. */
    static void createSignalListeners() {
        List<SubscriptionInfo> subscriptions = ObjectUtils.callOrDefault(() ->
                ((SubscriptionManager) Session.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                        .getActiveSubscriptionInfoList(), null);
        if (subscriptions != null) {
            for (SubscriptionInfo info : subscriptions) {
                int subId = info.getSubscriptionId();
                if (!signalListeners.containsKey(subId)) {
                    signalListeners.put(subId, new SignalStrengthListener(subId));
                }
            }
        }
    }

    @Nullable
    public static SignalStrengthListener getSignalListener(int subId) {
        return signalListeners.get(subId);
    }

    /** Shows the monitor's notification and keeps the service in the foreground. */
    public static void enterForeground() {
        DeviceMonitorService service = instance;
        if (service == null || foreground) {
            return;
        }
        NotificationManager nm = (NotificationManager) Session.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                service.getString(AppStringIds.fg_notif_title), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(service, CHANNEL_ID)
                .setSmallIcon(ImageIds.ic_display)
                .setContentTitle(service.getString(AppStringIds.fg_notif_title))
                .setContentText(service.getString(AppStringIds.fg_notif_content))
                .setTicker(service.getString(AppStringIds.fg_notif_ticker))
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            service.startForeground(NOTIFICATION_ID, notification);
        }
        foreground = true;
    }

    public static void leaveForeground() {
        DeviceMonitorService service = instance;
        if (service != null && foreground) {
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        }
        foreground = false;
    }

    public static boolean isRunning() {
        return running;
    }

    /** true while the monitor runs in the foreground */
    public static boolean isActive() {
        return running && foreground;
    }

    @Nullable
    public static Handler getHandler() {
        return handler;
    }

    @Nullable
    public static NetworkInfo getActiveNetworkInfo() {
        return ObjectUtils.callOrDefault(NetworkStatus::getActiveNetworkInfo, null);
    }

    public static List<Network> getAllNetworks() {
        Network[] networks = ObjectUtils.callOrDefault(() -> getConnectivity().getAllNetworks(), null);
        return networks != null ? new ArrayList<>(Arrays.asList(networks)) : new ArrayList<>();
    }

    public static boolean isOnline() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isOnWifi() {
        return isWifiConnected();
    }

    /** Uploads are enabled once the terms are accepted and data sharing is on. */
    public static boolean isUploadEnabled() {
        return TermsManager.getAcceptedVersion() != null && !UserSettings.isDataSharingDisabled();
    }

    /** Uploads are allowed while they are enabled and the device is online. */
    public static boolean isUploadAllowed() {
        return isUploadEnabled() && isOnline();
    }

    static ConnectivityManager getConnectivity() {
        return (ConnectivityManager) Session.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
