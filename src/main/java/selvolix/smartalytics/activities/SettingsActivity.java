/*
 * Builds the settings screen from an inflated layout plus views added in code, and wires each
 * control to the setting it stores and the background work it starts or stops. onCreate reads the
 * current values from UserSettings, Prefs and the analytics layer and sets each switch before
 * attaching its listener, so these first setChecked calls do not run any listener. The
 * data-sharing switch goes through onCheckedChanged, and the status switch goes through
 * setNotificationsEnabled. A pick in the theme panel goes through saveSmidAndRestart, which stores
 * the theme, reloads cards and favorites, and relaunches this activity so the views are rebuilt
 * with the new theme.
 */
package selvolix.smartalytics.activities;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.app2.AppState;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.theme3.BaseStyle;
import selvolix.smartalytics.theme3.ThemeRegistry;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.theme2.ThemePreviewPanel;
import selvolix.smartalytics.bot.AnalyticsBootstrap;
import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.core.IntentFactory;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.telephony.CountryResolver;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.core.prefs.Prefs;
import selvolix.smartalytics.cards.DeviceStatusController;
import selvolix.smartalytics.cards.Favorites;
import selvolix.smartalytics.cards.KpiCards;
import selvolix.smartalytics.actions.UpdateScheduleAction;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.core.settings.UserSettings;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.ui.activity.BaseActivity;

import io.selvolix.zinny.R;

import java.util.List;

public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * shareDataSwitch is kept as a field because onCheckedChanged disables it again whenever speed
     * sampling is on.
     */
    private Switch statusSwitch, shareDataSwitch, foregroundMonitorSwitch;
    private TextView smidText;
    private TextView licenseText;
    private TextView tcButton;
    private LinearLayout settingsGroup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentLayout = View.inflate(this, R.layout.activity_settings, null);
        setContentLayout(contentLayout);

        drawerMenu.select("Toolbox");
        setTopBarTitle(getString(R.string.settings_title), R.drawable.ic_arrow_back_black_v, 0);
        topBar.getBackButton().setOnClickListener(v -> onBackPressed());

        // Setting the root background inside runSafely means any failure is only logged and does
        // not abort onCreate.
        ThreadHelper.runSafely((ThrowingRunnable) () -> findViewById(R.id.root_group).setBackgroundColor(AppTheme.getScreenBkColor()),
            err -> Logger2.logObjects(err));

        settingsGroup = findViewById(R.id.settings_group);
        settingsGroup.setBackgroundColor(AppTheme.getScreenBkColor());

        Switch analyticsSwitch = findViewById(R.id.analytics_switch);
        // The analytics switch is shown only when trackers exist. Turning it on sets the trackers
        // up, turning it off disables analytics, and the choice is stored in both cases.
        if (AnalyticsBootstrap.hasTrackers()) {
            analyticsSwitch.setChecked(Analytics2.isEnabled());
            analyticsSwitch.setOnCheckedChangeListener((cb, enabled) -> {
                if (enabled) {
                    AnalyticsBootstrap.setupTrackers();
                } else {
                    Analytics2.disable();
                }
                UserSettings.analyticsEnabled.setValue(enabled);
            });
        } else {
            analyticsSwitch.setVisibility(View.GONE);
        }

        shareDataSwitch = findViewById(R.id.share_data_switch);
        // The switch starts from the stored preference and is locked while speed sampling is on.
        // onCheckedChanged repeats that check because the state can change after the screen is
        // built.
        shareDataSwitch.setChecked(Prefs.getBoolean("pkDataSharingEnabled"));
        shareDataSwitch.setEnabled(!UserSettings.isSpeedSamplingEnabled());
        shareDataSwitch.setOnCheckedChangeListener(this);

        statusSwitch = findViewById(R.id.status_switch);
        // The stored status flag is read through callOrDefaultLogged with false as the fallback
        // value.
        statusSwitch.setChecked((Boolean) ObjectUtils.callOrDefaultLogged(() -> (Boolean) UserSettings.statusCheck.getValue(), false));
        statusSwitch.setOnCheckedChangeListener(this::setNotificationsEnabled);

        foregroundMonitorSwitch = findViewById(R.id.foreground_monitor_switch);
        // A null stored value is shown as off.
        Boolean foregroundMonitor = UserSettings.foregroundMonitor.getValue();
        foregroundMonitorSwitch.setChecked(foregroundMonitor != null && foregroundMonitor);
        // The new state is stored before Launcher is told, so the stored setting already matches
        // when the monitor's foreground state changes.
        foregroundMonitorSwitch.setOnCheckedChangeListener((cb, isChecked) -> {
            Logger2.logDebug("moni - setting fg state " + isChecked);
            UserSettings.foregroundMonitor.setValue(isChecked);
            Launcher.changeMonitorForegroundState(isChecked);
        });

        smidText = findViewById(R.id.smid_text);
        // The supervisor's id is used first, then the temporary id. If both are null, the text
        // from the layout stays.
        String smid = SupervisorAgent.getSmid();
        if (smid == null) {
            smid = UserSettings.temporaryId.getValue();
        }
        if (null != smid) {
            smidText.setText(smid);
        }

        TextView versionText = findViewById(R.id.version_text);
        versionText.setText("3.1.1 / 171809523");

        licenseText = findViewById(R.id.license_text);
        licenseText.setText("eyJvZW1JZCI6IjE3Iiwib3JpZ2luYXRvciI6IkZ1dHVyZURlY29kZWQiLCJ0cyI6IjE2MTA5NjUyODk4MjgifQ==");

        // "dsponly" is passed to TermsActivity, which only checks that the extra is present. That
        // makes it open display-only, with the accept and decline buttons hidden.
        tcButton = findViewById(R.id.tc_button);
        tcButton.setPaintFlags(tcButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tcButton.setOnClickListener(v -> {
            Bundle excludeDsp = new Bundle();
            excludeDsp.putBoolean("dsponly", true);
            pushActivity();
            startActivityWith(TermsActivity.class, excludeDsp, 0, true);
        });

        TextView sendFeedback = findViewById(R.id.feedback_button);
        sendFeedback.setPaintFlags(tcButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The mail intent is started only when some activity can resolve it, and any throwable is
        // swallowed, so a device without a mail app just ignores the tap.
        sendFeedback.setOnClickListener(v -> {
            try {
                Intent intent = IntentFactory.sendToIntent("mailto:" + getString(R.string.email_feedback));
                PackageManager pm = getPackageManager();
                if (null != intent.resolveActivity(pm)) {
                    safedk_Activity_startActivity(this, intent);
                }
            } catch (Throwable err) {
                // opening the mail client is best effort
            }
        });

        // The branding view is appended only when the menu factory returns one.
        View adView = AppState.menuFactory.createNamedView((Context) this, "branding");
        if (null != adView) {
            settingsGroup.addView(adView);
        }

        // The detected ISO 3166 country code and ASN are appended at the end of the group.
        TextView country = selvolix.smartalytics.app2.ViewFactory.createTextView(UiUtils.getString(R.string.country) + "ISO3166 = " + CountryResolver.getCountryCode() +
            " ASN = " + CountryResolver.getAsn(), UiUtils.getDimensionPixelSize(R.dimen.text_14), -1);
        settingsGroup.addView(country, selvolix.smartalytics.app2.ViewFactory.createLayoutParams());

        // applyFonts runs before the theme panel and the two headers below are inserted, so those
        // three views keep the styling their own builder calls gave them.
        applyFonts();

        ThemePreviewPanel themePreviewPanel = new ThemePreviewPanel(-1, true, null, null);
        themePreviewPanel.setListener(this::saveSmidAndRestart);
        // Each of these three views is inserted at index 0, so they appear in reverse order: first
        // the "Interface" header, then "Pick your theme", then the panel, then the rest of the
        // group.
        settingsGroup.addView(themePreviewPanel.getView(), 0);

        settingsGroup.addView(ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(MATCH_PARENT, WRAP_CONTENT, 0,
            0, 0, AppTheme.getMarginLarge()), "Pick your theme",
            AppTheme.getTextStyle(), ViewProps.textSize(AppTheme.getLargeTextSize()), ViewProps.textGravity(Gravity.CENTER_HORIZONTAL)), 0);

        settingsGroup.addView(ViewFactory.textView(LayoutParamsFactory.marginLayoutParams(WRAP_CONTENT, WRAP_CONTENT, 0,
            AppTheme.getMarginLarge()), "Interface", AppTheme.getBoldTextStyle(),
            ViewProps.textSize(AppTheme.getLargeTextSize())), 0);
    }

    /**
     * Runs on every start, so returning to this screen counts as another view.
     */
    @Override protected void onStart() {
        super.onStart();
        Analytics2.trackName("view_settings");
    }

    /**
     * Only shareDataSwitch uses this listener. While speed sampling is on, the switch is disabled
     * and nothing is stored or sent. Turning sharing off stores the choice, shows a notice with no
     * close button that only its OK button dismisses, and calls Launcher.disable(). Turning it on
     * asks SupervisorAgent to update its schedule.
     */
    @Override public void onCheckedChanged(CompoundButton cb, boolean isChecked) {

        if (UserSettings.isSpeedSamplingEnabled()) {
            shareDataSwitch.setEnabled(false);
            return;
        }

        UserSettings.setMeasurementEnabled(isChecked);
        Logger2.logAt("user_action", "user toggled data sharing, new_state=" + isChecked, (byte) 2);
        if (!isChecked) {
            Overlay overlay = new Overlay();
            overlay.setTitle(UiUtils.getString(R.string.disable_phone_health_analytics));
            overlay.closeButton.setVisibility(View.GONE);
            int textSize = UiUtils.getDimensionPixelSize(R.dimen.text_18);
            overlay.addText(UiUtils.getString(R.string.sharing_deactivation_notice), textSize, AppTheme.getTextColor());
            overlay.addButton(UiUtils.getString(R.string.ok), -1, AppTheme.getActionColor(), textSize * 2)
                    .setOnClickListener(overlay::dismiss);
            showOverlay(overlay, null);
            Launcher.disable();
        } else {
            Launcher.sendActionToService(new UpdateScheduleAction(), SupervisorAgent.class);
        }
        Analytics2.trackName(isChecked ? "click_enable_data_sharing" : "click_disable_data_sharing");
    }

    /**
     * Stores the flag first. Turning it on requests a status right away and schedules the
     * recurring alarm, and turning it off cancels the alarm.
     */
    void setNotificationsEnabled(CompoundButton cb, boolean isChecked) {
        UserSettings.statusCheck.setValue(isChecked);
        if (isChecked) {
            DeviceStatusController.requestStatus();
            DeviceStatusController.scheduleAlarm();
        } else {
            DeviceStatusController.cancelAlarm();
        }
        Analytics2.trackName(isChecked ? "click_notification_enabled" : "click_notification_disabled");
    }

    /**
     * Applies the "app_SettingsScreen" style to every TextView found under settingsGroup. Any view
     * whose text size then exactly equals 18sp in pixels gets the regular typeface, for example 36
     * px on a screen where 18sp converts to 36. The two feedback views are set last, so their
     * typefaces override the style.
     */
    void applyFonts() {
        BaseStyle heavyActionStyle = ThemeRegistry.getTheme("app_SettingsScreen");
        List<TextView> allTextViews = UiUtils.findChildrenOfType(settingsGroup, TextView.class);
        ThreadHelper.runSafely((ThrowingRunnable) () -> heavyActionStyle.applyAll(allTextViews.toArray()), err -> Logger2.logObjects(err));
        int textSize = UiUtils.spToPx(18.0F);
        for (TextView textView : allTextViews) {
            if (textView.getTextSize() == textSize) {
                textView.setTypeface(AppTheme.getRegularTypeface());
            }
        }
        ((TextView) findViewById(R.id.feedback_label)).setTypeface(AppTheme.getBoldTypeface());
        ((TextView) findViewById(R.id.feedback_button)).setTypeface(AppTheme.getRegularTypeface());
    }

    /**
     * The received value is stored as the UI theme. Cards and favorites are reloaded so they are
     * built under that theme before the screen restarts.
     */
    void saveSmidAndRestart(String smid) {
        UserSettings.setUiTheme(smid);
        KpiCards.registerAllCards();
        Favorites.loadFavorites(true);
        restartSelf();
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP and the standard launch mode, a SettingsActivity already in the
     * task is finished along with anything above it and created again, so onCreate rebuilds every
     * view with the new theme.
     */
    void restartSelf() {
        Intent refresh = new Intent(this, SettingsActivity.class);
        refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        safedk_ActivityLauncher_startActivity(refresh);
    }
    /**
     * Logs the call, does nothing for a null intent, and otherwise starts the intent from the
     * given activity.
     */
    public static void safedk_Activity_startActivity(Activity instance,Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if(intent == null){return;}
        instance.startActivity(intent);
    }

    /**
     * Logs the call, does nothing for a null intent, and otherwise hands the intent to
     * ActivityLauncher.
     */
    public static void safedk_ActivityLauncher_startActivity(Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
        if(intent == null){return;}
        ActivityLauncher.startActivity(intent);
    }

}
