/*
 * Starts up the tool from a ToolSettings object and starts or stops its services. The settings are
 * kept in a static field that the getSetting helpers read; while it is null those helpers return
 * their defaults. init runs the full startup: Session and storage, REST client, certificate
 * pinning, crash handler, and then enable() when an accepted terms version is stored. minimalInit
 * runs a reduced path for sampleSynchronously. Actions reach services through sendActionToService,
 * which picks jobs, an alarm or a direct startService. The monitor service is driven by
 * startMonitor, stopMonitor and changeMonitorForegroundState, and initModelDetail fills the static
 * deviceModel with hardware figures.
 */
package selvolix.smartalytics.tool.integration;

import android.Manifest;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.action.Action;
import selvolix.smartalytics.action.MessageAction;
import selvolix.smartalytics.device.CameraUtils;
import selvolix.smartalytics.device.DisplayInfo;
import selvolix.smartalytics.device.MemoryInfo;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.core.net.ApiBase;
import selvolix.smartalytics.pinning.PinningConfig;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.convert.Parsers;
import selvolix.smartalytics.config.ApiUrls;
import selvolix.smartalytics.config.XmlIds;
import selvolix.smartalytics.actions.ActionRegistry;
import selvolix.smartalytics.actions.SamplingAction;
import selvolix.smartalytics.actions.TrackingAction;
import selvolix.smartalytics.actions.UpdateDataAction;
import selvolix.smartalytics.battery.BatteryStats;
import selvolix.smartalytics.battery.DisplayCollector;
import selvolix.smartalytics.battery.StorageMonitor;
import selvolix.smartalytics.diagnostics.CrashHandler;
import selvolix.smartalytics.diagnostics.LogRecorder;
import selvolix.smartalytics.diagnostics.TraceLogger;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.core.AlarmScheduler;
import selvolix.smartalytics.tool.core.LicenseManager;
import selvolix.smartalytics.tool.core.SamplingAgent;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.core.job.JobScheduling;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.core.settings.UserSettings;
import selvolix.smartalytics.tool.core.terms.TermsManager;
import selvolix.smartalytics.tool.models.ModelDetail;
import selvolix.smartalytics.tool.net.NetworkTransferService;

import java.util.concurrent.Callable;

/**
 * Initialises the tool and starts or stops its services.
 */
public class Launcher extends ActivityLauncher {

    public static Callable<Boolean> foregroundCheck;
    public static Runnable startCallback;
    public static Runnable stopCallback;
    /**
     * Set only by applySettings, and only when hasRequiredSettings passes; a rejected object
     * leaves the earlier value, which is null on a first call.
     */
    private static ToolSettings toolSettings;
    public static volatile boolean monitorStarted;

    /**
     * Registers the LogRecorder instance as a Logger2 target; minimalInit calls it only after
     * local storage has opened.
     */
    static void logSystemInfo() {
        Logger2.addTarget(LogRecorder.getInstance());
    }

    /**
     * Going to foreground either promotes a running monitor or starts one through startMonitor,
     * which can still refuse if data sharing is off. Going to background calls leaveForeground
     * whether or not the monitor is running.
     */
    public static void changeMonitorForegroundState(boolean foreground) {

        Logger2.logDebug("moni - change fg " + foreground);

        if(foreground) {
            if(DeviceMonitorService.isRunning()) {
                DeviceMonitorService.enterForeground();
            } else {
                startMonitor();
            }
        } else {
            DeviceMonitorService.leaveForeground();
        }
    }

    /**
     * Reads critical settings from passed object and stores it for later use.
     *
     * @param settings
     * @return true if terms were already accepted and the tool was enabled
     */
    public static boolean init(Context appContext, ToolSettings settings) {

        // Action registration and Session.init run before the settings check, so they happen even
        // when init later returns false.
        ActionRegistry.getInstance().registerAll();

        Session.init(appContext);

        // If applySettings fails, short-circuit evaluation means LocalStorage.open is never tried,
        // and init returns before the crash handler or terms check.
        boolean noShutdownSignal = applySettings(settings);
        if(!noShutdownSignal || ! LocalStorage.open()) {

            return false;
        }

        // getSetting returns null here when the key is absent, and that null is what setAppPackage
        // receives.
        Logger2.setAppPackage(getSetting("sktoolandroidpackage", null));

        // jobs are used where background services can not be started
        if(ActivityLauncher.cantStartBkService()) {
            try {
                JobScheduling.init();
            } catch (Throwable t) {
                Logger2.logThrowable(t, "jobs", (byte) 4);
            }
        }

        // set local auth token
        String auth = SupervisorAgent.getToken();
        Logger2.logDebug(">>>>> setting token in rest client");
        ApiBase.setToken(auth);
        ApiBase.setTimeout(300 * 1000);
        PinningConfig.init(ObjectUtils.newArrayList(ApiUrls.hubHost()), Session.getContext().getResources().getXml(XmlIds.network_security_config));

        // Cooldowns are read from the LocalStorage state, so this step relies on the open call
        // above having succeeded.
        NetworkTransferService.restoreCooldowns(LocalStorage.getState());

        // deviceModel is static and filled only once, so a second init call skips this step. It is
        // also skipped when sksmidgenerator is missing or holds any other string.
        if(deviceModel == null && "rest/v4/smids".equals(getSetting("sksmidgenerator", null))) {

            initModelDetail();
        }

        // The %d needs Session.getTargetSdk() to return an integral type, or String.format throws
        // IllegalFormatConversionException. The literal 5 is boxed and printed through %s.
        Logger2.logDefault("app_start", String.format("started %s toollib v. %s rev. %s targetSdk %d - pid %s on %s %s API %s",
                appContext.getPackageName(), 5, "f61f157379b826edc693acd86ad94078b3a72143", Session.getTargetSdk(), android.os.Process.myPid(), Build.BRAND, Build.MODEL, Build.VERSION.SDK_INT));

        TraceLogger.trace("apps"); // place marker in log file

        // install global exception handler unless in a crash loop
        if(!CrashHandler.isCrashLoop()) {

            // The current default handler is passed into the CrashHandler constructor rather than
            // discarded. In a crash loop this block is skipped, so init returns false and enable()
            // is not called.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));

            String terms = TermsManager.getAcceptedVersion();

            // Only null counts as not accepted here, unlike TermsManager.hasAcceptedTerms, so a
            // blank stored version still leads to enable().
            if(terms != null) {

                enable();
                return true;
            }

            Logger2.logAt("app_start", "First app start (at least since data was last cleared)", (byte) 2);
            // Storing false makes UserSettings.isDataSharingDisabled() return true, so
            // startMonitor refuses until TermsManager.acceptTerms stores true.
            UserSettings.setMeasurementEnabled(false);
        }

        return false;
    }

    /**
     * Initialises storage, rest client and crash handler only.
     *
     * @return true if terms were accepted and the supervisor was initialised, false otherwise
     */
    public static boolean minimalInit(Context appContext) {

        // Neither ActionRegistry nor applySettings runs on this path, so getSetting returns its
        // defaults unless init already ran in this process.
        Session.init(appContext);

        // init local storage
        if(!LocalStorage.isInitialized() && ! LocalStorage.open()) {
            Logger2.logDefault("app_start", "launcher - min init storage FAILED!");
            return false;
        }

        // Runs after the storage check, so the log target is added only once storage is usable.
        logSystemInfo();

        // API timeout - keep high
        ApiBase.setTimeout(300 * 1000);
        // Applies the same host list and network security XML as init.
        PinningConfig.init(ObjectUtils.newArrayList(ApiUrls.hubHost()), Session.getContext().getResources().getXml(XmlIds.network_security_config));

        // setup default error diagnostic handler, after storage is initialised
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));

        // only continue if terms were accepted
        String terms = TermsManager.getAcceptedVersion();
        // True only when a non-null accepted version exists and SupervisorAgent.initMinimal()
        // returns true; with no version, the supervisor is not touched.
        boolean minDone = false;
        if(terms != null) {

            minDone = SupervisorAgent.initMinimal();
        }
        return minDone;
    }

    public static void sampleSynchronously(Context context) {

        Context appContext = context.getApplicationContext();

        // If appContext is null the || short-circuits, so minimalInit never receives null, and the
        // log line prints "null".
        if(appContext == null || !minimalInit(appContext)) {
            Logger2.logAt("app_start", "init failed during DOZE mode " + appContext, (byte) 4);
            return;
        }

        // processIntent is called directly on the SamplingAgent instance with a PUSH
        // SamplingAction, rather than routed through sendActionToService.
        SamplingAgent.getInstance().processIntent(IntentFactory.createIntent(appContext, SamplingAgent.class, new SamplingAction("PUSH")));
    }

    private static boolean applySettings(ToolSettings settings) {

        // Both sklicense and skauthorization must be non-null and non-empty. Only then are the
        // license and the ApiBase authorization applied.
        boolean settingsFound = settings != null && settings.hasRequiredSettings();

        if(settingsFound) {
            toolSettings = settings;

            LicenseManager.init(toolSettings.getValue("sklicense"));

            ApiBase.setAuthorization(toolSettings.getValue("skauthorization"));
        }

        return settingsFound;
    }

    public static void disable() {

        stopMonitor();

        // Sent after stopMonitor, with force flush requested and the maximum timestamp raised to
        // Long.MAX_VALUE, through the zero-delay path of sendActionToService.
        UpdateDataAction updateAction = new UpdateDataAction();
        updateAction.requestForceFlush();
        updateAction.setMaxTimestamp(Long.MAX_VALUE);

        Launcher.sendActionToService(updateAction, SupervisorAgent.class);
    }

    public static void enable() {

        // Called from init when terms are already accepted, and from TermsManager.acceptTerms.
        Launcher.sendActionToService(new TrackingAction(), SupervisorAgent.class);
    }

    public static boolean shouldRunMonitorInForeground() {

        // The stored foreground flag decides; while none is stored, the tool setting does (off
        // unless it reads "true").
        String s = getSetting("skfgmonitorsvc", "");
        Boolean b = UserSettings.foregroundMonitor.getValue();

        // Examples: no stored flag with setting "TRUE" gives true, because parseBoolean ignores
        // case. A stored false beats a setting of "true". A missing setting gives "", which is
        // false.
        return b != null ? b : Boolean.parseBoolean(s);
    }

    public static void startMonitor() {

        // A never-stored sharing flag (null) does not count as disabled, so the monitor may start
        // before any choice is saved.
        if(UserSettings.isDataSharingDisabled()) {

            broadcastAction(new MessageAction("Please enable data sharing in Settings, otherwise no data will be collected (so no monitoring or foreground running either)."));
            return;
        }

        final Context context = Session.getContext();

        // version check
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && shouldRunMonitorInForeground()) {
            ComponentName service = context.startForegroundService(new Intent(context, DeviceMonitorService.class));
            Logger2.logDefault("app_start", service == null ? "starting new foreground monitor " : "monitor already running " + service);

        } else {

            // Used both below API 26 and when the foreground flag is off. Restricted devices get
            // startDirect, others a plain startService.
            if (ActivityLauncher.cantStartBkService()) {
                DeviceMonitorService.startDirect();
            } else {
                context.startService(new Intent(context, DeviceMonitorService.class));
            }
        }

    }

    public static void stopMonitor() {

        // Mirrors the restricted branch of startMonitor. Otherwise message 43681 goes to the
        // monitor's handler, and nothing happens when getHandler() returns null.
        if(ActivityLauncher.cantStartBkService()) {

            DeviceMonitorService.stopDirect();

        } else {

            Handler monitorHandler = DeviceMonitorService.getHandler();
            if(monitorHandler != null) {
                monitorHandler.sendEmptyMessage(43681);
            }
        }
    }

    public static void sendActionToService(@NonNull final Action action, final Class<?> serviceClass) {

        Context appContext = Session.getContext();

        // Wraps the action in an intent aimed at serviceClass and sends it with both delays set to
        // zero.
        final Intent intent = IntentFactory.createIntent(appContext, serviceClass, action);

        sendActionToService(intent, 0, 0);
    }

    public static void sendActionToService(final Intent intent, final long fromDelay, final long toDelay) {

        try {
            // Restricted devices always use jobs, even with zero delay, and both delays reach the
            // job builder. Otherwise a positive fromDelay uses an alarm and toDelay is ignored.
            // Example: fromDelay 5000 gives an alarm at elapsedRealtime() + 5000.
            if(ActivityLauncher.cantStartBkService()) {

                // use jobs
                JobInfo.Builder jb = JobScheduling.createJobBuilder(intent, fromDelay, toDelay);
                JobScheduling.schedule(jb);
                JobScheduling.enqueue(jb, intent);

            } else if (fromDelay > 0) {

                // use alarm to apply the delay
                AlarmScheduler.schedule(intent, SystemClock.elapsedRealtime() + fromDelay, 1);

            } else {

                Context appContext = Session.getContext();
                appContext.startService(intent);
            }

        } catch (Throwable t) {

            // Every Throwable is logged and swallowed, so callers never learn that sending failed.
            Logger2.logThrowable(t, "jobs", (byte) 4);
        }
    }

    /**
     * Falls back to defaultValue when settings are missing, the key is absent, convertFunc throws,
     * or it returns null. Example: a converter that throws on "abc" yields the default.
     */
    public static <T> T getSetting(final String key, final Function<String, T> convertFunc, final T defaultValue) {

        if(toolSettings == null) {
            return defaultValue;
        }

        T value = null;

        try {
            String textValue = toolSettings.getValue(key);

            if(textValue != null) {
                value = convertFunc.apply(textValue);
            }
        } catch (Throwable ignored) {}

        return value != null ? value : defaultValue;
    }

    public static String getSetting(final String key, final String defaultValue) {

        if(toolSettings == null) {
            return defaultValue;
        }

        // No conversion happens here: a stored empty string is returned as is, and only null falls
        // back.
        String textValue = toolSettings.getValue(key);

        return textValue != null ? textValue : defaultValue;
    }

    @Nullable
    public static ToolSettings getToolSettings() {
        return toolSettings;
    }

    /**
     * Stays null until initModelDetail runs.
     */
    public static ModelDetail deviceModel;

    public static void initModelDetail() {

        // collect
        ModelDetail deviceModel = new ModelDetail();

        // handle
        try {
            // A parse failure or exception is only logged, leaving the battery capacity unset.
            int capacity = Parsers.parseInt(BatteryStats.getInstance().getBatteryCapacity());
            deviceModel.setBatteryCapacity(capacity);
        } catch (Exception e) {
            Logger2.logDebug("unknown batt cap : " + e.toString());
        }

        // MB to GB
        deviceModel.setInternalStorage(StorageMonitor.getTotalInternalMb() >> 10);

        // RAM in GB - get here in Mb base 2
        long ram = MemoryInfo.getTotalMemory() >> 20;
        // Rounds to the nearest whole GB. Example: 5800 MiB / 1024.0 = 5.66, which becomes 6.0.
        deviceModel.setRam((double) (int) Math.round(ram / 1024.0));

        // actually get screen diagonal in inches
        double screenSize = DisplayInfo.getScreenSizeInches(DisplayInfo.getDefaultDisplay2());
        // A non-positive size leaves the screen size unset.
        if(screenSize > 0) {
            deviceModel.setScreenSize(screenSize);
        }

        // displays resolution
        String screenRes = DisplayCollector.getInstance().pixelSize(DisplayInfo.getDefaultDisplay2());
        Logger2.logDebug("# screen resolution " + screenRes);
        deviceModel.setScreenResolution(screenRes);

        // check permissions
        if(PermissionUtils.isGranted(Session.getContext(), Manifest.permission.CAMERA)) {
            // Runs only with the CAMERA permission granted; any Throwable is printed and leaves
            // the camera resolution unset.
            try {
                deviceModel.setCameraResolution(CameraUtils.getMegapixels());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // store
        Launcher.deviceModel = deviceModel;
    }

}
