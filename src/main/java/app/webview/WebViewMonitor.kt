package app.webview

import app.webview.callbacks.WebViewCallback

import com.microsoft.clarity.models.telemetry.ErrorType

/**
 * Holds the web view callbacks, the hash code of the current activity and which web views are masked or unmasked.
 */
class WebViewMonitor {
    /**
     * Hash code of the activity now shown; null before any.
     */
    var currentActivityHashCode: Int? = null

    val webViewCallbacks = ArrayList<WebViewCallback>()

    val maskedWebViews = HashSet<Int>()

    val unmaskedWebViews = HashSet<Int>()

    fun isWebViewMasked(webViewHashCode: Int): Boolean = webViewHashCode in maskedWebViews

    fun isWebViewUnmasked(webViewHashCode: Int): Boolean = webViewHashCode in unmaskedWebViews

    /**
     * Every callback gets the error.
     */
    fun processError(exception: Exception, errorType: ErrorType) {
        for (callback in webViewCallbacks) {
            callback.onError(exception, errorType)
        }
    }
}
