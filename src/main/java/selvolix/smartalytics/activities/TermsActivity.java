/*
 * Shows the terms HTML from TermsManager in a WebView, recolored to match the theme, with accept
 * and decline buttons unless the "dsponly" extra is present. renderTerms can be called right away
 * in onCreate, after 6 s when local terms are shown while the monitor runs, or when the
 * "evtRmtTnCLd" event arrives. termsRendered makes sure only the first call that has text loads
 * the page. The buttons get listeners and become visible only once the page has finished loading.
 */
package selvolix.smartalytics.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;

import selvolix.smartalytics.app2.Navigation;
import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.actions.EventAction;
import selvolix.smartalytics.tool.core.monitor.DeviceMonitorService;
import selvolix.smartalytics.tool.core.terms.TermsManager;
import selvolix.smartalytics.ui.activity.BaseActivity;

import io.selvolix.zinny.R;

public class TermsActivity extends BaseActivity implements View.OnClickListener, Consumer<EventAction> {

    private WebView webView;
    private ProgressBar progressBar;
    private boolean termsRendered;
    private boolean dspOnly;
    /**
     * These buttons are only looked up in accept mode. In display-only mode they stay null and are
     * never used.
     */
    private View acceptButton, declineButton;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentLayout = UiUtils.inflateView(R.layout.activity_terms);
        contentLayout.setBackgroundColor(AppTheme.getScreenBkColor());
        setContentView(contentLayout);
        Intent endUserData = getIntent();
        // Only the presence of the extra is checked, so its value does not matter.
        dspOnly = endUserData.hasExtra("dsponly");
        progressBar = findViewById(R.id.terms_progress);

        if (dspOnly) {
            findViewById(R.id.bottom_group).setVisibility(View.GONE);
        } else {
            acceptButton = findViewById(R.id.accept_button);
            acceptButton.setVisibility(View.INVISIBLE);
            declineButton = findViewById(R.id.decline_button);
            declineButton.setVisibility(View.INVISIBLE);
        }

        webView = findViewById(R.id.webview);
        // A later "evtRmtTnCLd" event reaches accept and calls renderTerms again, which shows the
        // terms if the earlier attempts had no text.
        subscribe(new EventAction("evtRmtTnCLd"), this);
        termsRendered = false;
        // renderTerms returns early while the text is null, so in that case the display depends on
        // a later call from the event or the delayed post.
        if (null == TermsManager.getAgreementText()) {
            ThreadHelper.executeSerial(TermsManager::refreshTerms);
        }
        // local terms while the monitor is running are rendered after a delay
        if (!TermsManager.isTermsFromServer() && DeviceMonitorService.isRunning()) {
            ThreadHelper.postDelayed(() -> {
                Logger2.logDebug("read display delayed");
                renderTerms();
            }, 6000L);
        } else {
            Logger2.logDebug("TermsAct display immediate");
            renderTerms();
        }
    }

    void renderTerms() {

        // Stops a second load when the delayed post and the event both arrive.
        if (termsRendered) {
            return;
        }

        String agreementText = TermsManager.getAgreementText();
        Logger2.logObjects("|@terms displaying " + (TermsManager.isTermsFromServer() ? "server" : "local") + " terms ");

        // Returns without setting termsRendered, so a later call can still render.
        if (null == agreementText || webView == null) {
            return;
        }

        // an ugly replace to change the link and text color
        int textColor = AppTheme.getTextColor();
        // A text color of 0xFF334455 gives "51,68,85", ready to put inside rgb(...).
        String colorRGB = Color.red(textColor) + "," + Color.green(textColor) + "," + Color.blue(textColor);

        // Only these two exact gray values, written without spaces, are replaced with the theme's
        // text color.
        agreementText = agreementText
            .replace("rgb(178,184,196)", "rgb(" + colorRGB + ")")
            .replace("rgb(163,165,168)", "rgb(" + colorRGB + ")");

        int screenBkColor = AppTheme.getScreenBkColor();
        String bgColorRGB = Color.red(screenBkColor) + "," + Color.green(screenBkColor) + "," + Color.blue(screenBkColor);
        // Prepends the theme background color to every "body {" rule in the HTML.
        agreementText = agreementText.replace("body {", "body {background-color: rgb("+ bgColorRGB + ");");

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // The buttons wait for this callback, so the user cannot accept before the terms are
        // shown.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                onTermsLoaded();
            }
        });
        // The HTML is passed as base64 so that characters such as '#' or '%' in the markup are not
        // read as URL syntax.
        webView.loadData(Base64.encodeToString(agreementText.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),
            "text/html; charset=utf-8", "base64");
        // Set only after the load has been started.
        termsRendered = true;
    }

    void onTermsLoaded() {
        // Hides the spinner, and in accept mode attaches the click listeners and shows both
        // buttons.
        progressBar.setVisibility(View.GONE);
        if (!dspOnly) {
            declineButton.setOnClickListener(this);
            acceptButton.setOnClickListener(this);
            declineButton.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Other events on this subscription are only logged.
     */
    @Override public void accept(EventAction event) {
        Logger2.logDebug("termsAct" + event + " received");
        if ("evtRmtTnCLd".equals(event.getEventText())) {
            renderTerms();
        }
    }

    /**
     * Accepting stores the acceptance, tracks it and goes to the main activity. Any other click,
     * which is only the decline button, closes this screen.
     */
    @Override public void onClick(View v) {
        if (v == acceptButton) {
            TermsManager.acceptTerms();
            Analytics2.trackName("click_tc_acc");
            navigateTo(Navigation.getMainActivityClass(), true);
        } else {
            // just plain finish the activity
            finish();
        }
    }
}
