/*
 * Adapts WebViewMonitor.isWebViewMasked to an untyped one-argument function whose Number argument
 * is narrowed with toInt().
 */
package app.webview

import kotlin.jvm.internal.FunctionReferenceImpl

class IsMaskedReference(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        WebViewMonitor::class.java,
        "isWebViewMasked",
        "isWebViewMasked(I)Z",
        0
    ), (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        return (receiver as WebViewMonitor).isWebViewMasked(((p as Number).toInt()))
    }
}
