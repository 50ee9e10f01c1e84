package app.webview

/**
 * A registry that passes its events on to the callbacks added to it.
 */
interface CallbackRegistry<T> {

    fun addCallback(callback: T)
}
