/*
 * Builds a confirmation card on top of Overlay with a title, one body text in the theme's normal
 * size and text color, and a two-button row from addButtonPair. The left button is cancel in
 * action color on light gray. The right is an upper-cased "Open settings" in white on the action
 * color. Cancel runs the inherited animated dismiss, and the settings button routes to
 * onSettingsClicked for subclasses to override.
 */
package selvolix.smartalytics.cards2;

import android.graphics.Color;
import android.view.View;

import selvolix.smartalytics.app2.DimenIds;
import selvolix.smartalytics.app2.StringRes2;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.convert.Pair;
import selvolix.smartalytics.ui.view.FullyRoundedButton;

import java.util.Collection;

public class ConfirmOverlay extends Overlay {
    public FullyRoundedButton cancelButton;
    public FullyRoundedButton settingsButton;

    public ConfirmOverlay(
        Collection<String> messages,
        String title,
        String text){
        super();

        setTitle(title);

        addText(
            text,
            UiUtils.getDimensionPixelSize2(
                    DimenIds.text_normal),
            AppTheme.getTextColor());

        int color = AppTheme.getActionColor();

        String negaText = UiUtils.getString(StringRes2.cancel).toUpperCase();
        int negaTextColor = color;
        Integer negaBkColor = Color.LTGRAY;

        String posText = "Open settings".toUpperCase();
        int posTextColor = Color.WHITE;
        Integer posBkColor = color;

        // Button height is three times the normal text size in pixels, so it scales with that
        // dimension.
        int height = UiUtils.getDimensionPixelSize2(DimenIds.text_normal) * 3;
        Pair<FullyRoundedButton, FullyRoundedButton> buttons =

        addButtonPair(
            negaText,
            negaTextColor,
            negaBkColor,
            height,
            posText,
            posTextColor,
            posBkColor);

        // addButtonPair returns the negative button first and the positive one second, and these
        // assignments depend on that order.
        cancelButton = buttons.first;
        settingsButton = buttons.second;

        cancelButton.setOnClickListener(this::dismiss);
        settingsButton.setOnClickListener(this::onSettingsClicked);
    }

    protected void onSettingsClicked(View v) {
        throw null;
    }
}
