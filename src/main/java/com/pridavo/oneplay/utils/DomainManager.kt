package com.pridavo.oneplay.utils

import android.util.Log

/**
 * Central domain lookup and failover for providers. The code names no lookup service (the shapes
 * it would answer with are models.DomainResponse and epg.api.models.LookupServiceInfo), so domain
 * management is off: there is no domain list, and every caller keeps the provider's own domain.
 */
object DomainManager {
    private const val TAG = "DomainManager"

    fun isDomainManagementEnabled(): Boolean = false

    /** Empty when no domain is known; callers treat empty as "use the provider's domain". */
    fun getActiveDomain(): String = ""

    /** Null when there is no further domain to fail over to, so the stored base URL stays. */
    fun getNextDomain(): String? = null

    fun getAllDomains(): List<String> = emptyList()

    /** Null: no known domain could be tried with these credentials. */
    fun getWorkingDomainForAuth(username: String, password: String): String? {
        Log.d(TAG, "Domain management disabled - no domain lookup for authentication")
        return null
    }
}
