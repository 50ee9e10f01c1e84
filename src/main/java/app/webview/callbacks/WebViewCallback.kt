package app.webview.callbacks

import com.microsoft.clarity.models.observers.WebViewAnalyticsEvent
import com.microsoft.clarity.models.observers.WebViewMutationEvent
import com.microsoft.clarity.models.telemetry.ErrorType

interface WebViewCallback {

    fun onMutationEvent(event: WebViewMutationEvent)

    fun onAnalyticsEvent(event: WebViewAnalyticsEvent)

    fun onError(exception: Exception, errorType: ErrorType)
}
