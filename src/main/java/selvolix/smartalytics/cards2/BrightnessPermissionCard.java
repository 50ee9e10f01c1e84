/*
 * Asks the user for the WRITE_SETTINGS permission needed to change screen brightness by reusing
 * ConfirmOverlay with a one-permission list and the brightness title and text. Its settings button
 * opens the system settings and then closes the card.
 */
package selvolix.smartalytics.cards2;

import android.Manifest;
import android.view.View;

import selvolix.smartalytics.app2.StringRes2;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.permissions.PermissionUtils;

public class BrightnessPermissionCard extends ConfirmOverlay {
    public BrightnessPermissionCard() {
        super(ObjectUtils.newVector(new String[]{Manifest.permission.WRITE_SETTINGS}),
                UiUtils.getString2(StringRes2.screen_brightness_change_title),
                UiUtils.getString2(StringRes2.screen_brightness_change_text));
    }

    @Override
    protected void onSettingsClicked(View button) {
        PermissionUtils.openSettings();
        // Dismissing right after opening settings means the card is gone when the user returns.
        dismiss(null);
    }
}
