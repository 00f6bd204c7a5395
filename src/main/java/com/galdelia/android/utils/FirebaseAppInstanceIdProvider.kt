/*
 * Turns the client's callback-based ID request into a blocking call that waits at most two
 * seconds. The first non-empty ID is cached in a companion field shared by all instances. Later
 * calls return the cached ID without asking again. A null context, a request that never started, a
 * timeout, an empty result or any throwable all give null, and none of these is cached.
 */
package com.galdelia.android.utils

import android.content.Context
import android.util.Log
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal class FirebaseAppInstanceIdProvider(
    private val client: ReflectionFirebaseAppInstanceIdClient = ReflectionFirebaseAppInstanceIdClient()
) {

    fun fetchInstanceId(context: Context?): String? {
        if (context == null) return null
        cachedInstanceId?.let { return it }

        return try {
            // The latch and one-slot array carry the value out of the callback, which may run on
            // another thread.
            val latch = CountDownLatch(1)
            val container = arrayOfNulls<String>(1)
            val started = client.requestAppInstanceId(context) { value ->
                container[0] = value
                latch.countDown()
            }

            if (!started) {
                return null
            }

            // After a timeout, a late callback still fills the array, but that value is dropped
            // and never cached.
            if (!latch.await(2, TimeUnit.SECONDS)) {
                Log.d(TAG, "FirebaseAppInstanceIdProvider: timed out waiting for app instance ID")
                return null
            }

            val instanceId = container[0]
            if (instanceId.isNullOrEmpty()) {
                null
            } else {
                cachedInstanceId = instanceId
                instanceId
            }
        } catch (t: Throwable) {
            Log.d(
                TAG,
                "FirebaseAppInstanceIdProvider: error fetching app instance ID: ${t.javaClass.simpleName}"
            )
            null
        }
    }

    private companion object {
        const val TAG = "GaldeliaSDK"

        @Volatile
        private var cachedInstanceId: String? = null
    }
}
