/*
 * Exposes WebViewMonitor.processWebViewMutationEvent as an untyped one-argument function, but does
 * the work itself instead of calling that method. A mutation event is handed to each of the
 * monitor's webViewCallbacks only when the event was tagged with the activity the monitor
 * currently tracks.
 */
package app.webview

import app.utils.Logger2

import com.microsoft.clarity.models.observers.WebViewMutationEvent

import kotlin.jvm.internal.FunctionReferenceImpl

class WebViewMutationReference(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        WebViewMonitor::class.java,
        "processWebViewMutationEvent",
        "processWebViewMutationEvent(Lcom/microsoft/clarity/models/observers/WebViewMutationEvent;)V",
        0
    ), (Any?) -> Any? {
    override fun invoke(
        p: Any?
    ): Any {
        val event = p as WebViewMutationEvent
        val monitor = receiver as WebViewMonitor
        val webViewActivityHashCode = event.webViewActivityHashCode
        val currentActivityHashCode = monitor.currentActivityHashCode
        // Only events of the current activity are passed on.
        if (currentActivityHashCode == null || webViewActivityHashCode != currentActivityHashCode) {
            Logger2.warning("Dropping web view mutation event from an old activity.")
        } else {
            for (callback in monitor.webViewCallbacks) {
                callback.onMutationEvent(event)
            }
        }
        return Unit
    }
}
