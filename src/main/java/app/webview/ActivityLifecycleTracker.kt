/*
 * Receives the platform's activity lifecycle callbacks for the whole application and forwards them
 * to the listeners added through addCallback. The constructor registers the tracker with the
 * Application, so events flow as soon as the object exists. Start, resume, pause, stop and destroy
 * are forwarded to listeners. Each forwarding loop runs inside SafeRunner.safe, and an exception
 * raised there is sent to every listener's onError tagged ActivityLifecycle. Creation is only
 * logged, and saving instance state does nothing.
 */
package app.webview

import android.app.Activity
import android.app.Application
import android.os.Bundle

import app.utils.Logger2
import app.utils.SafeRunner
import app.webview.callbacks.ActivityLifecycleListener

import com.microsoft.clarity.models.telemetry.ErrorType

/**
 * Activity Life cycle tracker handles the in-built Android activity callbacks.
 */
internal class ActivityLifecycleTracker(application: Application) :
    CallbackRegistry<ActivityLifecycleListener>, Application.ActivityLifecycleCallbacks {
    /**
     * A list of subscribed callbacks of this registry.
     */
    private val callbacks = ArrayList<ActivityLifecycleListener>()

    init {
        // Because registration happens here, events that arrive before any addCallback call are
        // only logged and reach no listener.
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun addCallback(callback: ActivityLifecycleListener) {
        Logger2.debug("Register callback.")
        callbacks += callback
    }

    /**
     * Reporting error on all callbacks
     */
    private fun Exception.reportError(errorType: ErrorType = ErrorType.ActivityLifecycle) {
        // The listener whose handler threw also receives the error, since the loop covers every
        // listener.
        for (callback in callbacks) {
            callback.onError(this, errorType)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        //Activity is created.
        Logger2.debug("$activity is created.")
    }

    override fun onActivityStarted(activity: Activity) {
        //Activity is started.
        Logger2.debug("$activity is started.")
        SafeRunner.safe({
            // If one listener throws, the loop stops, so listeners later in the list miss this
            // event and then get only the error.
            for (callback in callbacks) {
                callback.onActivityStarted(activity)
            }
        }, onError = { it.reportError() })
    }

    override fun onActivityResumed(activity: Activity) {
        //Activity is resumed.
        Logger2.debug("$activity is resumed.")
        SafeRunner.safe({
            for (callback in callbacks) {
                callback.onActivityResumed(activity)
            }
        }, onError = {
            it.reportError(ErrorType.ActivityLifecycle)
        })
    }

    override fun onActivityPaused(activity: Activity) {
        //Activity is paused.
        Logger2.debug("$activity is paused.")
        SafeRunner.safe({
            for (callback in callbacks) {
                callback.onActivityPaused(activity)
            }
        }, onError = {
            it.reportError()
        })
    }

    override fun onActivityStopped(activity: Activity) {
        //Activity is stopped.
        Logger2.debug("$activity is stopped.")
        SafeRunner.safe({
            for (callback in callbacks) {
                callback.onActivityStopped(activity)
            }
        }, onError = {
            it.reportError()
        })
    }

    /**
     * Left empty, so nothing is written into outState.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        //Activity is destroyed.
        Logger2.debug("$activity is destroyed.")
        // This uses the same dispatch as the other events; its error handler calls onError on each
        // listener directly, which matches reportError with its default type.
        SafeRunner.safe({
            for (callback in callbacks) {
                callback.onActivityDestroyed(activity)
            }
        }, onError = { e ->
            callbacks.forEach { it.onError(e, ErrorType.ActivityLifecycle) }
        })
    }
}
