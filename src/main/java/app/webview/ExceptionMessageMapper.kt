package app.webview

import kotlin.jvm.internal.Lambda

/**
 * An exception message mapper for type [Exception].
 *
 * Returning the [Exception.message] corresponding to the provided exception.
 */
class ExceptionMessageMapper : Lambda<String>(1), (Exception) -> String {
    companion object {
        /**
         * One shared instance, since the mapper holds no state.
         */
        val instance = ExceptionMessageMapper()
    }

    /**
     * A null message becomes the string "null", so the result is never null.
     */
    override fun invoke(f: Exception): String = f.message.toString()
}
