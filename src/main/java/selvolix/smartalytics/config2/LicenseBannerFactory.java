/*
 * Produces the full-screen "license expired" banner that is attached to activities. asFactory
 * gives a Function that returns the banner for any BaseActivity except SplashActivity, and null
 * otherwise. The banner shows the license key, the expiry date and the last config update time,
 * and both the whole view and its recheck button call recheck(). A recheck asks SupervisorAgent
 * for a config update and, 1.5 seconds later, hides the banner on the main thread if
 * LicenseManager no longer reports expiry.
 */
package selvolix.smartalytics.config2;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.activities.SplashActivity;
import selvolix.smartalytics.actions.UpdateConfigAction;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.cards2.ViewWrapper;
import selvolix.smartalytics.convert.Formats;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.app2.RoundedRectDrawable;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.time.LocalStorage;
import selvolix.smartalytics.tool.core.LicenseManager;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.tool.integration.Launcher;
import selvolix.smartalytics.ui.activity.BaseActivity;

import io.selvolix.zinny.R;

import java.util.Date;

import static android.view.Gravity.CENTER;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.layoutParams;
import static selvolix.smartalytics.ui.builder.LayoutParamsFactory.linearLayoutParams;
import static selvolix.smartalytics.ui.builder.ViewFactory.applyProperty;
import static selvolix.smartalytics.ui.builder.ViewFactory.horizontalLinearLayout;
import static selvolix.smartalytics.ui.builder.ViewFactory.imageView;
import static selvolix.smartalytics.ui.builder.ViewFactory.textView;
import static selvolix.smartalytics.ui.builder.ViewFactory.verticalLinearLayout;
import static selvolix.smartalytics.ui.builder.ViewProps.background;
import static selvolix.smartalytics.ui.builder.ViewProps.backgroundColor;
import static selvolix.smartalytics.ui.builder.ViewProps.linearGravity;
import static selvolix.smartalytics.ui.builder.ViewProps.padding;
import static selvolix.smartalytics.ui.builder.ViewProps.textColor;
import static selvolix.smartalytics.ui.builder.ViewProps.textGravity;
import static selvolix.smartalytics.ui.builder.ViewProps.textSize;
import static selvolix.smartalytics.ui.builder.ViewProps.viewAction;
import static selvolix.smartalytics.theme3.AppTheme.getMarginLarge;
import static selvolix.smartalytics.theme3.AppTheme.getMarginSmall;

public class LicenseBannerFactory {
    // the banner is shown on every activity except the splash screen
    @Nullable
    public static View viewFor(Object entity) {
        if(entity instanceof BaseActivity &&
           !(entity instanceof SplashActivity)) {

            return createLicenseBanner();
        }

        return null;
    }

    /**
     * Time of the last stored config update, read from LocalStorage state and used as epoch
     * milliseconds when it is wrapped in a Date.
     */
    public static long lastConfigUpdateTime() {
       return LocalStorage.getState().getLastConfigUpdate();
    }

    /**
     * Adapts viewFor to the Function type registered under "ui_licenseWall_Creator" in
     * AppModuleConfig.
     */
    public static Function<Object, View> asFactory() {
        return entity -> viewFor(entity);
    }

    /**
     * Builds a new banner on each call; only its root view is returned.
     */
    static View createLicenseBanner() {
        LicenseExpiredBanner banner = new LicenseExpiredBanner();
        return banner.getView();
    }

    /**
     * Holds the banner's root layout plus references to the views that later calls update.
     */
    static class LicenseExpiredBanner extends ViewWrapper<ViewGroup> {
        /**
         * Set during buildLayout; its click action also calls recheck.
         */
        View recheckButton;
        /**
         * Set during buildLayout and refreshed by updateLastCheck.
         */
        TextView lastCheckText;
        TextView messageText;

        public LicenseExpiredBanner() {
            super();
            // buildLayout assigns messageText and lastCheckText as it builds, so it has to run
            // before the lines that set their text, or those fields would still be null.
            this.view = buildLayout();

            String message = buildMessage();
            messageText.setText(message);
            updateLastCheck();

            // A tap anywhere on the banner triggers a recheck, in addition to the button's own
            // action.
            view.setOnClickListener(v->recheck());
        }

        /**
         * Joins three parts: the key line, a space and the formatted expiry date, then a newline
         * and the instruction. If the expiry date formatting throws, the middle part becomes an
         * empty string, so the first line ends with the key text and a trailing space.
         */
        String buildMessage() {
            return String.format(
                       UiUtils.getString(R.string.license_expired_token_template),
                       LicenseManager.getLicenseKey()) +
                   " " +
                   ObjectUtils.callOrDefaultLogged(
                       ()->String.format(
                           UiUtils.getString(R.string.license_expiration_time_template),
                           Formats.formatMonthDayYear(LicenseManager.getExpirationTs())),
                       "") + "\n" +
                   UiUtils.getString(R.string.license_expired_instruction);
        }

        /**
         * Lays out a vertical column that fills the parent: the message text, a centered rounded
         * row holding a refresh icon and the recheck text, and the last check text. The message
         * and last check views are captured into fields from inside the builder arguments.
         */
        ViewGroup buildLayout() {
            int buttonSizePx = UiUtils.getDimensionPixelSize(
                    R.dimen.margin_xlarge);

            // The refresh icon is sized to the margin_xlarge dimension on both sides.
            Drawable syncDrawable = UiUtils.tintDrawable(
                    UiUtils.getDrawable(R.drawable.ic_refresh_v), -1);

            return verticalLinearLayout(
                    layoutParams(MATCH_PARENT, MATCH_PARENT),
                    linearGravity(Gravity.CENTER_VERTICAL),
                    backgroundColor(0xFF121212),
                    messageText = textView(
                            linearLayoutParams(MATCH_PARENT, WRAP_CONTENT),
                            textGravity(CENTER),
                            padding(getMarginLarge()),
                            textColor(0xFFFF0000),
                            textSize(20f),
                            AppTheme.getBoldTypeface()),
                    horizontalLinearLayout(
                            applyProperty(
                                    linearLayoutParams(WRAP_CONTENT, WRAP_CONTENT),
                                    (lp)-> lp.gravity = Gravity.CENTER_HORIZONTAL),
                            linearGravity(CENTER),
                            padding(getMarginLarge(), getMarginSmall()),
                            background(new RoundedRectDrawable(0xFF826CE0)),
                            imageView(
                                    linearLayoutParams(buttonSizePx, buttonSizePx),
                                    syncDrawable),
                            recheckButton = textView(
                                    linearLayoutParams(WRAP_CONTENT, WRAP_CONTENT, getMarginSmall(), 0),
                                    textGravity(CENTER),
                                    UiUtils.getString(R.string.license_recheck),
                                    textColor(AppTheme.getCardBkColor()),
                                    textSize(20f),
                                    AppTheme.getBoldTypeface(),
                                    viewAction(v->recheck()))),
                    lastCheckText = textView(
                            linearLayoutParams(MATCH_PARENT, WRAP_CONTENT),
                            textGravity(CENTER),
                            padding(getMarginLarge()),
                            textColor(AppTheme.getBlue2Color()),
                            textSize(20f),
                            AppTheme.getBoldTypeface()));
        }

        /**
         * Clears the children and sets the root to GONE, so the banner takes no space; it is not
         * brought back later.
         */
        void hideBanner() {
            this.view.removeAllViews();
            this.view.setVisibility(View.GONE);
        }

        /**
         * Does nothing while the license is still expired, leaving the banner in place for another
         * recheck.
         */
        void hideIfLicensed() {
            if(!LicenseManager.isExpired()) {
                ThreadHelper.runOnMainThread(this::hideBanner);
            }
        }

        // asks the service for a config update and checks the license again a bit later
        void recheck() {
            // Runs before the update is requested, so it shows the stored time as it stands at the
            // tap, not the result of this request.
            updateLastCheck();
            Launcher.sendActionToService(
                    new UpdateConfigAction(), SupervisorAgent.class);
            // The check runs 1500 ms later without waiting for the service to reply; if the update
            // takes longer, the banner stays until the next recheck.
            ThreadHelper.postDelayed(this::hideIfLicensed, 1500L);
        }

        void updateLastCheck() {
            // Falls back to an empty text when formatting fails.
            String lastCheckString = ObjectUtils.callOrDefaultLogged(
                   ()->String.format(
                            UiUtils.getString(R.string.license_last_check),
                            Formats.formatSlashDateTime(new Date(LicenseBannerFactory.lastConfigUpdateTime()))),
                   "");

            lastCheckText.setText(
                    lastCheckString);
        }
    }
}
