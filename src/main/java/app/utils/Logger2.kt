package app.utils

/**
 * The project's logger (selvolix.smartalytics.core.logging.Logger2) under the names the app/ helpers call.
 */
object Logger2 {

    fun debug(message: String) = selvolix.smartalytics.core.logging.Logger2.logDebug(message)

    fun warning(message: String) = selvolix.smartalytics.core.logging.Logger2.logWarn(message)
}
