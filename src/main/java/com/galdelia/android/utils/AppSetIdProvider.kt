package com.galdelia.android.utils

import android.content.Context
import android.util.Log
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Provides AppSet ID using Google Play Services via reflection
 * This avoids requiring the app to include the AppSet library as a direct dependency
 */
class AppSetIdProvider(context: Context?) {
    private var appSetId: String? = null
    private var appSetIdScope: String? = null

    init {
        if (context != null) {
            try {
                Log.d("GaldeliaSDK", "AppSetIdProvider: Initializing...")
                // Use reflection to access the AppSet API without requiring it at compile time
                Class.forName("com.google.android.gms.appset.AppSet")
                Log.d("GaldeliaSDK", "AppSetIdProvider: AppSet class found, fetching ID...")
                // This blocks the constructing thread for up to 2 seconds while it waits for the
                // task callback.
                fetchAppSetId(context)
                Log.d("GaldeliaSDK", "AppSetIdProvider: Completed. ID=$appSetId, Scope=$appSetIdScope")
            } catch (e: ClassNotFoundException) {
                // AppSet library not available, gracefully skip
                Log.d("GaldeliaSDK", "AppSetIdProvider: AppSet library not available (ClassNotFoundException)")
            } catch (e: NoClassDefFoundError) {
                // AppSet classes not found at runtime, gracefully skip
                Log.d("GaldeliaSDK", "AppSetIdProvider: AppSet classes not found at runtime (NoClassDefFoundError)")
            } catch (e: Exception) {
                // AppSet ID not available, gracefully skip
                Log.d("GaldeliaSDK", "AppSet ID not available: ${e.message}")
            }
        } else {
            Log.d("GaldeliaSDK", "AppSetIdProvider: Context is null, skipping initialization")
        }
    }

    private fun fetchAppSetId(context: Context) {
        try {
            // Get AppSet client using reflection
            val appSetClass = Class.forName("com.google.android.gms.appset.AppSet")
            val getClientMethod = appSetClass.getMethod("getClient", Context::class.java)
            // getClient is static, so it is invoked with a null receiver. A null client ends the
            // fetch and leaves both fields null.
            val client = getClientMethod.invoke(null, context) ?: return

            // Call getAppSetIdInfo using reflection
            val getAppSetIdInfoMethod = client.javaClass.getMethod("getAppSetIdInfo")
            val task = getAppSetIdInfoMethod.invoke(client) ?: return

            // Set up a latch to wait for the async result
            val latch = CountDownLatch(1)
            // This one-slot holder is written on the callback thread and read after await;
            // countDown before await returning makes the write visible.
            val result = arrayOfNulls<Any>(1)

            // Get the OnSuccessListener interface
            val successListenerClass = Class.forName("com.google.android.gms.tasks.OnSuccessListener")

            // Create a dynamic proxy for the success listener
            val successListener = Proxy.newProxyInstance(
                javaClass.classLoader,
                arrayOf(successListenerClass)
            ) { proxy, method, args ->
                if (method.name == "onSuccess") {
                    // A success call with no arguments also leaves result null.
                    result[0] = args?.get(0) // AppSetIdInfo
                    latch.countDown()
                }
                null
            }

            // Get the OnFailureListener interface
            val failureListenerClass = Class.forName("com.google.android.gms.tasks.OnFailureListener")

            // Create a dynamic proxy for the failure listener
            val failureListener = Proxy.newProxyInstance(
                javaClass.classLoader,
                arrayOf(failureListenerClass)
            ) { proxy, method, args ->
                if (method.name == "onFailure") {
                    Log.d("GaldeliaSDK", "AppSet ID fetch failed: ${args?.get(0)}")
                    // A failure releases the latch without setting result, so await returns true
                    // and the null-result branch below runs.
                    latch.countDown()
                }
                null
            }

            // Add listeners to the task
            val addOnSuccessListenerMethod = task.javaClass.getMethod(
                "addOnSuccessListener",
                successListenerClass
            )
            val taskWithSuccess = addOnSuccessListenerMethod.invoke(task, successListener)

            // addOnSuccessListener returns the task, so the failure listener is attached to that
            // returned task. A null return throws here and is caught below.
            val addOnFailureListenerMethod = taskWithSuccess!!.javaClass.getMethod(
                "addOnFailureListener",
                failureListenerClass
            )
            addOnFailureListenerMethod.invoke(taskWithSuccess, failureListener)

            // Wait for the result (with timeout)
            val completed = latch.await(2, TimeUnit.SECONDS)
            if (completed) {
                if (result[0] != null) {
                    Log.d("GaldeliaSDK", "AppSetIdProvider: Callback completed successfully")
                    parseAppSetIdInfo(result[0]!!)
                } else {
                    Log.d("GaldeliaSDK", "AppSetIdProvider: Callback completed but result is null")
                }
            } else {
                Log.d("GaldeliaSDK", "AppSetIdProvider: Timeout waiting for AppSet ID callback (2 seconds)")
            }
        } catch (e: Exception) {
            Log.d("GaldeliaSDK", "Error fetching AppSet ID: ${e.javaClass.simpleName} - ${e.message}")
        }
    }

    /**
     * appSetId is assigned before the scope lookup, so if reading the scope fails, the ID stays
     * set while the scope stays null.
     */
    private fun parseAppSetIdInfo(info: Any) {
        try {
            // Use reflection to get values from AppSetIdInfo
            val infoClass = info.javaClass
            val getIdMethod = infoClass.getMethod("getId")
            val getScopeMethod = infoClass.getMethod("getScope")

            appSetId = getIdMethod.invoke(info) as String?
            val scopeValue = getScopeMethod.invoke(info) as Int

            // SCOPE_APP means app scope, everything else means developer scope
            val appSetIdInfoClass = Class.forName("com.google.android.gms.appset.AppSetIdInfo")
            val scopeAppField = appSetIdInfoClass.getField("SCOPE_APP")
            // SCOPE_APP is a static field, so it is read without an instance.
            val scopeApp = scopeAppField.getInt(null)

            // Any scope value other than the SCOPE_APP constant is reported as "developer".
            appSetIdScope = if (scopeValue == scopeApp) "app" else "developer"

            Log.d("GaldeliaSDK", "AppSet ID retrieved successfully")
        } catch (e: Exception) {
            Log.d("GaldeliaSDK", "Error parsing AppSet ID: ${e.message}")
        }
    }

    /**
     * Null when the context was null, the AppSet classes are absent, the fetch failed, or no
     * callback arrived within 2 seconds.
     */
    fun getAppSetId(): String? {
        return appSetId
    }

    fun getAppSetIdScope(): String? {
        return appSetIdScope
    }
}
