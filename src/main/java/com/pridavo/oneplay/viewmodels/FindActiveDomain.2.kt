package com.pridavo.oneplay.viewmodels

import com.pridavo.oneplay.utils.DomainManager

// Helper method to find the active domain; null when disabled or empty
internal suspend fun findActiveDomain(): String? {
    return if (DomainManager.isDomainManagementEnabled) {
        android.util.Log.d("AddProviderViewModel", "Using DomainManager to get active domain...")
        // An empty active domain maps to null, so callers fall back to the entered URL.
        DomainManager.getActiveDomain().takeIf { it.isNotEmpty() }
    } else {
        null
    }
}
