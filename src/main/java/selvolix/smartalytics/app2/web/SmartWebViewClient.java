/*
 * Handles WebView callbacks for a SmartWebView. It logs page lifecycle events and errors, passes
 * page-finished and error events to listeners kept by the view or set on this client, and runs the
 * view's pending action once a page becomes visible. Link navigation goes through an optional URL
 * filter; when override loading is on, links the filter does not take are loaded into the same
 * WebView. Downloads are handed off as a VIEW intent. The constructor registers this client as the
 * view's download listener, so one instance serves both roles.
 */
package selvolix.smartalytics.app2.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.DownloadListener;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.safedk.android.utils.Logger;

import selvolix.smartalytics.core.ActivityLauncher;
import selvolix.smartalytics.convert.Function;
import selvolix.smartalytics.core.files.TextStreams;
import selvolix.smartalytics.core.function.Consumer;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.ui.view.SmartWebView;

import java.util.Map;

public class SmartWebViewClient extends WebViewClient implements DownloadListener {

    protected SmartWebView webView;

    protected boolean ignoreSslErrors;

    /**
     * When true, any URL the filter does not take is loaded directly into this WebView and
     * reported as handled.
     */
    protected boolean overrideLoading;

    /**
     * A true result means the URL was dealt with, and the WebView does not load it itself.
     */
    protected Function<String, Boolean> urlFilter;

    /**
     * Receives request and error pairs from the resource-level onReceivedError; the older error
     * callback reports to the view's own listener instead.
     */
    protected Consumer<Pair<WebResourceRequest, WebResourceError>> errorListener;

    public SmartWebViewClient(SmartWebView webView) {
        this(webView, true);
    }

    public SmartWebViewClient(SmartWebView webView, boolean ignoreSslErrors) {
        this.webView = webView;
        this.ignoreSslErrors = ignoreSslErrors;
        // Registering at construction means any download the view starts arrives in
        // onDownloadStart.
        webView.setDownloadListener(this);
    }

    public void setOverrideLoading(boolean value) {
        this.overrideLoading = value;
    }

    /**
     * Pages load without the images they fetch from the network.
     */
    public void setBlockImages(boolean value) {
        webView.getSettings().setBlockNetworkImage(value);
    }

    public static void startActivitySafely(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lfuturedecoded/smartalytics/c/f;->startActivity(Landroid/content/Intent;)V");
        // A null intent is dropped and nothing is launched.
        if (intent == null) {
            return;
        }
        ActivityLauncher.startActivity(intent);
    }

    @Override
    public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
        // Only the URL is used; the user agent, content disposition, MIME type and content length
        // are ignored.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(s));
        startActivitySafely(i);
    }


    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);
        Logger2.logDebug("-ui swc form resub " + dontResend);
    }

    @Override
    public void onPageCommitVisible(WebView webView, String s) {
        super.onPageCommitVisible(webView, s);
        // Reads the action from the SmartWebView held by this client, not from the callback
        // parameter; it is not cleared here, so it runs again on every page commit while it is
        // set.
        if (this.webView.pendingAction != null) {
            this.webView.pendingAction.run();
        }
        Logger2.logDebug("-ui swc page commit" + s);
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        Logger2.logObjects("-ui >swc page end: " + s);
        // The listener is fetched on each call, so one set on the view after this client was built
        // is still used.
        Consumer<WebView> listener = this.webView.getPageFinishedListener();
        if (listener != null) {
            listener.accept(webView);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        Logger2.logDebug("-ui swc page start " + s);
    }

    @Override
    public void onReceivedError(WebView webView, int i, String s, String s1) {
        super.onReceivedError(webView, i, s, s1);
        {
            // The older callback's error code, description and failing URL are wrapped in an
            // ErrorEvent, which keeps only the code.
            var errorListener = this.webView.getErrorEventListener();
            if (errorListener != null) {
                errorListener.accept(new ErrorEvent(i, s, s1));
            }
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        Logger2.logDebug("-ui swc err " + webResourceRequest.getUrl() + " : " + webResourceError.getErrorCode() + " / " + webResourceError.getDescription());
        // Unlike the overload above, this reports to the listener set on the client through
        // setErrorListener.
        if (this.errorListener != null) {
            this.errorListener.accept(new Pair<>(webResourceRequest, webResourceError));
        }
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        // The response text is built before the log call, and building it reads the response body
        // stream.
        Logger2.logDebug("-ui swc http err " + describeResponse(webResourceResponse) + " for " + describeRequest(webResourceRequest));
    }

    String describeRequest(WebResourceRequest req) {
        return req.getMethod() + " " + req.getUrl();
    }

    /**
     * Example: a 404 with one header Content-Type set to text/html and body x gives "Status: 404
     * reason: Not Found||#Content-Type = text/html , ||data x".
     */
    String describeResponse(WebResourceResponse data) {
        StringBuilder response = new StringBuilder();
        response.append("Status: ").append(data.getStatusCode()).append(" reason: ").append(data.getReasonPhrase()).append("||");
        for (Map.Entry<String, String> entry : data.getResponseHeaders().entrySet()) {
            response.append("#").append(entry.getKey()).append(" = ").append(entry.getValue()).append(" , ");
        }
        response.append("||");
        var dstream = data.getData();
        if (dstream != null) {
            try {
                String dd = TextStreams.readText(dstream);
                response.append("data ").append(dd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response.toString();
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        Logger2.logDebug("-ui swc SSL error occurred: " + sslError);

        // Logs first, then leaves the outcome for the certificate error to the base class.
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    @Override
    public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        Logger2.logDebug("-ui swc render gone");
        // Returning the base result keeps the default handling for a lost renderer.
        return super.onRenderProcessGone(webView, renderProcessGoneDetail);
    }

    @Override
    public void onScaleChanged(WebView webView, float old, float scale) {
        super.onScaleChanged(webView, old, scale);
        Logger2.logDebug("-ui swc scale " + old + " -> " + scale);
    }

    @Override
    public void onTooManyRedirects(WebView webView, Message message, Message message1) {
        super.onTooManyRedirects(webView, message, message1);
        Logger2.logDebug("-ui swc toomanyred");
    }

    @Override
    @Nullable
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        // Passing through to the base lets the WebView fetch every resource itself.
        return super.shouldInterceptRequest(webView, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest url) {
        String urlstring = url.getUrl().toString();
        Logger2.logDebug("-ui swc overurl/Req " + urlstring + " " + overrideLoading);
        // The filter is asked first, and override loading applies only when the filter is absent
        // or returns false. Example: no filter, overrideLoading true, URL u gives loadUrl(u) and
        // true; with overrideLoading false it returns false and the WebView loads u normally.
        Boolean override = false;
        if (this.urlFilter != null) {
            override = this.urlFilter.apply(urlstring);
        }
        if (!override && overrideLoading) {
            // Loading through the callback's WebView keeps the navigation in the same view while
            // the original request is reported as handled.
            webView.loadUrl(urlstring);
            override = true;
        }
        return override;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Logger2.logDebug("swv " + url + " ? = " + overrideLoading);
        Boolean override = false;
        if (this.urlFilter != null) {
            override = this.urlFilter.apply(url);
        }
        if (!override && overrideLoading) {
            webView.loadUrl(url);
            override = true;
        }
        return override;
    }


    /**
     * Read on every navigation, so replacing it or setting it to null takes effect at the next
     * link.
     */
    public void setUrlFilter(Function<String, Boolean> urlFilter) {
        this.urlFilter = urlFilter;
    }

    public void setErrorListener(Consumer<Pair<WebResourceRequest, WebResourceError>> errorListener) {
        this.errorListener = errorListener;
    }
}
