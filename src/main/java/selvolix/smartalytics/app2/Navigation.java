/*
 * Sets up the menu and the main activity class at startup. init creates an AppModuleConfig, stores
 * it in AppState.menuFactory, initialises ThemeRegistry from its config and callables, registers
 * the menu text theme, and then picks the menu provider. The provider is the factory's footer, or
 * a new MainMenu when that is null, and it is also published to DrawerActivity.screenRegistry. The
 * getters return the static fields that init fills, so they return null before init has run.
 */
package selvolix.smartalytics.app2;

import android.app.Activity;

import selvolix.smartalytics.activities.MainActivity;
import selvolix.smartalytics.config2.AppModuleConfig;
import selvolix.smartalytics.config2.TextThemes;
import selvolix.smartalytics.ui.list.ViewBuilder;
import selvolix.smartalytics.ui.list.ViewItemSource;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.tracking.Event;
import selvolix.smartalytics.eval.activity.EvaluationActivity;
import selvolix.smartalytics.ui.activity.DrawerActivity;

public class Navigation {

    static ViewItemSource menuProvider;
    static Class<? extends Activity> mainActivityClass;

    static void initMenu(ViewBuilder menuFactory) {
        // Only the first call chooses a provider. Later calls keep it but still assign it to
        // DrawerActivity.screenRegistry.
        if (menuProvider == null) {
            if ((menuProvider = menuFactory.getFooter()) == null) {
                menuProvider = new MainMenu();
                Navigation.reloadMenu();
            }
        }

        DrawerActivity.screenRegistry = menuProvider;
    }

    public static Class<? extends Activity> getMainActivityClass() {
        return mainActivityClass;
    }

    public static ViewItemSource getMenuProvider() {
        return menuProvider;
    }

    public static void init() {

        ThemeRegistry.init((AppState.menuFactory = new AppModuleConfig()).getConfig(),
                AppState.menuFactory.getCallables());
        ThemeRegistry.register("ui_menuTextTheme", TextThemes::groteskBoldTheme);


        Navigation.initMenu(AppState.menuFactory);

        try {
            mainActivityClass = MainActivity.class;
        } catch (Exception classError) {
            mainActivityClass = EvaluationActivity.class;
        }

    }

    /**
     * Sends a view_settings event with pressButton set to menu. MainMenu attaches this as the
     * settings option's action.
     */
    public static void trackSettingsOpened() {
        Analytics2.track(new Event("view_settings",
                new Pair<>("pressButton", "menu")));
    }

    public static void reloadMenu() {
        if (menuProvider != null) menuProvider.reset();
    }
}
