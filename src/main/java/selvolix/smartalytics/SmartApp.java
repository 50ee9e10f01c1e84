/*
 * Application subclass that runs process-wide startup. It installs multidex support when the base
 * context is attached. onCreate then initializes the session, publishes the instance through a
 * static getter, trims log files, tags the session with the package name and initializes settings.
 * A background task then records the first start, sends a first-open or other-open event, and
 * starts Clarity unless the session is disabled.
 */
package selvolix.smartalytics;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import selvolix.smartalytics.bot.AppBootstrap;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.tool.core.settings.UserSettings;

public class SmartApp extends Application {

    /**
     * Assigned in onCreate; getInstance returns null until that has run.
     */
    private static SmartApp instance;

    public static SmartApp getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // SafeDK instrumentation hook, runs before the application's own startup
        Logger.d("SafeDK|SafeDK: App> Lfuturedecoded/smartalytics/SmartApp;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        Session.init(getApplicationContext());
            // The instance is published only after Session.init, so code reaching it through
            // getInstance finds the session already initialized.
            instance = this;
            Logger2.trimLogFiles();
            String pkgName = SmartApp.class.getPackage().getName();
            Logger2.logObjects(">SMAPP cpn ", pkgName);
            Session.setTag(pkgName);

            // init the app settings
            initSettings();
            // The task is queued only after initSettings has returned, so it reads AppBootstrap
            // and UserSettings values after AppBootstrap.initialize has run.
            ThreadHelper.executeOnThreadPool(
                    () -> {
                        String eventName = "act_app_first_open";
                        // A null first-start time marks the first run: the current time is stored
                        // and the session enabled; any later launch finds the value set and
                        // reports act_app_other_open.
                        if (AppBootstrap.firstStartTimeSetting.getValue() == null) {
                            AppBootstrap.firstStartTimeSetting.setValue(System.currentTimeMillis());
                            Session.setEnabled(true);
                            Logger2.logObjects(">SMAPP first run");
                        } else {
                            eventName = "act_app_other_open";
                        }

                        // A null statusCheck is set to true once, so this branch runs only while
                        // the setting is still unset.
                        boolean enabled = UserSettings.statusCheck.getValue() == null;
                        if (enabled) {
                            Logger2.logObjects(">SMAPP ");
                            UserSettings.statusCheck.setValue(true);
                        }

                        Analytics2.trackName(eventName);

                        // Any throwable from Clarity startup is caught, so a failure there does
                        // not escape the background task.
                        try {
                            if (!Session.isDisabled()) {
                                AppBootstrap.initClarity();
                            }
                        } catch (Throwable t) {
                        }
                    }
            );
    }

    void initSettings() {
        AppBootstrap.initialize();
    }

}
