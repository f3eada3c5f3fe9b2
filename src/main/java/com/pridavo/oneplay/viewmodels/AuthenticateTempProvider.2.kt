package com.pridavo.oneplay.viewmodels

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.data.repository.CustomProviderAuthResult

internal suspend fun AddProviderViewModel.authenticateTempProvider(
    provider: CustomProvider
): Result<CustomProviderAuthResult> {
    // Identical to authenticateCredentials: returns the repository's Result unchanged.
    return customProviderRepository.authenticateCustomProvider(provider)
}
