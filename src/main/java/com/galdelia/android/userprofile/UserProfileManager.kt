/*
 * Keeps a single profile per process and drives its sessions from activity lifecycle callbacks. It
 * counts started activities: the first start resumes or starts a session, and the last stop pauses
 * it. Every mutation is queued on one single-thread executor and then saved as JSON through the
 * datasource, so changes are applied and persisted in the order they were submitted. Reads run on
 * the caller's thread against the current profile object.
 */
package com.galdelia.android.userprofile

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.galdelia.android.config.GaldeliaConsts
import com.galdelia.android.store.GaldeliaDatasource
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class UserProfileManager private constructor(
    context: Context,
    private val datasource: GaldeliaDatasource
) : Application.ActivityLifecycleCallbacks {

    /**
     * If the application context is not an Application, this holds null and no callbacks are ever
     * registered.
     */
    private val applicationReference = WeakReference(context.applicationContext as? Application)
    /**
     * This loads on the constructing thread; missing or unparsable stored JSON gives an empty
     * profile.
     */
    private var profileData: UserProfileData = loadFromStorage()
    private val executorService = Executors.newSingleThreadExecutor()
    private val activeActivityCount = AtomicInteger(0)

    init {
        setupLifecycleCallbacks()
        // This starts a session when the manager is created, separately from the first counted
        // activity start.
        executorService.execute {
            profileData.resumeOrStartSession(sessionTimeoutMs)
            saveToStorage()
        }
    }

    private fun setupLifecycleCallbacks() {
        try {
            // Failures are swallowed, which leaves the manager without lifecycle-driven session
            // tracking.
            applicationReference.get()?.registerActivityLifecycleCallbacks(this)
        } catch (e: Exception) {
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        // Only the 0 to 1 transition starts or resumes, so moving between activities does not
        // touch the session.
        if (activeActivityCount.incrementAndGet() == 1) {
            executorService.execute {
                profileData.resumeOrStartSession(sessionTimeoutMs)
                saveToStorage()
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // The last visible activity stopping is treated as the app going to background. So is a
        // stop with no counted start (the manager was created after that activity had started),
        // and the count goes back to zero for the next start.
        if (activeActivityCount.decrementAndGet() <= 0) {
            activeActivityCount.set(0)
            executorService.execute {
                profileData.pauseSession()
                saveToStorage()
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    fun destroy() {
        try {
            applicationReference.get()?.unregisterActivityLifecycleCallbacks(this)
        } catch (e: Exception) {
        }
        // Tasks already queued still run before the executor stops.
        executorService.shutdown()
    }

    fun endSession() {
        executorService.execute {
            profileData.endSession()
            saveToStorage()
        }
    }

    private fun loadFromStorage(): UserProfileData {
        val json = datasource.userProfileData
        return UserProfileData.fromJson(json)
    }

    private fun saveToStorage() {
        datasource.setUserProfileData(profileData.toJson())
    }

    /**
     * This returns the live object, whose own synchronized methods guard concurrent reads; updates
     * still queued on the executor may not be visible yet.
     */
    fun getProfileData(): UserProfileData = profileData

    /**
     * This snapshot is taken on the calling thread and may run before earlier queued records have
     * been applied.
     */
    fun getProfileDictionary(): Map<String, Any> = profileData.toDictionary()

    fun getScalarProfileMap(): Map<String, String> = profileData.toScalarMap()

    fun resetProfile() {
        executorService.execute {
            // The new profile replaces the old one on the executor thread, so tasks queued earlier
            // still apply to the old object.
            profileData = UserProfileData()
            profileData.resumeOrStartSession(sessionTimeoutMs)
            saveToStorage()
        }
    }

    fun recordIAPTransaction(productId: String?, currencyCode: String?, revenue: Double) {
        executorService.execute {
            profileData.recordIAPTransaction(productId, currencyCode, revenue)
            saveToStorage()
        }
    }

    fun recordILRDRevenue(network: String?, revenueUSD: Double) {
        executorService.execute {
            profileData.recordILRDRevenue(network, revenueUSD)
            saveToStorage()
        }
    }

    companion object {
        @Volatile
        private var instance: UserProfileManager? = null

        /** Session timeout in milliseconds. */
        @JvmStatic
        var sessionTimeoutMs: Long = GaldeliaConsts.SESSION_TIMEOUT_MS

        @JvmStatic
        fun getInstance(context: Context, datasource: GaldeliaDatasource): UserProfileManager {
            // This is double-checked locking on a volatile field; the context and datasource of
            // calls after the first are ignored.
            return instance ?: synchronized(this) {
                instance ?: UserProfileManager(context, datasource).also {
                    instance = it
                }
            }
        }

        @JvmStatic
        internal fun clearInstance() {
            // This unregisters and shuts down the current manager so that the next getInstance
            // builds a new one.
            instance?.destroy()
            instance = null
        }
    }
}
