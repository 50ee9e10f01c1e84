/*
 * Adapts WebViewMonitor.processError to an untyped two-argument function.
 */
package app.webview

import com.microsoft.clarity.models.telemetry.ErrorType

import kotlin.jvm.internal.FunctionReferenceImpl

class ProcessErrorReference(receiver: Any?) :
    FunctionReferenceImpl(
        2,
        receiver,
        WebViewMonitor::class.java,
        "processError",
        "processError(Ljava/lang/Exception;Lcom/microsoft/clarity/models/telemetry/ErrorType;)V",
        0
    ), (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?, p2: Any?
    ): Any {
        // The casts throw ClassCastException unless the first argument is an Exception and the
        // second an ErrorType.
        return (receiver as WebViewMonitor).processError(
            p1 as Exception,
            p2 as ErrorType
        )
    }
}
