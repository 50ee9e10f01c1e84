package app.utils

import android.os.Trace

object Tracer {

    /**
     * Runs [block] inside a system trace section named "[tag]:[name]" and returns its result.
     */
    fun <T> trace(name: String, tag: String, block: () -> T): T {
        Trace.beginSection("$tag:$name")
        try {
            return block()
        } finally {
            Trace.endSection()
        }
    }
}
