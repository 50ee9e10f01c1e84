package selvolix.smartalytics.bot;

import android.content.ComponentName;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.microsoft.clarity.Clarity;
import com.microsoft.clarity.ClarityConfig;
import com.microsoft.clarity.models.ApplicationFramework;
import com.microsoft.clarity.models.LogLevel;

import selvolix.smartalytics.trackers.AppCenterTracker;
import selvolix.smartalytics.trackers.FirebaseTracker;
import selvolix.smartalytics.trackers.MatomoTracker;
import selvolix.smartalytics.app.AppInitializer;
import selvolix.smartalytics.chat.activity.ChatActivity;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.action.GenericAction;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.telephony.IdentityStore;
import selvolix.smartalytics.binding.BinderRegistry;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.core.prefs.PrefItem;
import selvolix.smartalytics.eval.activity.EvaluationActivity;
import selvolix.smartalytics.app2.Bootstrap;
import selvolix.smartalytics.app2.Navigation;
import selvolix.smartalytics.ads.GoogleAdsHelper;
import selvolix.smartalytics.ads.ReloadingInterstitial;
import selvolix.smartalytics.app2.menu.MenuOptionBase;
import selvolix.smartalytics.app.wallet.InAppStore;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.chat.ChatManager;
import selvolix.smartalytics.alerts.AlertManager;
import selvolix.smartalytics.alerts.TouchZoneManager;
import selvolix.smartalytics.tool.core.settings.UserSettings;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.integration.ToolSettings;
import selvolix.smartalytics.evaluation.EvalEngine;
import selvolix.smartalytics.ui.provider.WidgetProvider;
import selvolix.smartalytics.upkeep.activity.UpkeepActivity;

import io.selvolix.zinny.R;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Static startup wiring: fills the settings, tracker and consent hooks that AnalyticsBootstrap
 * reads, then starts the store and the device spec upload.
 */
public class AppBootstrap extends AnalyticsBootstrap {

    public static final PrefItem<Long> firstStartTimeSetting = new PrefItem<>("firstStartTime_Pk", Long.class);
    private static InAppStore sessionManager;

    static {
        // constructed only for its side effects
        new PrefItem<>("oneTimeDialogs_Pk", Boolean.class);
    }

    public static void refreshWidgets() {
        Intent intent = new Intent("");
        intent.setComponent(new ComponentName(Session.getContext(), WidgetProvider.class));
        ActivityLauncher.broadcast(intent);
    }

    /**
     * Does nothing once the uploaded setting holds any value. Without an identity token it retries
     * every 6000 ms, but only while uptime is below 10000, so a token that arrives later waits for
     * the next call.
     */
    public static void uploadDeviceSpecs() {
        if (UserSettings.deviceSpecsUploaded.getValue() != null) {
            Logger2.logObjects(">pfspec dev specs already uploaded");
        } else {
            String t = IdentityStore.getToken();
            long u = Session.getUptime();
            Logger2.logObjects(new Object[]{">pfspec dev specs check | token ", t != null, " uptime ", u});
            if (t != null) {
                Logger2.logObjects(new Object[]{">pfspec dev specs not uploaded, sending action"});
                // The main screen uploads the specs on this action; the uploader, not this
                // method, writes the uploaded setting.
                ActivityLauncher.broadcastAction(new GenericAction("deviceSpecUploadEvtAct", null));
            } else if (u < 10000) {
                ThreadHelper.postDelayed(AppBootstrap::uploadDeviceSpecs, 6000);
            }
        }
    }

    /**
     * The settings factory is assigned before any startup step runs.
     */
    public static void initialize(@Nullable String... args) {
        settingsFactory = AppBootstrap::createToolSettings;
        BinderRegistry.runAll(
                () -> configureLauncher(),
                () -> initPushRelated(),
                AnalyticsBootstrap::startNetworkService,
                () -> initDiagnostics(),
                () -> initTracking(),
                AnalyticsBootstrap::startMonitoring
        );

        Navigation.init();
        // the alert watchers listen from the start, not only once an alerts screen was opened
        AlertManager.init();
        registerBindings();

        registerDataProviders();
        // Assigned after the tracker factories and before setupTrackers runs.
        consentProvider = AppBootstrap::isTracking;

        setupTrackers();

        // The store is reloaded and refreshed on every initialize call.
        sessionManager = InAppStore.loadStore();
        sessionManager.refresh();

        uploadDeviceSpecs();

        AppInitializer.registerTermsCallbacks();
    }

    public static boolean isTracking() {
        return UserSettings.isAnalyticsEnabled();
    }

    static ToolSettings createToolSettings() {
        ToolSettings settings = AnalyticsBootstrap.createToolSettings(R.raw.terms, Session.getContext().getPackageName());
        // Default and Wi-Fi uploads get the same period.
        settings.putSetting("skdefaultuploadperiod", "18000000");
        settings.putSetting("skwifiuploadperiod", "18000000");
        return settings;
    }

    public static void registerDataProviders() {
        // The list is replaced on each call, so repeated calls never stack duplicate factories.
        trackerFactories = new Vector<>();
        trackerFactories.add(() -> new FirebaseTracker());
        // Firebase is always registered. Matomo and App Center are added only when the session is
        // neither disabled nor debug.
        if (!(Session.isDisabled() || Session.isDebug())) {
            trackerFactories.add(() -> new MatomoTracker());
            trackerFactories.add(() -> new AppCenterTracker());
        }
    }

    public static Runnable getWidgetRefreshTask() {
        return AppBootstrap::refreshWidgets;
    }

    private static void initDiagnostics() {
        ChatManager.getInstance().init(Session.getContext(), null);
    }

    /**
     * Not called from initialize; it has to be invoked on its own.
     */
    public static void initClarity() {
        String projectId = "YOUR_CLARITY_PROJECT_ID";
        ClarityConfig config = new ClarityConfig(
                projectId,
                null,
                LogLevel.None,
                false,
                true,
                Collections.singletonList("*"),
                ApplicationFramework.Native
        );

        Clarity.initialize(Session.getContext(), config);
    }

    private static void initTracking() {
        EvalEngine.getInstance().initialize(Session.getContext(), null);
    }

    private static void initPushRelated() {
        AppTheme.setThemeByName(UserSettings.uiTheme.getValue());
        Bootstrap.getInstance().setup(Session.getContext(), null);
    }

    /**
     * Wraps menu options that open the evaluation, chat or upkeep screens in a
     * ReloadingInterstitial. Nothing is wrapped unless the ads helper reports it is initialized.
     */
    public static void setupAdMob() {
        Logger2.logObjects(">pfspec setting up admob");

        // A failure to set the ad unit id is only logged, and setup continues.
        ThreadHelper.runSafely((ThrowingRunnable) () -> {
            GoogleAdsHelper.setDefaultAdUnitId("ca-app-pub-3940256099942544/2247696110");
        }, e -> Logger2.logObjects(e));

        List<Class<?>> allowedActivities = ObjectUtils.newVector(
                EvaluationActivity.class,
                ChatActivity.class,
                UpkeepActivity.class);

        if (!GoogleAdsHelper.isInitialized())
            return;

        List<MenuOptionBase> opts = Navigation.getMenuProvider().getItems();
        for (MenuOptionBase opt : opts) {
            Object data = opt.getData();
            if (data instanceof selvolix.smartalytics.app2.launch.ActivityLauncher) {
                selvolix.smartalytics.app2.launch.ActivityLauncher l = (selvolix.smartalytics.app2.launch.ActivityLauncher) data;
                // Matching uses Class equality, so subclasses of the listed activities are not
                // wrapped.
                if (allowedActivities.contains(l.getActivityClass())) {
                    opt.setData(new ReloadingInterstitial(l));
                }
            }
        }
    }

    private static void configureLauncher() {
        // Both callbacks are set before the launcher starts, so they are in place for its first
        // start.
        Launcher.startCallback = TouchZoneManager::displayZones;
        Launcher.stopCallback = TouchZoneManager::clearZones;

        boolean result = AnalyticsBootstrap.initLauncher();
        // Firebase messaging is set up only when launcher init reports success.
        if (result) FcmTokenManager.initFirebase();
    }

}
