/*
 * Keeps one user's session and revenue statistics and turns them into maps and JSON. A session
 * starts with resumeOrStartSession and goes to background with pauseSession. A later resume either
 * continues that session or closes it and opens a new one, depending on the timeout. endSession
 * closes the current session directly. Every public method that reads or changes state is
 * synchronized on the instance, so a mutation and the snapshot taken after it see consistent
 * fields. Gson writes every annotated field, private ones included, under its SerializedName key,
 * and fromJson rebuilds the object from that JSON.
 */
package com.galdelia.android.userprofile

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The fields with private setters change only through the session and revenue methods below, and
 * each of those methods holds the instance lock.
 */
class UserProfileData {

    @SerializedName("session_count")
    @Volatile
    var sessionCount: Int = 0
        private set

    @SerializedName("total_session_time")
    @Volatile
    var totalSessionTime: Long = 0
        private set

    @SerializedName("last_session_length")
    @Volatile
    var lastSessionLength: Long = 0
        private set

    /**
     * This is null while no session is open; it is the only flag for an open session that the
     * duration and snapshot methods check.
     */
    @SerializedName("current_session_start_time")
    @Volatile
    private var currentSessionStartTime: Long? = null

    /**
     * This is set on background and cleared on resume, end or a new start, so non-null means the
     * open session is currently in background.
     */
    @SerializedName("last_background_time")
    @Volatile
    private var lastBackgroundTime: Long? = null

    /**
     * This sums the background gaps that a resume continued through; each gap is subtracted from
     * the session's duration.
     */
    @SerializedName("current_session_paused_time")
    @Volatile
    private var currentSessionPausedTime: Long = 0

    @SerializedName("iap_transaction_count")
    @Volatile
    var iapTransactionCount: Int = 0
        private set

    @SerializedName("iap_revenue_by_currency")
    private val _iapRevenueByCurrency: MutableMap<String, Double> = mutableMapOf()

    @SerializedName("total_ilrd_revenue_usd")
    @Volatile
    var totalILRDRevenueUSD: Double = 0.0
        private set

    @SerializedName("ilrd_revenue_by_network")
    private val _ilrdRevenueByNetwork: MutableMap<String, Double> = mutableMapOf()

    @SerializedName("purchased_product_ids")
    private val _purchasedProductIDs: MutableSet<String> = mutableSetOf()

    @SerializedName("first_session_date")
    @Volatile
    var firstSessionDate: Long? = null
        private set

    @SerializedName("last_session_date")
    @Volatile
    var lastSessionDate: Long? = null
        private set

    @Synchronized
    fun getCurrentSessionDuration(): Long {
        // With start 1000, background at 9000 and 2000 paused, the result is 8000 - 2000 = 6000;
        // while in background the clock stops at the background time.
        val start = currentSessionStartTime ?: return 0
        val now = System.currentTimeMillis()
        val end = lastBackgroundTime ?: now
        val rawDuration = end - start
        return maxOf(0, rawDuration - currentSessionPausedTime)
    }

    @Synchronized
    fun getTotalSessionTimeIncludingCurrent(): Long {
        return totalSessionTime + getCurrentSessionDuration()
    }

    @Synchronized
    fun getAverageSessionLength(): Long {
        // sessionCount is incremented at session start, so the open session is in the divisor:
        // 600000 completed plus 60000 current over 3 sessions gives 220000.
        return if (sessionCount == 0) 0
        else getTotalSessionTimeIncludingCurrent() / sessionCount
    }

    @get:Synchronized
    val iapRevenueByCurrency: Map<String, Double>
        get() = _iapRevenueByCurrency.toMap()

    @get:Synchronized
    val ilrdRevenueByNetwork: Map<String, Double>
        get() = _ilrdRevenueByNetwork.toMap()

    /**
     * This returns a sorted copy, so the result order does not depend on the set's insertion
     * order.
     */
    @get:Synchronized
    val purchasedProductIDs: List<String>
        get() = _purchasedProductIDs.sorted()

    // A return from background within the timeout continues the paused session.
    @Synchronized
    fun resumeOrStartSession(timeoutMs: Long) {
        val now = System.currentTimeMillis()

        // With a 60000 timeout, 30000 in background adds 30000 to the paused time and keeps the
        // session. 90000 in background closes the old session at its background time and falls
        // through to a new start.
        lastBackgroundTime?.let { bgTime ->
            val timeInBackground = now - bgTime
            if (timeInBackground < timeoutMs) {
                currentSessionPausedTime += timeInBackground
                lastBackgroundTime = null
                return
            }
            endBackgroundedSession()
        }

        currentSessionStartTime = now
        sessionCount++
        lastBackgroundTime = null
        currentSessionPausedTime = 0

        // This is set once, by the first session ever started, and is never reset except by
        // replacing the object.
        if (firstSessionDate == null) {
            firstSessionDate = now
        }
    }

    @Synchronized
    fun pauseSession() {
        // Calling this again before a resume overwrites the time, so the later background time
        // wins.
        lastBackgroundTime = System.currentTimeMillis()
    }

    @Synchronized
    fun endSession(): Unit? {
        // This returns null and changes nothing when no session is open. Here, unlike a
        // backgrounded close, the last session date is the moment of the call.
        return currentSessionStartTime?.let {
            val sessionDuration = getCurrentSessionDuration()
            totalSessionTime += sessionDuration
            lastSessionLength = sessionDuration
            lastSessionDate = System.currentTimeMillis()
            currentSessionStartTime = null
            lastBackgroundTime = null
            currentSessionPausedTime = 0
        }
    }

    @Synchronized
    private fun endBackgroundedSession() {
        currentSessionStartTime?.let { start ->
            lastBackgroundTime?.let { bgTime ->
                val sessionDuration = maxOf(0, bgTime - start - currentSessionPausedTime)
                totalSessionTime += sessionDuration
                lastSessionLength = sessionDuration
                lastSessionDate = bgTime
                currentSessionStartTime = null
                lastBackgroundTime = null
                currentSessionPausedTime = 0
            }
        }
    }

    @Synchronized
    fun recordIAPTransaction(productId: String?, currencyCode: String?, revenue: Double): Boolean? {
        // The count rises on every call, even when no currency or product is given.
        iapTransactionCount++

        if (!currencyCode.isNullOrEmpty()) {
            // Locale.US keeps casing independent of the device locale, so "usd" and "USD" add into
            // one bucket.
            val code = currencyCode.uppercase(Locale.US)
            _iapRevenueByCurrency[code] = (_iapRevenueByCurrency[code] ?: 0.0) + revenue
        }

        // The result is true for a new product ID, false for one already recorded, and null when
        // no ID is given.
        return if (!productId.isNullOrEmpty()) _purchasedProductIDs.add(productId) else null
    }

    @Synchronized
    fun recordILRDRevenue(network: String?, revenueUSD: Double): Unit? {
        // The USD total always grows; the per-network map grows only when the name is non-empty.
        totalILRDRevenueUSD += revenueUSD
        return network?.takeIf { it.isNotEmpty() }?.let { net ->
            _ilrdRevenueByNetwork[net] = (_ilrdRevenueByNetwork[net] ?: 0.0) + revenueUSD
        }
    }

    @Synchronized
    fun toDictionary(): Map<String, Any> {
        val dict = mutableMapOf<String, Any>()

        dict["session_count"] = sessionCount
        // Unlike the scalar map, this total counts only completed sessions.
        dict["total_session_time"] = totalSessionTime
        dict["average_session_length"] = getAverageSessionLength()
        dict["last_session_length"] = lastSessionLength
        dict["iap_transaction_count"] = iapTransactionCount
        dict["total_ilrd_revenue_usd"] = totalILRDRevenueUSD

        firstSessionDate?.let { dict["first_session_date"] = formatISO8601(it) }
        lastSessionDate?.let { dict["last_session_date"] = formatISO8601(it) }

        if (currentSessionStartTime != null) {
            dict["current_session_length"] = getCurrentSessionDuration()
        }

        // Empty maps and sets are left out, not written as empty values.
        if (_iapRevenueByCurrency.isNotEmpty()) {
            dict["iap_revenue_by_currency"] = _iapRevenueByCurrency.toMap()
        }

        if (_ilrdRevenueByNetwork.isNotEmpty()) {
            dict["ilrd_revenue_by_network"] = _ilrdRevenueByNetwork.toMap()
        }

        if (_purchasedProductIDs.isNotEmpty()) {
            dict["purchased_product_ids"] = _purchasedProductIDs.sorted()
        }

        return dict
    }

    @Synchronized
    fun toScalarMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["session_count"] = sessionCount.toString()
        // This total includes the open session, so it can differ from the dictionary's
        // total_session_time.
        map["total_session_time"] = getTotalSessionTimeIncludingCurrent().toString()
        map["average_session_length"] = getAverageSessionLength().toString()
        map["last_session_length"] = lastSessionLength.toString()
        map["iap_transaction_count"] = iapTransactionCount.toString()
        map["total_ilrd_revenue_usd"] = totalILRDRevenueUSD.toString()

        firstSessionDate?.let { map["first_session_date"] = formatISO8601(it) }
        lastSessionDate?.let { map["last_session_date"] = formatISO8601(it) }

        if (currentSessionStartTime != null) {
            map["current_session_length"] = getCurrentSessionDuration().toString()
        }

        return map
    }

    private fun formatISO8601(timestamp: Long): String {
        // A new formatter is built on each call, with its time zone forced to UTC to match the
        // literal Z suffix.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date(timestamp))
    }

    @Synchronized
    fun toJson(): String {
        return Gson().toJson(this)
    }

    companion object {

        @JvmStatic
        fun fromJson(json: String?): UserProfileData {
            if (json.isNullOrEmpty()) return UserProfileData()
            return try {
                // A JSON null makes Gson return null, so the !! throws, and that lands in the same
                // catch as malformed input, which yields a fresh profile.
                Gson().fromJson(json, UserProfileData::class.java)!!
            } catch (e: Exception) {
                UserProfileData()
            }
        }
    }
}
