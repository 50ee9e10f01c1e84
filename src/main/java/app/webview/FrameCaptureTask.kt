package app.webview

import android.app.Activity

import app.CaptureSettings
import app.utils.SafeRunner
import app.utils.Tracer

import com.microsoft.clarity.models.display.ErrorDisplayFrame
import com.microsoft.clarity.models.telemetry.ErrorType

/**
 * Task scheduled to capture the frame at constant interval.
 *
 * @property manager instance of the capture manager.
 * @property activity activity of the captured frame.
 * @property activityName name of the activity.
 * @property activityId id of the activity.
 */
internal class FrameCaptureTask(
    private val manager: FrameCaptureManager,
    private val activity: Activity,
    private val activityName: String,
    private val activityId: Int
) : Runnable {
    /**
     * run reposts itself at the end, so captures repeat every CaptureSettings.delayMillis until
     * this runnable is removed from manager.handler.
     */
    override fun run() {
        // A failed capture is reported, then every error listener gets an error frame stamped with
        // wall-clock time and this activity's name and id. The repost below still runs, so one
        // failure does not stop the loop.
        SafeRunner.safe({
            Tracer.trace("Clarity_CaptureFrame", manager.captureTag) {
                manager.captureFrame(activity)
            }
        }, onError = {
            manager.reportError(it, ErrorType.FramePictureCapture)
            // Setting an error ending frame for the screen
            val errorDisplayFrame =
                ErrorDisplayFrame(System.currentTimeMillis(), activityName, activityId)
            for (listener in manager.errorListeners) {
                listener.onErrorFrame(errorDisplayFrame)
            }
        })

        // Re-scheduling the same task to be run after a periodic delay to capture the frame.
        manager.handler.postDelayed(
            this, CaptureSettings.delayMillis
        )
    }
}
