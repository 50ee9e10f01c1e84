/*
 * Shows a web-based cellular coverage map in a WebView loaded from the coverage CDN host. Once
 * loading finishes, the page's init function is called with the supervisor token. On each start it
 * checks phone-state and location permissions, at most once per 30 seconds across instances, and
 * shows an explanation dialog that requests them when any are missing. Back presses walk the web
 * history before leaving the screen.
 */
package selvolix.smartalytics.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.permissions.PermissionUtils;
import selvolix.smartalytics.tracking.Analytics2;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.tool.core.SupervisorAgent;
import selvolix.smartalytics.ui.activity.DrawerActivity;
import selvolix.smartalytics.ui.view.SmartWebView;

import io.selvolix.zinny.R;

public class CoverageActivity extends DrawerActivity {

    private SmartWebView webView;
    private static final int RQ_CODE_REQUEST = 25361;
    /**
     * Static, so the 30-second throttle also spans recreated instances of this screen; it holds an
     * elapsedRealtime stamp, zero until the first check.
     */
    private static long lastPermissionCheck;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentWithLayout(R.layout.activity_coverage);
        setTopBarTitle(getString(R.string.menu_option_coverage_map), R.drawable.ic_menu_v, 0);

        webView = findViewById(R.id.coverage_webview);

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setSupportZoom(true);
        webSetting.setDisplayZoomControls(true);
        // Image loading is blocked through the web client while scripts, DOM storage and database
        // support stay enabled for the map page.
        webView.getWebClient().setBlockImages(true);

        // Remote debugging of web content is turned on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // The listener is set before loadUrl, so the first page completion triggers onPageLoaded.
        webView.setPageFinishedListener(this::onPageLoaded);
        webView.loadUrl(selvolix.smartalytics.config.ServerHosts.coverageCdn() + "/coverage-map/index.html");

        Analytics2.trackName("open_cellular_coverage_map_screen");
    }

    void onPageLoaded(WebView webView){
        String token = SupervisorAgent.getToken();
        Logger2.logObjects("@cvr wv loaded , token :", token != null ? "<hidden>" : null);
        // The token must be non-null and longer than one character; JSONObject.quote turns it into
        // an escaped string literal, so quotes inside the token cannot break the init call.
        if (token != null && token.length() > 1){
            String call = "init(" + JSONObject.quote(token) + ");";
            webView.evaluateJavascript(call, this::onWebViewInited);
        }

    }

    void onWebViewInited(String result){
        Logger2.logObjects("@cvr wv inited ", result);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history; the activity closes only when there
        // is nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkPermissions();
    }

    void checkPermissions() {
        // For a check 10 seconds after the previous one, elapsedSince gives about 10000, which is
        // below 30000, so the method returns at once.
        if (TimeUtils.elapsedSince(lastPermissionCheck) < 30 * 1000L) {
            return;
        }
        Logger2.logObjects("@cvr check perms");
        // The stamp is updated before the grant test, so even a check that finds everything
        // granted starts a new 30-second window.
        lastPermissionCheck = SystemClock.elapsedRealtime();
        String[] permissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        // Both must hold; if either is missing, the dialog appears and its OK button requests
        // phone state and fine location together.
        boolean granted = PermissionUtils.hasLocationPermission() &&
                PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE);

        if (!granted) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.coverage_map_permission_explanation)
                    .setNeutralButton(R.string.ok, (click_dialog, l) -> {
                        Logger2.logObjects("@cvr reqng perms");
                        PermissionUtils.requestPermissions(this, RQ_CODE_REQUEST, permissions);
                        click_dialog.dismiss();
                    }).create().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {}
}
