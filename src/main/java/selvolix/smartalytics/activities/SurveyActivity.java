/*
 * Shows the survey page from the CDN host in a SmartWebView with JavaScript and DOM storage on.
 * Once the page finishes loading, it calls the page's init function with the identity token and
 * the language "en".
 */
package selvolix.smartalytics.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.UiUtils;
import selvolix.smartalytics.theme3.AppTheme;
import selvolix.smartalytics.telephony.IdentityStore;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.ui.activity.BaseActivity;
import selvolix.smartalytics.ui.view.SmartWebView;

import io.selvolix.zinny.R;

public class SurveyActivity extends BaseActivity {

    SmartWebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentLayout = UiUtils.inflateView(R.layout.activity_survey);
        setContentLayout(contentLayout);

        drawerMenu.select("Toolbox");
        setTopBarTitle(UiUtils.getString(R.string.survey_title), R.drawable.ic_arrow_back_black_v, 0);
        topBar.getBackButton().setOnClickListener(v-> finish());

        topBar.getTitleView().setTypeface(AppTheme.getRegularTypeface());

        webView = findViewById(R.id.survey_webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on because onSurveyPageLoaded starts the survey through a javascript:
        // URL.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // enable zoom
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        loadSurveyPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked on every resume, not only the first time the page opens.
        Analytics2.trackName("click_bechmark_survey");
    }

    void loadSurveyPage() {
        // The listener is set before loadUrl so the first page finish is not missed.
        webView.setPageFinishedListener(this::onSurveyPageLoaded);
        webView.loadUrl(selvolix.smartalytics.config.ServerHosts.cdn() + "/survey/index.html");
    }

    void onSurveyPageLoaded(WebView view) {
        String smid = IdentityStore.getToken();
        // Calls the page's init through a javascript: URL, with the token and "en" as string
        // arguments.
        webView.loadUrl("javascript: (function() { init('" + smid + "', 'en'); }) ();");
    }
}
