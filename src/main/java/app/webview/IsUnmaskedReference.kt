/*
 * Adapts WebViewMonitor.isWebViewUnmasked to an untyped one-argument function; the argument must
 * be a Number and is narrowed with toInt().
 */
package app.webview

import kotlin.jvm.internal.FunctionReferenceImpl

class IsUnmaskedReference(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        WebViewMonitor::class.java,
        "isWebViewUnmasked",
        "isWebViewUnmasked(I)Z",
        0
    ), (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        return (receiver as WebViewMonitor).isWebViewUnmasked(((p as Number).toInt()))
    }
}
