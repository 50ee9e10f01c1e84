/*
 * Keeps one process-wide registry of alert watchers, keyed by name, and of card view binders, both
 * held in static fields that init builds lazily. init also caches two pixel dimensions for the
 * alert UI and, on API 26 and above, creates the alerts notification channel. The list getters run
 * init when their field is still null and return Vector copies, so callers can change the result
 * without touching the registry. buildAlertNotification posts on the same channel id that
 * createAlertChannel registers, then resets the watcher that raised the alert.
 */
package selvolix.smartalytics.alerts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.core.NotificationHelper;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.modules.DimenRes2;
import selvolix.smartalytics.modules.StringRes2;
import selvolix.smartalytics.alerts.appkill.AppKillHandler;
import selvolix.smartalytics.upkeep.alerts.AlertBase;
import selvolix.smartalytics.upkeep.alerts.BatteryAutonomyAlert;
import selvolix.smartalytics.upkeep.alerts.BatteryTempAlert;
import selvolix.smartalytics.upkeep.alerts.CellTrafficAlert;
import selvolix.smartalytics.upkeep.alerts.ChargerAlert;
import selvolix.smartalytics.upkeep.alerts.ChargingAlert;
import selvolix.smartalytics.upkeep.alerts.ConnectivityAlert;
import selvolix.smartalytics.upkeep.alerts.CpuTempAlert;
import selvolix.smartalytics.upkeep.alerts.StorageAlert;
import selvolix.smartalytics.upkeepui.cards.CardViewHolder;
import selvolix.smartalytics.upkeepui.cards.DeviceWatcherCard;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AlertManager {
    /**
     * String resource id used as the user-visible name of the alerts channel in
     * createAlertChannel.
     */
    final static int featureAlerts = StringRes2.feature_alerts;

    /**
     * Keyed by the same names passed to each alert's constructor in init. Stays null until init
     * runs.
     */
    static Map<String, AlertWatcher<?, DeviceWatcherCard>> watcherMap;
    /**
     * Card binders built in init. Currently holds a single AppKillHandler.
     */
    static List<ViewBinder<CardViewHolder>> watchers;

    static private int cfgTextSize;
    static private int marginSize;
    /**
     * The title comes from the watcher's label for the given view code, and the builder consumer
     * lets the caller customise the notification. The watcher is reset only after the notification
     * has been posted, and the id returned by NotificationHelper is passed back to the caller.
     */
    public static int buildAlertNotification(AlertWatcher watcher, final int color, Consumer<Notification.Builder> builder) {
        int id = NotificationHelper.showNotification(watcher.getLabel(1259463), color, null, "smartalytics_alerts", builder);
        watcher.reset();
        return id;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void setChannelImportance(NotificationChannel channel) {
        // runSafely sends any exception from setImportance to the logger instead of propagating it
        // into channel creation.
        ThreadHelper.runSafely(() -> channel.setImportance(NotificationManager.IMPORTANCE_HIGH), e -> Logger2.logObjects(e));
    }

    /** Cached medium margin size. Initialized in {@link #init()}. */
    public static int getMarginSize() {
        return marginSize;
    }

    /** Cached configured text size of the alert section. Initialized in {@link #init()}. */
    public static int getCfgTextSize() {
        return cfgTextSize;
    }

    /**
     * Lazily initialises the registry on first use. The returned order is whatever the map's
     * values() yields.
     */
    public static List<AlertWatcher<?, DeviceWatcherCard>> getWatcherList() {
        if (AlertManager.watcherMap == null) init();
        return new Vector<>(AlertManager.watcherMap.values());
    }

    /**
     * Configures alert mechanism with the default set of alerts.
     */
    public static synchronized void init() {
        // Both sizes are re-read on every init call, even when the watcher collections already
        // exist.
        cfgTextSize = UiUtils.getDimensionPixelSize2(DimenRes2.alert_cfg_text);
        marginSize = UiUtils.getDimensionPixelSize2(DimenRes2.margin_medium);

        // The null checks, together with the synchronized method, build each collection once.
        // Later calls keep the existing instances.
        if (watchers == null) {
            // add interceptors as ViewBinders if there are any
            watchers = Arrays.asList(
                    new AppKillHandler()
            );
        }
        // Each alert receives three preference keys through withKeys, in the order enable,
        // disable, trigger.
        if (watcherMap == null) {
            AlertBase<MeasurementRecord> cellTrafficWatcher = new CellTrafficAlert("cellTrafficWatcher");
            cellTrafficWatcher.withKeys("PA_alert_enable_cell_traffic", "PA_alert_disable_cell_traffic", "PA_alert_trigger_cell_traffic");
            AlertBase<MeasurementRecord> batTempWatcher = new BatteryTempAlert("batTempWatcher");
            batTempWatcher.withKeys("PA_alert_enable_bat_temp", "PA_alert_disable_bat_temp", "PA_alert_bad_charger_trigger");
            AlertBase<MeasurementRecord> chargingLevelWatcher = new ChargingAlert("chargingLevelWatcher");
            chargingLevelWatcher.withKeys("PA_alert_opt_charging_enable", "PA_alert_opt_charging_disable", "PA_alert_trigger_cell_traffic");
            AlertBase<MeasurementRecord> batAutoWatcher = new BatteryAutonomyAlert("batAutoWatcher");
            batAutoWatcher.withKeys("PA_alert_bat_autonomy_enable", "PA_alert_bat_autonomy_disable", "PA_alert_bat_autonomy_trigger");
            AlertBase<MeasurementRecord> slowChargingWatcher = new ChargerAlert("slowChargingWatcher");
            slowChargingWatcher.withKeys("PA_alert_bad_charger_enable", "PA_alert_bad_charger_disable", "PA_alert_bad_charger_trigger");
            AlertBase<MeasurementRecord> cpuTempWatcher = new CpuTempAlert("cpuTempWatcher");
            cpuTempWatcher.withKeys("PA_alert_cpu_temp_enable", "PA_alert_cpu_temp_disable", "PA_alert_bad_charger_trigger");
            AlertBase<MeasurementRecord> storageWatcher = new StorageAlert("storageWatcher");
            storageWatcher.withKeys("PA_alert_low_storage_enable", "PA_alert_low_storage_disable", "PA_alert_low_storage_trigger");
            AlertBase<MeasurementRecord> internetWatcher = new ConnectivityAlert("internetWatcher");
            internetWatcher.withKeys("PA_alert_no_internet_enable", "PA_alert_no_internet_disable", "PA_alert_no_internet_trigger");
            // These map keys are the names that getWatcher looks up.
            watcherMap = ObjectUtils.newHashMap(
                    "cellTrafficWatcher", cellTrafficWatcher,
                    "batTempWatcher", batTempWatcher,
                    "chargingLevelWatcher", chargingLevelWatcher,
                    "batAutoWatcher", batAutoWatcher,
                    "slowChargingWatcher", slowChargingWatcher,
                    "cpuTempWatcher", cpuTempWatcher,
                    "storageWatcher", storageWatcher,
                    "internetWatcher", internetWatcher
            );
        }
        // Notification channels exist only from API 26. createAlertChannel is marked as requiring
        // that level.
        if (Build.VERSION.SDK_INT >= 26) createAlertChannel();
    }

    /**
     * Works like getWatcherList, but for the card binders.
     */
    public static List<ViewBinder<CardViewHolder>> getWatchers() {
        if (AlertManager.watchers == null) init();
        return new Vector<>(AlertManager.watchers);
    }
    /**
     * The channel id must match the one buildAlertNotification posts to. Importance is set to high
     * through the setChannelImportance callback.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createAlertChannel() {
        NotificationHelper.createChannel("smartalytics_alerts", UiUtils.getString2(featureAlerts), AlertManager::setChannelImportance);
    }

    /**
     * Does not initialise the registry. If init has never run, watcherMap is null and this call
     * throws NullPointerException. An unknown key returns null.
     */
    @Nullable
    public static AlertWatcher<?, DeviceWatcherCard> getWatcher(final String key) {
        return watcherMap.get(key);
    }
}
