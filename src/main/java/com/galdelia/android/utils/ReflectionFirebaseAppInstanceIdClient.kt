/*
 * Asks Firebase Analytics for its app instance ID through reflection, so the code fails soft when
 * the Analytics classes are missing at runtime. It gets the FirebaseAnalytics instance and calls
 * getAppInstanceId to obtain a Task. It then attaches a dynamic proxy that implements
 * OnCompleteListener. The proxy reads isSuccessful and getResult, then hands the string or null to
 * onResult. The Boolean return only says whether the listener was attached, and the ID arrives
 * later through the callback.
 */
package com.galdelia.android.utils

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import java.lang.reflect.Proxy

internal class ReflectionFirebaseAppInstanceIdClient : FirebaseAppInstanceIdClient {

    fun requestAppInstanceId(
        context: Context,
        onResult: (String?) -> Unit
    ): Boolean {
        return try {
            // When Analytics is absent, this throws. The catch below logs it and returns false.
            val analyticsClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics")
            val analytics = analyticsClass
                .getMethod("getInstance", Context::class.java)
                .invoke(null, context)
                ?: return false
            val task = analyticsClass.getMethod("getAppInstanceId").invoke(analytics)
                ?: return false

            val taskClass = Class.forName("com.google.android.gms.tasks.Task")
            val listenerClass = OnCompleteListener::class.java
            // The handler serves every method called on the proxy but acts only on onComplete, and
            // it always returns null.
            val listener = Proxy.newProxyInstance(
                ReflectionFirebaseAppInstanceIdClient::class.java.classLoader,
                arrayOf(listenerClass)
            ) { _, method, args ->
                if (method.name == "onComplete") {
                    // The completed Task is the first argument. A missing argument gives a null
                    // ID.
                    val completedTask = args?.get(0)
                    val instanceId = completedTask?.let {
                        try {
                            // A non-Boolean result counts as failure. Any reflection error here
                            // becomes null, so onResult is still called.
                            val success = taskClass.getMethod("isSuccessful").invoke(it) as? Boolean ?: false
                            if (success) {
                                taskClass.getMethod("getResult").invoke(it) as? String
                            } else {
                                null
                            }
                        } catch (_: Throwable) {
                            null
                        }
                    }
                    onResult(instanceId)
                }
                null
            }

            // The listener is looked up by its exact interface type, so this call matches the real
            // addOnCompleteListener overload.
            taskClass.getMethod("addOnCompleteListener", listenerClass)
                .invoke(task, listener)
            true
        } catch (t: Throwable) {
            Log.d(
                TAG,
                "FirebaseAppInstanceIdProvider: Firebase Analytics not available (${t.javaClass.simpleName})"
            )
            // Returning false makes the provider give up at once instead of waiting on the latch.
            false
        }
    }

    private companion object {
        const val TAG = "GaldeliaSDK"
    }
}
