package app.webview.callbacks

import com.microsoft.clarity.models.display.ErrorDisplayFrame

interface ErrorFrameListener {

    fun onErrorFrame(frame: ErrorDisplayFrame)
}
