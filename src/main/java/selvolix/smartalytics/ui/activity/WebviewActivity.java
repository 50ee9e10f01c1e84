package selvolix.smartalytics.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import selvolix.smartalytics.app2.IconRes;
import selvolix.smartalytics.ui.view.SmartWebView;

/**
 * Loads the page of "urlExtra" in a web view under a top bar with a back arrow.
 */
public class WebviewActivity extends BaseActivity {

    protected SmartWebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new SmartWebView(this);
        setContentLayout(webView);
        panel.setVisibility2(View.GONE);
        setTopBarTitle("", IconRes.ic_arrow_back_black_v, 0);
        topBar.getBackButton().setOnClickListener(v -> finish());

        String url = getIntent().getStringExtra("urlExtra");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
