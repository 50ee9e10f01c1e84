/*
 * Shows a splash screen built in code, with the logo, the app name and the motto, and forwards to
 * the next screen once the logo has been visible for at least 800 ms. The logo's attach listener
 * records when it appeared, and onResume uses that time in scheduleNextScreen to post
 * openNextScreen after the remaining delay. A launch intent with "extraTcAcc" accepts the terms
 * and sets skipSplash, which stops that scheduling and makes openNextScreen finish instead of
 * navigating. If device specs have not been uploaded yet, a GL surface is also added to the
 * layout.
 */
package selvolix.smartalytics.activities;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import selvolix.smartalytics.app2.Navigation;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.ui.builder.ViewFactory;
import selvolix.smartalytics.ui.builder.ViewProps;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.Session;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.device.ThrowingRunnable;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.charging.GlSurfaceHolder;
import selvolix.smartalytics.tool.core.settings.UserSettings;
import selvolix.smartalytics.tool.core.terms.TermsManager;
import selvolix.smartalytics.ui.activity.BaseActivity;

import io.selvolix.zinny.R;

public class SplashActivity extends BaseActivity implements View.OnAttachStateChangeListener {

    /**
     * Set only by handleTcIntent, which runs in onCreate, so it is already decided when onResume
     * checks it.
     */
    private boolean skipSplash;
    /**
     * Zero means the logo is not attached yet. It is written by the attach callback and read in
     * scheduleNextScreen, so it is volatile.
     */
    private volatile long logoShownAt;
    private ViewGroup contentGroup;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View logoView = ViewFactory.imageView(
            LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT, 0,
                UiUtils.getDimensionPixelSize(R.dimen.margin_small)),
            UiUtils.getDrawable(R.drawable.splash), ImageView.ScaleType.FIT_START);
        // The title's offset is 9/20 of the screen height, for example 900 px on a 2000 px screen.
        RelativeLayout.LayoutParams titleParams =
            LayoutParamsFactory.relativeLayoutParams(WRAP_CONTENT, WRAP_CONTENT, 0, screenHeight * 9 / 20, 0, 0);
        ViewFactory.applyProperty(titleParams, params -> params.addRule(RelativeLayout.CENTER_HORIZONTAL));
        RelativeLayout.LayoutParams mottoParams =
            LayoutParamsFactory.relativeLayoutParams(MATCH_PARENT, WRAP_CONTENT,
                UiUtils.getDimensionPixelSize(R.dimen.margin_large),
                UiUtils.getDimensionPixelSize(R.dimen.margin_small));
        // 1234 is the id given to the title below, so the motto sits under the title. Both numbers
        // must stay equal.
        ViewFactory.applyProperty(mottoParams, relLayoutParams -> relLayoutParams.addRule(RelativeLayout.BELOW, 1234));

        contentGroup = ViewFactory.relativeLayout(
            LayoutParamsFactory.layoutParams(MATCH_PARENT, MATCH_PARENT),
            ViewProps.backgroundColor(AppTheme.getScreenBkColor()),
            logoView,
            ViewFactory.textView(
                ViewProps.withId(1234),
                titleParams,
                UiUtils.getString(R.string.app_short_name).toUpperCase(),
                ViewProps.textColor(AppTheme.getActionColor()),
                ViewProps.textSize(46.0F),
                AppTheme.getRegularTypeface()
            ),
            ViewFactory.textView(
                ViewProps.withId(35201),
                mottoParams,
                UiUtils.getString(R.string.app_motto).toUpperCase(),
                ViewProps.textGravity(Gravity.CENTER),
                ViewProps.textColor(AppTheme.getActionColor()),
                ViewProps.textSize(24.0F),
                AppTheme.getRegularTypeface()
            )
        );
        ScrollView view = ViewFactory.scrollView(
            LayoutParamsFactory.layoutParams(MATCH_PARENT, WRAP_CONTENT),
            contentGroup
        );
        // Makes the content stretch to at least the screen height when it is shorter than the
        // screen.
        view.setFillViewport(true);
        // use this when the logo is rendered
        logoView.addOnAttachStateChangeListener(this);
        setContentView(view);
        // Runs before onResume so that skipSplash is set before the normal delay would be
        // scheduled. A failure while reading the intent is only logged.
        ThreadHelper.runSafely((ThrowingRunnable) this::handleTcIntent, err -> Logger2.logObjects(err));
        // The setting is read on a pool thread, and the GL holder is created and added on the main
        // thread because views may only be touched there.
        ThreadHelper.executeOnThreadPool(() -> {
            if (UserSettings.deviceSpecsUploaded.getValue() == null) {
                Logger2.logObjects("@splash adding gl holder to retrieve opengl dev specs");
                ThreadHelper.runOnMainThread(() -> {
                    ViewGroup group = contentGroup;
                    GlSurfaceHolder glHolder = new GlSurfaceHolder();
                    glHolder.attachSurface();
                    group.addView(glHolder.getView());
                });
            }
        });
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
        // Tracks the first splash view only when the session uptime is below 2000.
        if (Session.getUptime() < 2000L) {
            Analytics2.trackName("view_splash_one");
        }
        if (!skipSplash) {
            scheduleNextScreen();
        }
    }

    /**
     * If the logo is not attached yet, the delay is the full 800 ms. If it was attached 300 ms
     * ago, the delay is 500 ms. At 795 ms the delay is max(5, 10) = 10 ms, and at 800 ms or more
     * the next screen opens at once.
     */
    void scheduleNextScreen() {
        long delay = 800L;
        if (0 < logoShownAt) {
            long timeSinceLogoShow = TimeUtils.elapsedSince(logoShownAt);
            Logger2.logValue("@splash > logo shown for ", timeSinceLogoShow);
            if (800L <= timeSinceLogoShow) {
                openNextScreen();
                return;
            }
            // wait for the rest of the minimum logo time
            delay = Math.max(800L - timeSinceLogoShow, 10L);
        }
        ThreadHelper.postDelayed(this::openNextScreen, delay);
    }

    void openNextScreen() {

        // In the terms-accepted launch, this screen closes instead of navigating.
        if (skipSplash) {
            finish();
            return;
        }
        String themePreference = UserSettings.uiTheme.getValue();
        Logger2.logObjects("|@spl thpref ", themePreference);
        // With no stored theme the user goes to ThemePickerActivity, otherwise to the main
        // activity. An enabled session overrides both and goes to AdsConsentActivity.
        Class target = null == themePreference ? ThemePickerActivity.class : Navigation.getMainActivityClass();

        if (Session.isEnabled()) {
            Logger2.logObjects(">SMAPP ");
            target = AdsConsentActivity.class;
        }
        navigateTo(target, true);
    }

    /**
     * Only an intent carrying "extraTcAcc" changes anything. The terms are accepted and
     * openNextScreen is posted after "extraMaxTimeout", 2000 by default, and because skipSplash is
     * true that call just finishes the activity.
     */
    void handleTcIntent() {
        Intent startIntent = getIntent();
        Logger2.logValue("@splash started with intent ", startIntent);
        if (startIntent.getBooleanExtra("extraTcAcc", false)) {
            skipSplash = true;
            TermsManager.acceptTerms();
            long timeout = (Long) ObjectUtils.callOrDefaultLogged(
                () -> startIntent.getLongExtra("extraMaxTimeout", 2000L), 2000L);
            ThreadHelper.postDelayed(this::openNextScreen, timeout);
        }
    }

    // records when the logo has been attached to the window
    @Override public void onViewAttachedToWindow(View v) {
        logoShownAt = SystemClock.elapsedRealtime();
    }

    @Override public void onViewDetachedFromWindow(View v) {

    }
}
