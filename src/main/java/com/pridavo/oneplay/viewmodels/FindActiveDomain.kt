/*
 * Returns DomainManager's active domain, or null when domain management is disabled.
 */
package com.pridavo.oneplay.viewmodels

import android.util.Log

import com.pridavo.oneplay.utils.DomainManager

// Helper: Find the active domain
internal suspend fun findActiveDomain(): String? {
    if (!DomainManager.isDomainManagementEnabled()) return null

    Log.d("AddProviderViewModel", "Using DomainManager to get active domain...")
    // takeIf turns an empty domain into null, so callers only need to check for null.
    return DomainManager.getActiveDomain().takeIf { it.isNotEmpty() }
}
