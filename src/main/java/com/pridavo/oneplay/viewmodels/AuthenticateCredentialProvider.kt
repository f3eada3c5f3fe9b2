/*
 * Passes a CustomProvider to the view model's customProviderRepository for authentication and
 * returns that call's Result unchanged; being private, it is visible only within this file.
 */
package com.pridavo.oneplay.viewmodels

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.data.repository.CustomProviderAuthResult

// Helper: Authenticate credential provider
private suspend fun AddProviderViewModel.authenticateCredentialProvider(tempProvider: CustomProvider): Result<CustomProviderAuthResult> {
    return customProviderRepository.authenticateCustomProvider(tempProvider)
}
