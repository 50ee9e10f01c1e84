package selvolix.smartalytics.tool.core;

import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

import selvolix.smartalytics.action.Action;
import selvolix.smartalytics.actions.SamplingAction;
import selvolix.smartalytics.actions.UpdateDataAction;
import selvolix.smartalytics.actions.UpdateSamplingAction;
import selvolix.smartalytics.battery.AppCollector;
import selvolix.smartalytics.battery.AppMonitor;
import selvolix.smartalytics.battery.AudioMeasurement;
import selvolix.smartalytics.battery.BatteryStats;
import selvolix.smartalytics.battery.BluetoothMonitor;
import selvolix.smartalytics.battery.DeviceInfo2;
import selvolix.smartalytics.battery.DisplayCollector;
import selvolix.smartalytics.battery.IspProvider;
import selvolix.smartalytics.battery.LocationProvider;
import selvolix.smartalytics.battery.ProviderContract;
import selvolix.smartalytics.battery.SensorMonitor;
import selvolix.smartalytics.battery.SimSlotCollector;
import selvolix.smartalytics.battery.StorageMonitor;
import selvolix.smartalytics.battery.SystemMeasurement;
import selvolix.smartalytics.battery.TrafficProvider;
import selvolix.smartalytics.battery.UsbMeasurement;
import selvolix.smartalytics.battery.WifiMeasurement;
import selvolix.smartalytics.convert.JsonMapper;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.location2.LocationSampler;
import selvolix.smartalytics.location2.WifiScanner;
import selvolix.smartalytics.time.CryptoHelper;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.core.terms.TermsManager;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.models.BaseRequestBody;
import selvolix.smartalytics.tool.models.BitmaskUtils;
import selvolix.smartalytics.tool.models.StatusCode;
import selvolix.smartalytics.tool.models.data.ChartEntry;
import selvolix.smartalytics.tool.models.data.KeyRecord;
import selvolix.smartalytics.tool.models.data.MeasurementRecord;
import selvolix.smartalytics.tool.models.data.ParameterScheduleRecord;
import selvolix.smartalytics.tool.models.data.ParameterScheduleRecord_;
import selvolix.smartalytics.tool.models.data.PrerequisiteDataRecord;
import selvolix.smartalytics.tool.models.data.SamplingRunRecord;
import selvolix.smartalytics.tool.models.data.StateRecord;
import selvolix.smartalytics.tool.models.data.UploadRecord;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Takes the samples: for a sampling action it asks the providers of the due (or requested)
 * parameters to measure, keeps the latest value of each parameter, and stores the run encrypted
 * with the session key in the current upload record.
 */
public class SamplingAgent extends ScheduledIntentService {

    private static SamplingAgent instance;

    /** latest measurement of each parameter id */
    private static final Map<String, MeasurementRecord> latest = new ConcurrentHashMap<>();
    /** measurements of the run in progress, null between runs */
    private static volatile List<MeasurementRecord> currentRun;
    private static volatile int currentModeId = 1;
    private static volatile UploadRecord uploadRecord;
    private static List<ProviderContract> providers;

    /** the measurement providers, each created on first use; one that fails to start is left out */
    @SuppressWarnings("unchecked")
    private static final List<Callable<ProviderContract>> PROVIDER_FACTORIES = Arrays.asList(
            DeviceInfo2::getInstance, SystemMeasurement::getInstance, BatteryStats::getInstance,
            DisplayCollector::getInstance, StorageMonitor::getInstance, SimSlotCollector::getInstance,
            WifiMeasurement::getInstance, WifiScanner::getInstance, BluetoothMonitor::getInstance,
            AppMonitor::getInstance, AppCollector::getInstance, AudioMeasurement::getInstance,
            UsbMeasurement::getInstance, SensorMonitor::getInstance, TrafficProvider::getInstance,
            IspProvider::getInstance, LocationProvider::getInstance, LocationSampler::getInstance);

    public SamplingAgent() {
        super("SamplingAgent");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The running service, or an instance for handling intents directly. */
    public static synchronized SamplingAgent getInstance() {
        if (instance == null) {
            instance = new SamplingAgent();
        }
        return instance;
    }

    @Override
    public void handleIntent(Intent intent) {
        Action action = Action.fromIntent(intent);
        if (action instanceof SamplingAction) {
            sample((SamplingAction) action);
        } else if (action instanceof UpdateSamplingAction) {
            Logger2.logAt("parameter_sampling", "time reference now " + ((UpdateSamplingAction) action).getUtcTimeRef(), (byte) 2);
            SamplingScheduler.scheduleNext(false);
        }
    }

    /**
     * Measures the parameters the action asks for and stores them as one sampling run. Without
     * "ignore schedule" these are the parameters due (or never measured) in the active mode plus the
     * extra ones; with
     * it, the extra ones, or all of the mode's parameters when none are named.
     *
     * @return the stored run, or null when nothing was measured
     */
    @Nullable
    static synchronized SamplingRunRecord sample(SamplingAction action) {
        Logger2.logAt("parameter_sampling", String.valueOf(action), (byte) 2);
        TimeKeeper.syncIfNeeded();
        int opMode = action.getActiveModes() != null ? action.getActiveModes() : SupervisorAgent.getOperationMode();
        int modeId = BitmaskUtils.lowestSetFlag(opMode);
        long now = TimeKeeper.getUtcTimeMillis();

        List<ParameterScheduleRecord> schedules = getSchedules(modeId);
        List<String> extra = action.getExtraParameterIds();
        Set<String> keys = new LinkedHashSet<>();
        List<ParameterScheduleRecord> measured = new ArrayList<>();
        boolean all = action.isExtraIgnoreSchedule() && (extra == null || extra.isEmpty());
        if (!action.isExtraIgnoreSchedule() || all) {
            for (ParameterScheduleRecord schedule : schedules) {
                long last = schedule.getLastMeasurementAt();
                if (schedule.getParameterId() != null && (all || last == 0 || now - last >= schedule.getPeriod())) {
                    keys.add(schedule.getParameterId().toString());
                    measured.add(schedule);
                }
            }
        }
        if (extra != null) {
            keys.addAll(extra);
        }

        List<MeasurementRecord> run = new ArrayList<>();
        currentModeId = modeId;
        currentRun = run;
        try {
            for (Map.Entry<ProviderContract, List<String>> entry : groupByHandler(keys).entrySet()) {
                ThreadHelper.runSafely(() -> entry.getKey().refresh(entry.getValue()),
                        t -> Logger2.logError("provider failed ", t));
            }
        } finally {
            currentRun = null;
        }

        SamplingRunRecord record = null;
        if (!run.isEmpty()) {
            record = store(run, modeId, now);
            for (ParameterScheduleRecord schedule : measured) {
                schedule.setLastMeasurementAt(now);
            }
            if (!measured.isEmpty()) {
                LocalStorage.saveAll(measured);
            }
        }

        if (action.isScheduleNextSampling()) {
            SamplingScheduler.scheduleNext(false);
        }
        if (action.isUploadData()) {
            Launcher.sendActionToService(new UpdateDataAction(), SupervisorAgent.class);
        }
        if (LocalStorage.isDatabaseFull()) {
            LocalStorage.requestUploadOnFull();
        }
        return record;
    }

    /** The schedules of the mode; built from the configuration when there are none yet. */
    static List<ParameterScheduleRecord> getSchedules(int modeId) {
        List<ParameterScheduleRecord> schedules = ObjectUtils.callOrDefault(() ->
                LocalStorage.getQueryBuilder(ParameterScheduleRecord.class)
                        .equal(ParameterScheduleRecord_.configModeId, modeId).build().find(), null);
        if (schedules == null || schedules.isEmpty()) {
            schedules = ObjectUtils.callOrDefault(() -> SamplingScheduler.getParameterSchedules(modeId), new ArrayList<>());
        }
        return schedules;
    }

    static Map<ProviderContract, List<String>> groupByHandler(Collection<String> keys) {
        Map<ProviderContract, List<String>> byHandler = new LinkedHashMap<>();
        for (String key : keys) {
            ProviderContract handler = getHandler(key);
            if (handler == null) {
                Logger2.logAt("parameter_sampling", "no provider for " + key, (byte) 3);
                continue;
            }
            List<String> list = byHandler.get(handler);
            if (list == null) {
                list = new ArrayList<>();
                byHandler.put(handler, list);
            }
            list.add(key);
        }
        return byHandler;
    }

    /**
     * Encrypts the run's id/value pairs with the session key and adds the run to the current
     * upload record; the measurements are also kept in the local store.
     */
    static SamplingRunRecord store(List<MeasurementRecord> run, int modeId, long time) {
        JsonArray values = new JsonArray();
        for (MeasurementRecord r : run) {
            values.add(r.toIdValuePair());
        }
        KeyRecord current = CryptoHelper.getKeyRecord();
        // a session key whose store was reset since it was saved is replaced by a new one
        if (!CryptoHelper.isReady() || (current != null && LocalStorage.runInBox(KeyRecord.class,
                box -> box.getId(current) != 0 && box.get(box.getId(current)) == null) == Boolean.TRUE)) {
            CryptoHelper.initKeys();
        }
        String content = CryptoHelper.encrypt(values.toString());
        KeyRecord key = CryptoHelper.getKeyRecord();
        if (content == null || key == null) {
            Logger2.logAt("parameter_sampling", "sample not stored: no encryption key", (byte) 4);
            return null;
        }
        StateRecord state = LocalStorage.getState();
        SamplingRunRecord record = new SamplingRunRecord(time, modeId, content, key.getSecretId(),
                content.length(), state != null ? state.getRebootCounter() : 0);
        UploadRecord upload = getUploadRecord();
        upload.persistSample(record, key);
        LocalStorage.saveAll(run);
        return record;
    }

    /**
     * Called by the providers for each value they measure; known parameters also go to the chart
     * history.
     */
    public static MeasurementRecord recordMeasurement(String code, String value) {
        MeasurementRecord record = new MeasurementRecord(0, code, value, currentModeId, TimeKeeper.getUtcTimeMillis());
        latest.put(code, record);
        // the history the charts and alerts read
        if (value != null && StatusCode.isKnown(code)) {
            LocalStorage.saveEntity(new ChartEntry(code, value, record.getTimestamp()));
        }
        List<MeasurementRecord> run = currentRun;
        if (run != null) {
            run.add(record);
        }
        return record;
    }

    @Nullable
    public static MeasurementRecord getMeasurement(String parameterId) {
        return latest.get(parameterId);
    }

    /** The provider that measures the parameter, or null when none does. */
    @Nullable
    public static synchronized ProviderContract getHandler(String parameterId) {
        if (providers == null) {
            providers = new ArrayList<>();
            for (Callable<ProviderContract> factory : PROVIDER_FACTORIES) {
                ProviderContract provider = ObjectUtils.callOrDefault(factory, null);
                if (provider != null) {
                    providers.add(provider);
                }
            }
        }
        for (ProviderContract provider : providers) {
            Collection<String> keys = ObjectUtils.callOrDefault(provider::getKeys, null);
            if (keys != null && keys.contains(parameterId)) {
                return provider;
            }
        }
        return null;
    }

    /**
     * The upload record that new runs go to, created (and stored) on first use and again when the
     * store no longer holds it (e.g. after the samples store was reset).
     */
    public static synchronized UploadRecord getUploadRecord() {
        if (uploadRecord == null || LocalStorage.runInBox(UploadRecord.class, box -> box.get(uploadRecord.getId())) == null) {
            createUploadRecord();
        }
        return uploadRecord;
    }

    /** Starts a new upload record for the following runs. */
    public static synchronized UploadRecord createUploadRecord() {
        PrerequisiteDataRecord data = SupervisorAgent.getPrerequisiteData();
        UploadRecord record = new UploadRecord(SupervisorAgent.getSmId(), Build.BRAND, Build.MODEL,
                data != null ? data.getCpuModel() : Build.HARDWARE, TimeZone.getDefault().getID(),
                TermsManager.getAcceptedVersion());
        record.fillInMissingData();
        LocalStorage.saveEntity(record);
        uploadRecord = record;
        return record;
    }

    /** The smid request's body: the device identity of the current upload record. */
    public static String buildRequestBody() {
        return JsonMapper.toJson(new BaseRequestBody(getUploadRecord()));
    }

    public static void scheduleTask(Runnable task, long delayMillis) {
        getInstance().schedule(task, delayMillis);
    }
}
