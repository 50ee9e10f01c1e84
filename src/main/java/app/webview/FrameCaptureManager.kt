package app.webview

import android.app.Activity
import android.graphics.Picture
import android.os.Handler
import android.os.Looper

import app.utils.Logger2
import app.webview.callbacks.ErrorFrameListener

import com.microsoft.clarity.models.telemetry.ErrorType

/**
 * Captures the frames of an activity on the main thread's handler.
 *
 * @property captureTag label of the capture in the system trace.
 */
internal class FrameCaptureManager(val captureTag: String) {

    val handler = Handler(Looper.getMainLooper())

    val errorListeners = ArrayList<ErrorFrameListener>()

    /**
     * Records the activity's window as it would be drawn now.
     */
    fun captureFrame(activity: Activity): Picture {
        val view = activity.window.decorView
        val picture = Picture()
        try {
            view.draw(picture.beginRecording(view.width, view.height))
        } finally {
            picture.endRecording()
        }
        return picture
    }

    fun reportError(exception: Exception, errorType: ErrorType) {
        Logger2.warning("$errorType: ${exception.message}")
    }
}
