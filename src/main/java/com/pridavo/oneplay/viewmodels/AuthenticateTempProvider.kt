/*
 * Lets code elsewhere in the module authenticate a CustomProvider through the view model's
 * customProviderRepository, returning the repository's Result unchanged.
 */
package com.pridavo.oneplay.viewmodels

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.data.repository.CustomProviderAuthResult

// Helper: Authenticate temp provider
internal suspend fun AddProviderViewModel.authenticateTempProvider(tempProvider: CustomProvider): Result<CustomProviderAuthResult> {
    return customProviderRepository.authenticateCustomProvider(tempProvider)
}
