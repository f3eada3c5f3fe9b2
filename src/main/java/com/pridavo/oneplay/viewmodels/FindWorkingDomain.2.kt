package com.pridavo.oneplay.viewmodels

import com.pridavo.oneplay.utils.DomainManager

// Helper method to find a working domain for authentication
internal suspend fun findWorkingDomain(username: String, password: String): String? {
    // Null when domain management is disabled; callers must supply their own fallback URL.
    return if (DomainManager.isDomainManagementEnabled) {
        android.util.Log.d("AddProviderViewModel", "Using DomainManager to find working domain...")
        DomainManager.getWorkingDomainForAuth(username, password)
    } else {
        null
    }
}
