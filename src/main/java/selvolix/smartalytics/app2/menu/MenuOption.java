/*
 * Drawer option that launches an activity. Its data is an ActivityLauncher built from the activity
 * class and optional arguments, and its layout is view_menu_option. After inflation, bindViews
 * fills the text and image views from the title and icon resources, tints the icon white, and
 * applies the ui_menuTextTheme text theme.
 */
package selvolix.smartalytics.app2.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import selvolix.smartalytics.app2.LayoutIds;
import selvolix.smartalytics.app2.ResIds;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.app2.launch.ActivityLauncher;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.core.logging.Logger2;

import java.io.Serializable;
import java.util.Map;

public class MenuOption extends MenuOptionBase<ViewGroup, ActivityLauncher> {

    @StringRes
    public int titleRes;

    @DrawableRes
    public int iconRes;

    protected ImageView icon;
    protected TextView label;

    public MenuOption(Class<? extends Activity> clazz, @StringRes int title, @DrawableRes int iconRes) {
        // Delegates to the full constructor with null arguments.
        this(clazz, null, title, iconRes);
    }

    public MenuOption(Class<? extends Activity> clazz, Map<String, Serializable> arguments, @StringRes int titleRes, @DrawableRes int iconId) {
        super(LayoutIds.view_menu_option, new ActivityLauncher(clazz, arguments));
        this.titleRes = titleRes;
        this.iconRes = iconId;
    }

    @Override
    public void bindViews(Context context) {
        // Needs view to be set already, which inflate does before calling bindViews.
        icon = view.findViewById(ResIds.option_image);
        label = view.findViewById(ResIds.option_text);
        label.setText(titleRes);
        icon.setImageResource(iconRes);
        UiUtils.tintImage(icon, Color.WHITE);
        // Failures while looking up or applying the theme go to the given handler, which logs
        // them, so a missing theme leaves the label unstyled instead of interrupting the binding.
        ThreadHelper.runSafely((ThrowingRunnable) () -> ThemeRegistry.getTheme("ui_menuTextTheme").applyAll(label),
                e -> Logger2.logObjects(e));
    }
}
