/*
 * Reports deep links by watching activity lifecycle events and passing the data URI of a VIEW
 * intent to the listener. Callbacks arrive only after registerCallbacks has run, and
 * handleDeeplink can also be called directly. Both onActivityCreated and onActivityStarted check
 * the same intent, so a marker extra on that intent keeps it from being reported twice.
 */
package com.galdelia.android.deeplink

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.lang.ref.WeakReference

internal class OpenDeeplinkObserver(
    context: Context,
    private val listener: Listener
) : Application.ActivityLifecycleCallbacks {

    /**
     * This is null when the application context is not an Application, and then registerCallbacks
     * does nothing.
     */
    private val applicationRef: WeakReference<Application?> =
        WeakReference(context.applicationContext as? Application)

    fun registerCallbacks() {
        // A failed registration is swallowed, and the observer then never hears about any
        // activity.
        try {
            applicationRef.get()?.registerActivityLifecycleCallbacks(this)
        } catch (_: Exception) {
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        handleDeeplink(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        handleDeeplink(activity)
    }

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit

    /**
     * This returns without reporting when there is no intent, when the action is not VIEW, or when
     * the intent has no data string.
     */
    fun handleDeeplink(activity: Activity) {
        val intent = activity.intent ?: return

        if (intent.action != Intent.ACTION_VIEW) {
            return
        }

        val deeplink = intent.dataString ?: return

        // Mark the intent so the same deeplink is reported only once
        try {
            // If reading or writing the marker throws, the deeplink is still reported below, so
            // the same intent may be reported again.
            if (intent.getBooleanExtra("com.galdelia.android.OPEN_DEEPLINK_HANDLED", false)) {
                return
            }
            intent.putExtra("com.galdelia.android.OPEN_DEEPLINK_HANDLED", true)
        } catch (_: Exception) {}

        listener.onDeeplink(deeplink)
    }

    internal interface Listener {
        fun onDeeplink(url: String)
    }
}
