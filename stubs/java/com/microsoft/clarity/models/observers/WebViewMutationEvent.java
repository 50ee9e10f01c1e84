// Stand-in for Microsoft Clarity's com.microsoft.clarity.models.observers.WebViewMutationEvent (SDK not served on Maven
// Central).
package com.microsoft.clarity.models.observers;

public class WebViewMutationEvent {

    private final int webViewActivityHashCode;

    public WebViewMutationEvent(int webViewActivityHashCode) {
        this.webViewActivityHashCode = webViewActivityHashCode;
    }

    public int getWebViewActivityHashCode() {
        return webViewActivityHashCode;
    }
}
