/*
 * Passes credential authentication straight to customProviderRepository and returns its Result
 * unchanged for the caller to fold.
 */
package com.pridavo.oneplay.viewmodels

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.data.repository.CustomProviderAuthResult

internal suspend fun AddProviderViewModel.authenticateCredentials(
    provider: CustomProvider
): Result<CustomProviderAuthResult> {
    return customProviderRepository.authenticateCustomProvider(provider)
}
