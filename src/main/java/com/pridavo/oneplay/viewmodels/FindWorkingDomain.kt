/*
 * Asks DomainManager for a domain that works with the given credentials, returning null without
 * asking when domain management is disabled.
 */
package com.pridavo.oneplay.viewmodels

import android.util.Log

import com.pridavo.oneplay.utils.DomainManager

// Helper: Find the working domain
internal suspend fun findWorkingDomain(username: String, password: String): String? {
    if (!DomainManager.isDomainManagementEnabled()) return null

    Log.d("AddProviderViewModel", "Using DomainManager to find working domain...")
    return DomainManager.getWorkingDomainForAuth(username, password)
}
