/*
 * Fetches the active provider's account info from the API, works out how close the subscription is
 * to expiry, and caches the last response as JSON in private shared preferences. fetchUserInfo
 * yields a UserInfoResponse that callers can pass to checkExpirationStatus, whose ExpirationStatus
 * in turn feeds getTimeRemainingString. saveUserInfo and getCachedUserInfo round-trip the same
 * type through Gson. Expiry is measured against the server's reported current time, not the device
 * clock, and both timestamps go through one parser that reads epoch numbers or a few ISO forms in
 * UTC. Nothing is kept in memory; the preferences file is the only shared state.
 */
package com.pridavo.oneplay.utils

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.pridavo.oneplay.epg.api.ApiClient
import com.pridavo.oneplay.epg.api.models.UserInfoResponse
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object UserInfoManager {
    
    private const val TAG = "UserInfoManager"
    private const val PREFS_NAME = "user_info_prefs"
    private const val KEY_LAST_USER_INFO = "last_user_info_json"
    private const val KEY_LAST_CHECK_TIME = "last_check_time"
    
    /**
     * Long.MAX_VALUE in both counts marks a subscription with no expiry; isKnown false means the
     * dates could not be parsed, and the zero counts then carry no meaning.
     */
    data class ExpirationStatus(
        val isExpiringSoon: Boolean,
        val hoursRemaining: Long,
        val daysRemaining: Long,
        val expirationDate: String?,
        val isKnown: Boolean = true
    )
    
    /**
     * Fetch user info directly from the API using active provider
     */
    suspend fun fetchUserInfo(): Result<UserInfoResponse> {
        /**
         * Runs on the IO dispatcher and turns every failure, including exceptions thrown by the
         * network call, into Result.failure instead of throwing.
         */
        return withContext(Dispatchers.IO) {
            try {
                val activeProvider = CustomProviderManager.getActiveProvider()
                if (activeProvider == null) {
                    Log.e(TAG, "No active provider found")
                    return@withContext Result.failure(Exception("No active provider"))
                }
                
                // A null token is folded into the empty check, so both cases fail with the same
                // error.
                val token = activeProvider.authToken ?: ""
                if (token.isEmpty()) {
                    Log.e(TAG, "No auth token available")
                    return@withContext Result.failure(Exception("No auth token"))
                }
                
                val response = ApiClient.apiService.getUserInfoWithQueryAuth(token)
                
                if (response.isSuccessful && response.body() != null) {
                    Log.d(TAG, "User info fetched successfully")
                    Result.success(response.body()!!)
                } else {
                    Log.e(TAG, "Failed to fetch user info: ${response.code()}")
                    Result.failure(Exception("Failed to fetch user info: ${response.code()}"))
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error fetching user info", e)
                Result.failure(e)
            }
        }
    }
    
    /**
     * Returns null for anything it cannot read, trying epoch numbers first and then the fixed ISO
     * patterns.
     */
    private fun parseProviderDate(value: String?): Date? {
        if (value.isNullOrBlank()) return null
        val v = value.trim()
        
        // 1) Epoch seconds or ms
        if (v.all { it.isDigit() }) {
            // toLongOrNull rejects digit strings too long for a Long. A 10-digit value such as
            // 1700000000 is taken as seconds and multiplied by 1000, and 13 digits are taken as
            // milliseconds. 11, 12 or 14 and more digits return null.
            val n = v.toLongOrNull() ?: return null
            return when (v.length) {
                in 1..10 -> Date(n * 1000)     // seconds -> ms
                13 -> Date(n)            // already ms
                else -> null
            }
        }
        
        // 2) ISO formats
        val patterns = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd"
        )
        
        for (p in patterns) {
            // A fresh formatter per pattern avoids sharing SimpleDateFormat, which is not
            // thread-safe. Strict mode rejects out-of-range fields such as month 13. A bare
            // yyyy-MM-dd value becomes midnight UTC.
            val fmt = SimpleDateFormat(p, Locale.US).apply {
                isLenient = false
                timeZone = TimeZone.getTimeZone("UTC")
            }
            val pos = ParsePosition(0)
            // The ParsePosition overload returns null on failure instead of throwing.
            val d = fmt.parse(v, pos)
            // IMPORTANT: ensure the whole string was consumed (prevents prefix-parsing)
            if (d != null && pos.index == v.length) return d
        }
        
        return null
    }
    
    fun checkExpirationStatus(userInfo: UserInfoResponse, withinHours: Long = 72): ExpirationStatus {
        try {
            // Check if we have an expiration date
            if (userInfo.userInfo.expireAt.isNullOrBlank()) {
                // No expiration date means unlimited subscription
                Log.d(TAG, "No expiration date - unlimited subscription")
                return ExpirationStatus(
                    isExpiringSoon = false,
                    hoursRemaining = Long.MAX_VALUE,
                    daysRemaining = Long.MAX_VALUE,
                    expirationDate = null
                )
            }
            
            // Both values use the same parser, so a device clock that is off does not change the
            // result.
            val expirationDate = parseProviderDate(userInfo.userInfo.expireAt)
            val currentServerTime = parseProviderDate(userInfo.serverInfo.timeNow)
            
            if (expirationDate != null && currentServerTime != null) {
                val diffInMillis = expirationDate.time - currentServerTime.time
                
                // Sanity floor: if expiry is already past, treat as expired now
                val hours = if (diffInMillis < 0) {
                    // toHours truncates toward zero, so an expiry 30 minutes in the past (diff
                    // -1,800,000 ms) would give 0 and look active. minOf forces it to -1 so it
                    // counts as expired.
                    minOf(-1L, TimeUnit.MILLISECONDS.toHours(diffInMillis)) // ensure negative
                } else {
                    TimeUnit.MILLISECONDS.toHours(diffInMillis)
                }
                
                // Also truncates toward zero: 47 hours left gives 1 day.
                val days = TimeUnit.MILLISECONDS.toDays(diffInMillis)
                
                // With the default 72, 50 hours gives true, 100 hours gives false, and any
                // negative value gives false.
                val isExpiringSoon = hours in 0..withinHours // active and within window
                
                Log.d(TAG, "Expiration check - Hours remaining: $hours, Days: $days, Expiring soon: $isExpiringSoon")
                
                return ExpirationStatus(
                    isExpiringSoon = isExpiringSoon,
                    hoursRemaining = hours,
                    daysRemaining = days,
                    expirationDate = userInfo.userInfo.expireAt
                )
            } else {
                // Could not parse dates
                return ExpirationStatus(
                    isExpiringSoon = false,
                    hoursRemaining = 0,
                    daysRemaining = 0,
                    expirationDate = userInfo.userInfo.expireAt,
                    isKnown = false
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error parsing expiration date", e)
            // An unexpected error yields the same unknown status as unparseable dates.
            return ExpirationStatus(
                isExpiringSoon = false,
                hoursRemaining = 0,
                daysRemaining = 0,
                expirationDate = userInfo.userInfo.expireAt,
                isKnown = false
            )
        }
    }
    
    fun saveUserInfo(context: Context, userInfo: UserInfoResponse) {
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val gson = Gson()
            val jsonString = gson.toJson(userInfo)
            
            // apply writes asynchronously. The check time is stored beside the JSON on every save.
            prefs.edit()
                .putString(KEY_LAST_USER_INFO, jsonString)
                .putLong(KEY_LAST_CHECK_TIME, System.currentTimeMillis())
                .apply()
            
            Log.d(TAG, "User info saved to preferences")
        } catch (e: Exception) {
            Log.e(TAG, "Error saving user info", e)
        }
    }
    
    fun clearCachedUserInfo(context: Context) {
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // Removes every entry in this preferences file, including the stored check time.
            prefs.edit().clear().apply()
            Log.d(TAG, "Cached user info cleared")
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing cached user info", e)
        }
    }
    
    fun getCachedUserInfo(context: Context): UserInfoResponse? {
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // A missing key returns null quietly. Malformed JSON throws from fromJson and is
            // caught below, which also gives null.
            val jsonString = prefs.getString(KEY_LAST_USER_INFO, null) ?: return null
            
            val gson = Gson()
            return gson.fromJson(jsonString, UserInfoResponse::class.java)
        } catch (e: Exception) {
            Log.e(TAG, "Error loading cached user info", e)
            return null
        }
    }
    
    // Helper function to format expiration date for display
    fun formatExpirationDate(dateString: String?): String {
        if (dateString.isNullOrBlank()) {
            return "Unlimited"
        }
        
        try {
            // The value is parsed as UTC but shown in the device's default time zone, because the
            // display formatter sets none.
            val date = parseProviderDate(dateString) ?: return "Unknown"
            val displayFormat = SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.US)
            return displayFormat.format(date)
        } catch (e: Exception) {
            Log.e(TAG, "Error formatting date", e)
        }
        return "Unknown"
    }
    
    // Human-readable remaining
    fun getTimeRemainingString(expirationStatus: ExpirationStatus): String {
        // Order matters: unknown statuses still carry expirationDate, so isKnown is checked first.
        // Under 24 hours the hour count is shown, and otherwise the truncated day count, so 30
        // hours reads as "1 days".
        if (!expirationStatus.isKnown) return "Unknown"
        if (expirationStatus.expirationDate == null) return "Unlimited"
        if (expirationStatus.hoursRemaining < 0) return "Expired"
        return if (expirationStatus.hoursRemaining < 24) {
            "${expirationStatus.hoursRemaining} hours"
        } else {
            "${expirationStatus.daysRemaining} days"
        }
    }
}
