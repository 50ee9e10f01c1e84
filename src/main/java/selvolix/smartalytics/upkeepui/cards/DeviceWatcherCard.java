/*
 * A card variant that replaces the parent's action button with an on/off switch and themes that
 * switch. Binding through either bind or bindDevice fills the shared title, icon and text, then
 * makes the swap.
 */
package selvolix.smartalytics.upkeepui.cards;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Switch;

import androidx.annotation.Nullable;

import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.modules.IdRes2;
import selvolix.smartalytics.modules.LayoutRes2;

public class DeviceWatcherCard extends CardViewHolder {
    public Switch stateSwitch;

    public DeviceWatcherCard() {
        super(LayoutRes2.view_device_watcher);
    }

    @Override
    public CardViewHolder bind(@Nullable Drawable icon, @Nullable String title, @Nullable String message){
        bindDevice(icon, title, message);
        return this;
    }
    public DeviceWatcherCard bindDevice(@Nullable Drawable icon, @Nullable String title, @Nullable String message){
        super.bind(icon, title, message);
        // Detaches the action button and clears the field. After this, parent members that use
        // actionButton, such as setAction, no longer have a button to work with.
        view.removeView(actionButton);
        actionButton= null;
        stateSwitch = view.findViewById(IdRes2.state_switch);
        // The switch thumb theme is applied only on Android 6.0 (API 23) and later. Errors from
        // the theme lookup go to runSafely rather than up to the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ThreadHelper.runSafely((ThrowingRunnable) () -> {
                ThemeRegistry.getTheme("upkeep_SwitchThumbColors").apply(new Object[]{stateSwitch});
            }, null);
        }
        return this;
    }
}
