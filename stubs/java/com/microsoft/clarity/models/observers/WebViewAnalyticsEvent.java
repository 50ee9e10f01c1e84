// Stand-in for Microsoft Clarity's com.microsoft.clarity.models.observers.WebViewAnalyticsEvent (SDK not served on Maven
// Central).
package com.microsoft.clarity.models.observers;

public class WebViewAnalyticsEvent {

    private final int webViewActivityHashCode;

    public WebViewAnalyticsEvent(int webViewActivityHashCode) {
        this.webViewActivityHashCode = webViewActivityHashCode;
    }

    public int getWebViewActivityHashCode() {
        return webViewActivityHashCode;
    }
}
