package app.webview.callbacks

import android.app.Activity

import com.microsoft.clarity.models.telemetry.ErrorType

interface ActivityLifecycleListener {

    fun onActivityStarted(activity: Activity)

    fun onActivityResumed(activity: Activity)

    fun onActivityPaused(activity: Activity)

    fun onActivityStopped(activity: Activity)

    fun onActivityDestroyed(activity: Activity)

    fun onError(exception: Exception, errorType: ErrorType)
}
