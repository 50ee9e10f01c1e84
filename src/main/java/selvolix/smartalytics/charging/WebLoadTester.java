/*
 * Loads a list of URLs one after another in a web view placed inside an overlay, timing each page
 * and collecting error codes. start resets the timer and queues the URLs. loadNext takes the head
 * of the queue and shows progress in the title. When a page finishes, the web view calls
 * onPageFinished, which adds that load's time to totalTime and schedules the next load one second
 * later. When the queue is empty, the completion callback runs once and is cleared.
 */
package selvolix.smartalytics.charging;

import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;

import selvolix.smartalytics.core.ObjectUtils;
import selvolix.smartalytics.core.ThreadHelper;
import selvolix.smartalytics.core.convert.time.TimeUtils;
import selvolix.smartalytics.core.logging.Logger2;
import selvolix.smartalytics.cards2.Overlay;
import selvolix.smartalytics.ui.builder.LayoutParamsFactory;
import selvolix.smartalytics.app2.web.ErrorEvent;
import selvolix.smartalytics.ui.view.SmartWebView;

import java.util.List;
import java.util.Vector;

public class WebLoadTester extends Overlay{

    private SmartWebView webView;
    private List<String> pendingUrls;

    public long lastTime, totalTime;
    public List<Integer> errorCodes;

    protected Runnable onFinished;
    protected int loadedCount, totalCount;
    public WebLoadTester()
    {
        super();
        webView = new SmartWebView(view.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setErrorEventListener(this::onError);
        // Page completion reaches this class only through this callback. That callback is what
        // advances the queue.
        webView.pendingAction = () -> onPageFinished(webView);
        webView.zoomBy(0.5f);

        contentContainer.addView(webView, LayoutParamsFactory.layoutParams(
                new int[]{ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT}));

        errorCodes = new Vector<>();

        titleText.setTextSize(16);
    }


    public void start(String...urls)
    {
        // The URLs are copied into a new list, so the caller's array is not consumed. loadedCount
        // is not reset here.
        totalTime = 0;
        lastTime = SystemClock.elapsedRealtime();
        pendingUrls = ObjectUtils.newVector(urls);
        totalCount = pendingUrls.size();

        loadNext();
    }

    public void loadNext()
    {
        String url = "";

        // The callback is cleared after running, so it fires at most once per setOnComplete call.
        if(pendingUrls == null || pendingUrls.isEmpty()) {
            if(onFinished != null) {
                onFinished.run();
                onFinished = null;
            }

        } else try {
            url = pendingUrls.remove(0);
            // Restarting the clock here means the one-second pause between pages is not counted in
            // totalTime.
            lastTime = SystemClock.elapsedRealtime();
            titleText.setText("Test " + ++loadedCount + " / " + totalCount + " Loading :\n" + url);
            webView.loadUrl(url);

        } catch (Throwable t) {
            // A load that throws is only logged.
            Logger2.logObjects(">wvovh webview tried loading ", url, " but threw ", t);
        }
    }

    protected void onPageFinished(WebView webView)
    {
        // The time from loadNext's loadUrl call until this callback, added to the running total.
        long elapsed = TimeUtils.elapsedSince(lastTime);
        totalTime += elapsed;
        lastTime = SystemClock.elapsedRealtime();
        webView.getUrl();
        ThreadHelper.postDelayed(()-> loadNext(), 1000);
    }

    protected void onError(ErrorEvent event)
    {
        // Only the codes are kept, with no link to the URL that produced them.
        errorCodes.add(event.errorCode);
    }

    public void setOnComplete(Runnable onFinished) {
        this.onFinished = onFinished;
    }
}
