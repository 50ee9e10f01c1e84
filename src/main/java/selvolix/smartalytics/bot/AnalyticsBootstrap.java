package selvolix.smartalytics.bot;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import selvolix.smartalytics.binding.BinderRegistry;
import selvolix.smartalytics.config2.TextThemes;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.files.TextStreams;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.devicefilter.EvalStatsBinder;
import selvolix.smartalytics.empty.Stub;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.tool.integration.ToolSettings;
import selvolix.smartalytics.tool.net.NetworkTransferService;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.tracking.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * Start-up hooks that AppBootstrap fills: the tool settings, the tracker factories and the analytics consent.
 */
public class AnalyticsBootstrap {

    public static Callable<ToolSettings> settingsFactory;
    public static List<Callable<Tracker>> trackerFactories = new Vector<>();
    public static Callable<Boolean> consentProvider;

    /** true once Launcher.init enabled the tool (terms accepted) */
    private static boolean launcherReady;

    /**
     * Settings for the tool: the app's version, and the terms read from the given raw resource. No licence key or
     * authorization comes with the app, so the tool's required settings are missing until they are supplied.
     */
    public static ToolSettings createToolSettings(int rawTermsRes, String packageName) {
        Context context = Session.getContext();
        String versionName = null, versionCode = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
            versionCode = String.valueOf(info.getLongVersionCode());
        } catch (Exception e) {
            Logger2.logException(">boot no package info", e);
        }
        String terms = TextStreams.readText(context.getResources().openRawResource(rawTermsRes));
        ToolSettings settings = new ToolSettings(null, null, versionName, versionCode) {
            @Override
            public String getTermsUrl() {
                return terms;
            }
        };
        settings.putSetting("sktoolandroidpackage", packageName);
        return settings;
    }

    public static boolean initLauncher() {
        try {
            launcherReady = Launcher.init(Session.getContext(), settingsFactory.call());
        } catch (Exception e) {
            Logger2.logException(">boot launcher init", e);
            launcherReady = false;
        }
        return launcherReady;
    }

    public static void startNetworkService() {
        if (launcherReady) {
            Context context = Session.getContext();
            context.startService(new Intent(context, NetworkTransferService.class));
        }
    }

    public static void startMonitoring() {
        if (launcherReady) {
            Launcher.startMonitor();
        }
    }

    /** Creates the trackers when the user consents to analytics, else turns tracking off. */
    public static void setupTrackers() {
        boolean consent = false;
        try {
            consent = consentProvider != null && Boolean.TRUE.equals(consentProvider.call());
        } catch (Exception e) {
            Logger2.logException(">boot consent", e);
        }
        if (!consent) {
            Analytics2.disable();
            return;
        }
        List<Tracker> trackers = new ArrayList<>();
        for (Callable<Tracker> factory : trackerFactories) {
            try {
                trackers.add(factory.call());
            } catch (Exception e) {
                Logger2.logException(">boot tracker", e);
            }
        }
        Analytics2.setTrackers(trackers.toArray(new Tracker[0]));
    }

    public static boolean hasTrackers() {
        return !trackerFactories.isEmpty();
    }

    /**
     * The eval stats for the next-phone rating (DeviceSelector asks for them with a Stub), and the
     * market's property display theme.
     */
    public static void registerBindings() {
        BinderRegistry.register(Stub.class.getName(), new EvalStatsBinder());
        ThemeRegistry.register("market_DevicePropertyDisplayTheme", TextThemes::groteskTheme);
    }
}
