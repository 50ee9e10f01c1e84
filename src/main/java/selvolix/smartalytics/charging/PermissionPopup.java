/*
 * Popup overlay, with its close icon hidden, that explains a permission and offers three controls.
 * A switch is bound to the foregroundMonitor user setting, a Settings button opens the app's
 * battery optimization screen, and a Close button dismisses the popup. The switch shows the stored
 * value, read once when its row is built; toggling it changes the monitor's foreground state
 * through Launcher and then stores the new value. The Settings button uses the shared background
 * style, and the Close button is built from that style with black text on a light gray fill.
 */
package selvolix.smartalytics.charging;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.app2.FontCache;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.BaseStyle;
import selvolix.smartalytics.theme3.ButtonStyle;
import selvolix.smartalytics.theme3.TextStyle;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.evaluation.Dimens;
import selvolix.smartalytics.evaluation.StringRes2;
import selvolix.smartalytics.evaluation.StyleRes;
import selvolix.smartalytics.tool.core.settings.UserSettings;
import selvolix.smartalytics.tool.integration.Launcher;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class PermissionPopup extends Overlay {

    int panelWidth;
    Switch permissionSwitch;
    /**
     * Filled button style made in the constructor; it must be set before buildSettingsRow runs,
     * because that method reads it for the Settings button.
     */
    ButtonStyle background;

    public PermissionPopup(int panelWidth) {
        this.panelWidth = panelWidth;

        ButtonStyle style = new ButtonStyle(Color.WHITE, Color.BLUE);
        style.setAspectRatio(4.0f);
        style.setFilled(true);
        style.setAttribute(TextStyle.textGravityKey, Gravity.CENTER);
        style.setAttribute(TextStyle.textTypefaceKey, FontCache.getBoldTypefaceOrLoad());
        background = style;
        // With the overlay's close icon hidden, the popup is closed with the Close button added at
        // the end.
        closeButton.setVisibility(View.GONE);
        setTitle(UiUtils.getString2(StringRes2.popup_kpi_chart_perm_title));
        TextView infoTextView = addText(UiUtils.getString2(StringRes2.popup_kpi_chart_perm_text)
                , UiUtils.getDimensionPixelSize2(Dimens.text_14), AppTheme.getTextColor());
        infoTextView.setTypeface(FontCache.getRegularTypeface());
        int gap = UiUtils.getDimensionPixelSize2(Dimens.margin_large);
        View toggleRow = buildToggleRow();
        contentContainer.addView(toggleRow, LayoutParamsFactory.marginLayoutParams(MATCH_PARENT, WRAP_CONTENT, 0,gap,0,0));
        View settingsRow = buildSettingsRow();
        contentContainer.addView(settingsRow, LayoutParamsFactory.marginLayoutParams(MATCH_PARENT, WRAP_CONTENT, 0,gap,0,gap));
        BaseStyle stTemp = new ButtonStyle(background);
        stTemp.textColor = Color.BLACK;
        stTemp.backgroundColor = 0xFFDDDDDD;
        // The button is half the panel wide and an eighth of it tall; a panel of 800 gives 400 by
        // 100.
        View closePopupButton = ViewFactory.fullyRoundedButton(
                LayoutParamsFactory.linearLayoutParams(panelWidth / 2, panelWidth / 8)
                ,"Close"
                ,ViewProps.viewAction(this::dismiss)
                ,stTemp
        );
        contentContainer.addView(closePopupButton);
    }

    /**
     * Builds the battery optimization intent for this app's own package and starts it through
     * startActivitySafe, which ignores a null intent.
     */
    void openSettings(View view) {
        Intent i = IntentFactory.batteryOptimizationIntent(
                Session.getContext().getPackageName());
        startActivitySafe(i);
    }

    View buildSettingsRow() {
        int buttonId = 1001;
        // The button is a quarter of the panel wide and a third of that tall; a panel of 800 gives
        // 200 by 66.
        int width = panelWidth / 4;
        RelativeLayout.LayoutParams buttonParams = LayoutParamsFactory.relativeLayoutParams(width, width / 3, UiUtils.getDimensionPixelSize2(Dimens.margin_small));
        ViewFactory.apply(buttonParams, lp -> lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        RelativeLayout.LayoutParams textParams = LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        ViewFactory.apply(textParams, lp -> {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // LEFT_OF buttonId keeps the label from running under the button, so the id given to
            // the button below must stay the same value.
            lp.addRule(RelativeLayout.LEFT_OF, buttonId);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
        });
        return ViewFactory.relativeLayout(
                LayoutParamsFactory.layoutParams(MATCH_PARENT, WRAP_CONTENT)
                ,ViewFactory.fullyRoundedButton(
                        ViewProps.withId(buttonId)
                        ,buttonParams
                        ,"Settings"
                        ,ViewProps.viewAction(this::openSettings)
                        ,background
                )
                ,ViewFactory.textView(
                        textParams
                        ,UiUtils.getString2(StringRes2.popup_kpi_chart_perm_action_2)
                        ,ViewProps.textColor(Color.BLACK)
                        ,ViewProps.textSize(15.0f)
                        ,ViewProps.textGravity(Gravity.LEFT)
                        ,FontCache.getBoldTypefaceOrLoad()
                )
        );
    }

    View buildToggleRow() {
        LinearLayout row = ViewFactory.horizontalLinearLayout(
                LayoutParamsFactory.layoutParams(MATCH_PARENT, WRAP_CONTENT)
                ,ViewProps.weightSum(1f)
                ,ViewFactory.textView(
                        LayoutParamsFactory.linearLayoutParamsWeighted(0.8f, WRAP_CONTENT, WRAP_CONTENT)
                        ,UiUtils.getString2(StringRes2.popup_kpi_chart_perm_action_1)
                        ,ViewProps.textColor(Color.BLACK)
                        ,ViewProps.textSize(15.0f)
                        ,FontCache.getBoldTypefaceOrLoad()
                )
                ,permissionSwitch = ViewFactory.switchView(
                        LayoutParamsFactory.linearLayoutParamsWeighted(0.2f, WRAP_CONTENT, WRAP_CONTENT)
                )
        );
        // Falls back to false if reading the setting throws. A null result is also mapped to
        // false, because setChecked takes a primitive and unboxing null would throw.
        Boolean currentState = ObjectUtils.callOrDefaultLogged(() ->
                (Boolean) UserSettings.foregroundMonitor.getValue(), false);
        permissionSwitch.setChecked(currentState != null ? currentState : false);
        // The listener is attached after setChecked, so showing the stored value does not call
        // onPermissionToggled.
        permissionSwitch.setOnCheckedChangeListener(this::onPermissionToggled);
        permissionSwitch.setSwitchTextAppearance(Session.getContext(), StyleRes.SmSwitch);
        return row;
    }

    /**
     * The foreground state is changed first, and the setting is stored only if that succeeds; on
     * any failure the error is logged and the switch is not moved back.
     */
    void onPermissionToggled(View v, boolean state) {
        try {
            Launcher.changeMonitorForegroundState(state);
            UserSettings.foregroundMonitor.setValue(state);
        } catch (Throwable t) {
            Logger2.logError(">prmovrhld fs changed threw ", t);
        }
    }

    /**
     * A null intent is ignored; any other intent is passed to ActivityLauncher.
     */
    public static void startActivitySafe(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
        if(intent == null)
            return;
        ActivityLauncher.startActivity(intent);
    }
}
