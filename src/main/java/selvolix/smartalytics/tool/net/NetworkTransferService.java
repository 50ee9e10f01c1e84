package selvolix.smartalytics.tool.net;

import android.content.Intent;

import selvolix.smartalytics.action.Action;
import selvolix.smartalytics.action.GenericAction;
import selvolix.smartalytics.actions.ReportAction;
import selvolix.smartalytics.actions.UpdateDataAction;
import selvolix.smartalytics.cards.DeviceStatusController;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.core.ScheduledIntentService;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.core.TimeKeeper;
import selvolix.smartalytics.tool.core.UploadScheduler;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.models.data.StateRecord;

/**
 * Does the tool's transfers with the collector: measurement, app and log uploads (with their
 * cool-downs), the server report (upload, status, download) and the device status request.
 */
public class NetworkTransferService extends ScheduledIntentService {

    private static NetworkTransferService instance;

    /**
     * Time of the last attempt and of the last completed upload of one kind, in UTC millis. A new
     * attempt is made only once the cool-down after the last attempt has passed.
     */
    public static class UploadCooldown {
        public long lastCompletedAt;
        public long lastAttemptAt;
        private final long cooldownMillis;

        UploadCooldown(long cooldownMillis) {
            this.cooldownMillis = cooldownMillis;
        }

        public boolean isCooldownExpired() {
            return TimeKeeper.getUtcTimeMillis() - lastAttemptAt >= cooldownMillis;
        }

        /** true when an upload completed at or after the given time */
        public boolean hasSucceededSince(long time) {
            return lastCompletedAt > 0 && lastCompletedAt >= time;
        }
    }

    private static final UploadCooldown measurementCooldown = new UploadCooldown(15 * 60 * 1000L);
    private static final UploadCooldown appsCooldown = new UploadCooldown(60 * 60 * 1000L);
    private static final UploadCooldown logCooldown = new UploadCooldown(24 * 60 * 60 * 1000L);

    public NetworkTransferService() {
        super("NetworkTransferService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The running service, or an instance for handling intents directly. */
    public static synchronized NetworkTransferService getInstance() {
        if (instance == null) {
            instance = new NetworkTransferService();
        }
        return instance;
    }

    public static UploadCooldown getMeasurementCooldown() {
        return measurementCooldown;
    }

    /** Takes the last upload times over from the stored state (at start). */
    public static void restoreCooldowns(StateRecord state) {
        if (state != null) {
            measurementCooldown.lastCompletedAt = state.getLastUpload();
            appsCooldown.lastCompletedAt = state.getLastAppsUpload();
            logCooldown.lastCompletedAt = state.getLastLogUpload();
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        Action action = Action.fromIntent(intent);
        if (action instanceof ReportAction) {
            handleReport((ReportAction) action);
        } else if (action instanceof UpdateDataAction) {
            transferData((UpdateDataAction) action);
        } else if (action instanceof GenericAction && "device_status".equals(((GenericAction) action).getActionType())) {
            String status = BackendApi.fetchPhoneStatus();
            if (status != null) {
                DeviceStatusController.onStatusReceived(status);
            }
        }
    }

    static void handleReport(ReportAction action) {
        Logger2.logObjects(">ntsrv report ops for ", action.getRequestId());
        if (action.hasOpFlag20()) {
            BackendApi.uploadReportData(action.getStartTime());
        } else if (action.hasOpFlag10() && action.getRequestId() != null) {
            BackendApi.checkReportStatus(action.getRequestId());
        }
        if (action.hasOpFlag08() && action.getRequestId() != null) {
            BackendApi.downloadReport(action.getRequestId());
        }
    }

    /**
     * Uploads the stored measurements (and app snapshots, and with a forced flush the logs). A
     * forced flush goes out whatever the cool-down and the upload period say; otherwise a
     * postponable request waits until an upload is due.
     *
     * @return true when measurements went out
     */
    public static boolean transferData(UpdateDataAction action) {
        boolean force = action.isForceFlush();
        if (!force && !DeviceMonitorService.isUploadAllowed()) {
            Logger2.logAt("upload", "upload not allowed now", (byte) 3);
            return false;
        }
        if (!force && (!measurementCooldown.isCooldownExpired()
                || (action.isPostponeSend() && !UploadScheduler.isUploadDue()))) {
            return false;
        }

        String auth = SupervisorAgent.getAuthToken();
        long now = TimeKeeper.getUtcTimeMillis();
        long upTo = action.getMaxTimestamp() > 0 ? Math.min(action.getMaxTimestamp(), now) : now;
        StateRecord state = LocalStorage.getState();
        boolean sent = false;

        if (action.isUpdateMeasurements()) {
            measurementCooldown.lastAttemptAt = now;
            sent = BackendApi.uploadMeasurements(auth, upTo);
            if (sent) {
                measurementCooldown.lastCompletedAt = TimeKeeper.getUtcTimeMillis();
                if (state != null) {
                    state.setLastUpload(measurementCooldown.lastCompletedAt);
                }
            }
            if (force || appsCooldown.isCooldownExpired()) {
                appsCooldown.lastAttemptAt = now;
                if (BackendApi.uploadApps(auth)) {
                    appsCooldown.lastCompletedAt = TimeKeeper.getUtcTimeMillis();
                    if (state != null) {
                        state.setLastAppsUpload(appsCooldown.lastCompletedAt);
                    }
                }
            }
        }
        if (action.isUpdateLog() && force && logCooldown.isCooldownExpired()) {
            logCooldown.lastAttemptAt = now;
            if (BackendApi.uploadLogs()) {
                logCooldown.lastCompletedAt = TimeKeeper.getUtcTimeMillis();
                if (state != null) {
                    state.setLastLogUpload(logCooldown.lastCompletedAt);
                }
            }
        }
        if (state != null) {
            LocalStorage.saveEntity(state);
        }
        return sent;
    }
}
