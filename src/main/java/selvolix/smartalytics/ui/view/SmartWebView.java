/*
 * Installs a SmartWebViewClient bound to this view from every constructor. It also keeps listener
 * slots for page-finished, size-change and error events, exposed through getters and setters. Only
 * the size listener is called here, from onSizeChanged; the other two are only stored and
 * returned.
 */
package selvolix.smartalytics.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import selvolix.smartalytics.app2.web.ErrorEvent;
import selvolix.smartalytics.app2.web.SmartWebViewClient;
import selvolix.smartalytics.core.function.Consumer;

/**
 * A WebView preconfigured with a SmartWebViewClient.
 */
public class SmartWebView extends WebView {

    /**
     * Created in initWebView with loading override turned on; the same instance is set as the
     * view's WebViewClient.
     */
    protected SmartWebViewClient webClient;
    protected Consumer<WebView> pageFinishedListener;
    protected Consumer<Rect> sizeChangedListener;
    protected Consumer<ErrorEvent> errorEventListener;
    public Runnable pendingAction;


    public SmartWebView(Context context) {
        super(context);
        initWebView();
    }


    public SmartWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }


    public SmartWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    public SmartWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initWebView();
    }

    public SmartWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWebView();
    }

    /**
     * Public, so calling it again replaces the client with a new one.
     */
    public void initWebView() {
        webClient = new SmartWebViewClient(this);
        webClient.setOverrideLoading(true);
        setWebViewClient(webClient);
    }

    public Consumer<ErrorEvent> getErrorEventListener() {
        return errorEventListener;
    }

    public Consumer<WebView> getPageFinishedListener() {
        return pageFinishedListener;
    }

    public Consumer<Rect> getSizeChangedListener() {
        return sizeChangedListener;
    }

    public SmartWebViewClient getWebClient() {
        return webClient;
    }

    /**
     * WebView.setWebContentsDebuggingEnabled is static and applies to every WebView in the app
     * process, not just this one. Below KitKat the call does nothing.
     */
    public void setDebuggingEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(enabled);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // The Rect only carries four sizes and is not a geometric rectangle. left is the new
        // width, top the new height, right the old width and bottom the old height, so a resize
        // from 0 x 0 to 1080 x 600 gives Rect(1080, 600, 0, 0).
        if (sizeChangedListener != null)
            sizeChangedListener.accept(new Rect(w, h, ow, oh));
    }

    public void setErrorEventListener(Consumer<ErrorEvent> errorEventListener) {
        this.errorEventListener = errorEventListener;
    }

    public void setPageFinishedListener(Consumer<WebView> pageFinishedListener) {
        this.pageFinishedListener = pageFinishedListener;
    }

    public void setSizeChangedListener(Consumer<Rect> sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }
}
