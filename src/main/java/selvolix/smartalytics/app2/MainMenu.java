/*
 * Supplies menu entries as a ViewItemSource. The list holds main page, subscription and settings
 * options, and the session's debug mode adds insights, log and device-spec screens after them.
 * Each MenuOption pairs an activity class with a string resource and a drawable resource. The
 * settings option is one static instance shared by every MainMenu, and each constructor call
 * attaches the settings-tracking action to it again.
 */
package selvolix.smartalytics.app2;

import selvolix.smartalytics.activities.IAPActivity;
import selvolix.smartalytics.activities.InsightsActivity;
import selvolix.smartalytics.activities.LogsActivity;
import selvolix.smartalytics.eval.activity.DeviceSpecActivity;
import selvolix.smartalytics.activities.ReamActivity;
import selvolix.smartalytics.activities.SettingsActivity;
import selvolix.smartalytics.ui.list.ViewItemSource;
import selvolix.smartalytics.app2.menu.MenuOption;
import selvolix.smartalytics.app2.menu.MenuOptionBase;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;

import io.selvolix.zinny.R;

import java.util.List;

public class MainMenu implements ViewItemSource {

    /**
     * Kept in its own field so the constructor can attach an action. It is the same object as the
     * last entry of menuItems, so that entry gets the action too.
     */
    private static final MenuOptionBase settingsItem =
            new MenuOption(SettingsActivity.class,
                    R.string.menu_option_settings,
                    R.drawable.ic_menu_settings_v);

    private static final MenuOptionBase[] menuItems = new MenuOptionBase[] {

            new MenuOption(ReamActivity.class, R.string.menu_option_main_page,
                    R.drawable.ic_menu_home_v),

            new MenuOption(IAPActivity.class, R.string.menu_option_subscription,
                    R.drawable.ic_menu_subscription_v),
            settingsItem
    };

    private int accentColor;

    private List<MenuOptionBase> items;

    public MainMenu() {
        accentColor = UiUtils.getColor(R.color.green_dull);

        settingsItem.setAction(Navigation::trackSettingsOpened);

        items = ObjectUtils.newArrayList(menuItems);

        if (Session.isDebug()) {
            items.add(new MenuOption(InsightsActivity.class,
                    R.string.menu_option_insights,
                    R.drawable.ic_troubleshooting_white));

            items.add(new MenuOption(LogsActivity.class,
                    R.string.menu_option_log,
                    R.drawable.ic_menu_v));

            items.add(new MenuOption(DeviceSpecActivity.class,
                    R.string.specs,
                    R.drawable.ic_troubleshooting_white));
        }
    }

    @Override
    public List<MenuOptionBase> getItems() {
        return items;
    }

    @Override
    public MenuOptionBase getCurrent() {
        // Always reports the first entry, the main page option, because debug entries are only
        // appended after the fixed ones.
        return items.get(0);
    }

    @Override
    public int getAccentColor() {
        return accentColor;
    }

    @Override
    public void reset() {

    }
}
