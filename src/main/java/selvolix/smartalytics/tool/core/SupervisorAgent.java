package selvolix.smartalytics.tool.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;

import selvolix.smartalytics.action.Action;
import selvolix.smartalytics.actions.CreateUploadRecordAction;
import selvolix.smartalytics.actions.GenerateSmidAction;
import selvolix.smartalytics.actions.ModeChangeAction;
import selvolix.smartalytics.actions.RecordEventsAction;
import selvolix.smartalytics.actions.TrackingAction;
import selvolix.smartalytics.actions.UpdateConfigAction;
import selvolix.smartalytics.actions.UpdateDataAction;
import selvolix.smartalytics.actions.UpdateScheduleAction;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.net.ApiBase;
import selvolix.smartalytics.telephony.IdentityStore;
import selvolix.smartalytics.time.CryptoHelper;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.core.config.ConfigManager;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.models.BitmaskUtils;
import selvolix.smartalytics.tool.models.data.ParameterScheduleRecord;
import selvolix.smartalytics.tool.models.data.PrerequisiteDataRecord;
import selvolix.smartalytics.tool.models.data.StateRecord;
import selvolix.smartalytics.tool.net.BackendApi;
import selvolix.smartalytics.tool.net.NetworkTransferService;

import java.util.List;

/**
 * The tool's supervising agent: keeps the device identity (smid token), the active mode flags
 * and the schedules, and handles tracking, mode changes, config and data updates.
 */
public class SupervisorAgent extends ScheduledIntentService {

    private static SupervisorAgent instance;

    /** active mode flags (1 when no other mode is active), see {@link BitmaskUtils} */
    private static volatile int modeFlags = 1;
    private static volatile boolean stateLoaded;
    private static volatile PrerequisiteDataRecord prerequisiteData;
    private static volatile Consumer<String> smidListener;
    private static volatile boolean generatingSmid;

    public SupervisorAgent() {
        super("SupervisorAgent");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The running service, or an instance for handling intents directly. */
    public static synchronized SupervisorAgent getInstance() {
        if (instance == null) {
            instance = new SupervisorAgent();
        }
        return instance;
    }

    @Override
    public void handleIntent(Intent intent) {
        Action action = Action.fromIntent(intent);
        Logger2.logAt("execution", "supervisor: " + action, (byte) 2);
        loadState();

        if (action instanceof TrackingAction) {
            startTracking();
        } else if (action instanceof ModeChangeAction) {
            changeMode((ModeChangeAction) action);
        } else if (action instanceof UpdateConfigAction) {
            ConfigManager.refreshIfStale(true);
            SamplingScheduler.rescheduleForMode(getOperationMode());
            SamplingScheduler.scheduleNext(true);
        } else if (action instanceof UpdateScheduleAction) {
            SamplingScheduler.rescheduleForMode(getOperationMode());
            SamplingScheduler.scheduleNext(false);
        } else if (action instanceof UpdateDataAction) {
            NetworkTransferService.transferData((UpdateDataAction) action);
            UploadScheduler.scheduleOverdueRetry();
        } else if (action instanceof GenerateSmidAction) {
            generateSmid(((GenerateSmidAction) action).isForceRegenerate());
        } else if (action instanceof CreateUploadRecordAction) {
            SamplingAgent.createUploadRecord();
        } else if (action instanceof RecordEventsAction) {
            Logger2.logAt("events", ((RecordEventsAction) action).getEventsJson(), (byte) 2);
        }
    }

    /**
     * Starts collecting: time reference, identity, config, monitor, sampling and upload
     * schedules.
     */
    static void startTracking() {
        TimeKeeper.syncIfNeeded();
        if (getToken() == null) {
            generateSmid(false);
        }
        if (!DeviceMonitorService.isRunning()) {
            Launcher.startMonitor();
        }
        ConfigManager.refreshIfStale(false);
        SamplingScheduler.rescheduleForMode(getOperationMode());
        SamplingScheduler.scheduleNext(false);
        UploadScheduler.loadUploadPeriods();
        UploadScheduler.scheduleAutoUpload();
    }

    static void changeMode(ModeChangeAction action) {
        int before = modeFlags;
        modeFlags = BitmaskUtils.applyFeatureFlag(before, action);
        StateRecord state = LocalStorage.getState();
        if (state != null) {
            state.setActiveModes(modeFlags);
            LocalStorage.saveEntity(state);
        }
        if (before != modeFlags || action.isForceRefresh()) {
            SamplingScheduler.rescheduleForMode(modeFlags);
            SamplingScheduler.scheduleNext(false);
        }
    }

    private static void loadState() {
        if (!stateLoaded) {
            StateRecord state = LocalStorage.getState();
            if (state != null) {
                stateLoaded = true;
                if (state.getActiveModes() != 0) {
                    modeFlags = state.getActiveModes();
                }
            }
        }
    }

    /**
     * Loads what the agents need where no service runs (doze, push): mode flags, the encryption
     * key and the stored token.
     *
     * @return true when the stored state could be read
     */
    public static boolean initMinimal() {
        loadState();
        if (!CryptoHelper.isReady()) {
            CryptoHelper.initKeys();
        }
        String token = getToken();
        if (token != null) {
            ApiBase.setToken(token);
        }
        return stateLoaded;
    }

    /** Asks the supervisor to start tracking. */
    public static void start() {
        Launcher.sendActionToService(new TrackingAction(), SupervisorAgent.class);
    }

    public static void startSmidGeneration() {
        ThreadHelper.executeOnThreadPool(() -> generateSmid(false));
    }

    public static void setSmidListener(Consumer<String> listener) {
        smidListener = listener;
    }

    /**
     * Requests a smid token from the server (v4 when the settings name that generator), keeps it
     * with the prerequisite data and tells the listener.
     */
    static void generateSmid(boolean force) {
        if (generatingSmid || (!force && getToken() != null)) {
            return;
        }
        generatingSmid = true;
        String smid = null;
        try {
            String old = getToken() != null ? getToken() : IdentityStore.getOrCreateTempId();
            String token = "rest/v4/smids".equals(Launcher.getSetting("sksmidgenerator", null))
                    ? BackendApi.generateSmidV4(old) : BackendApi.generateSmid(old);
            if (token != null && !token.isEmpty()) {
                smid = IdentityStore.storeToken(token);
                ApiBase.setToken(token);
                PrerequisiteDataRecord data = getPrerequisiteData();
                if (data != null) {
                    data.setSmToken(token);
                    data.setSmId(smid);
                    LocalStorage.saveEntity(data);
                }
            }
        } catch (Throwable t) {
            Logger2.logError("smid generation failed ", t);
        } finally {
            generatingSmid = false;
        }
        Consumer<String> listener = smidListener;
        if (listener != null) {
            listener.accept(smid);
        }
    }

    /** The stored prerequisite data (identity), created on first use. */
    @Nullable
    public static PrerequisiteDataRecord getPrerequisiteData() {
        PrerequisiteDataRecord cached = prerequisiteData;
        if (cached == null || LocalStorage.runInBox(PrerequisiteDataRecord.class, box -> box.get(box.getId(cached))) == null) {
            List<PrerequisiteDataRecord> all = LocalStorage.runInBox(PrerequisiteDataRecord.class, box -> box.getAll());
            if (all != null && !all.isEmpty()) {
                prerequisiteData = all.get(0);
            } else if (all != null) {
                PrerequisiteDataRecord data = new PrerequisiteDataRecord(getImei(0), Build.HARDWARE);
                LocalStorage.saveEntity(data);
                prerequisiteData = data;
            }
        }
        return prerequisiteData;
    }

    /** The object giving the device's identity (IMEI of the first slot). */
    public static PrerequisiteDataRecord getDeviceInfo() {
        PrerequisiteDataRecord data = getPrerequisiteData();
        return data != null ? data : new PrerequisiteDataRecord(getImei(0), Build.HARDWARE);
    }

    /** The IMEI of the SIM slot, or null where the app may not read it. */
    @Nullable
    public static String getImei(int slot) {
        return ObjectUtils.callOrDefault(() -> {
            TelephonyManager tm = (TelephonyManager) Session.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getImei(slot);
        }, null);
    }

    public static String getImeiForSlot(int slot) {
        return getImei(slot);
    }

    /** The smid token, from memory or from the stored prerequisite data. */
    @Nullable
    public static String getToken() {
        String token = IdentityStore.getToken();
        if (token == null && LocalStorage.isInitialized()) {
            PrerequisiteDataRecord data = getPrerequisiteData();
            if (data != null && data.getSmToken() != null) {
                IdentityStore.storeToken(data.getSmToken());
                token = data.getSmToken();
            }
        }
        return token;
    }

    /** The smid token, or the authorization from the settings while the device has none. */
    public static String getAuthToken() {
        String token = getToken();
        return token != null ? token : Launcher.getSetting("skauthorization", null);
    }

    public static String getAuthHeader() {
        return getAuthToken();
    }

    public static String getAuthorization() {
        return getAuthToken();
    }

    @Nullable
    public static String getSmId() {
        String smid = IdentityStore.getSmid();
        if (smid == null && getToken() != null) {
            smid = IdentityStore.getSmid();
        }
        if (smid == null && prerequisiteData != null) {
            smid = prerequisiteData.getSmId();
        }
        return smid;
    }

    public static String getSmid() {
        return getSmId();
    }

    public static String l() {
        return getSmId();
    }

    public static String getFirebaseId() {
        return IdentityStore.getValue("firebaseId");
    }

    /** Names the app, its version and the device in requests. */
    public static String getUserAgent() {
        return Launcher.getSetting("sktoolandroidpackage", Session.getContext().getPackageName())
                + "/" + Launcher.getSetting("skappvername", "") + " (Android " + Build.VERSION.RELEASE
                + "; " + Build.MODEL + ")";
    }

    public static String getRequestId() {
        return getUserAgent();
    }

    public static int getModeFlags() {
        return modeFlags;
    }

    public static int getOperationMode() {
        return modeFlags;
    }

    /**
     * One bit per parameter class (hundreds of the parameter id) scheduled in the active mode,
     * e.g. 0x20 while a 5xx (cell) parameter is sampled.
     */
    public static int getCodeClasses() {
        int classes = 0;
        List<ParameterScheduleRecord> schedules = ObjectUtils.callOrDefault(
                () -> LocalStorage.getBox(ParameterScheduleRecord.class).getAll(), null);
        if (schedules != null) {
            for (ParameterScheduleRecord schedule : schedules) {
                Integer id = schedule.getParameterId();
                if (id != null && id / 100 < 31) {
                    classes |= 1 << (id / 100);
                }
            }
        }
        return classes;
    }
}
