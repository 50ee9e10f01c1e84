package app.utils

object SafeRunner {

    /**
     * Runs [block]; an Exception it throws goes to [onError] instead of the caller. Errors propagate.
     */
    fun safe(block: () -> Unit, onError: (Exception) -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            onError(e)
        }
    }
}
