/*
 * Forwards a domain and activation code to the view model's repository for activation-code
 * authentication and returns its Result directly.
 */
package com.pridavo.oneplay.viewmodels

import com.pridavo.oneplay.data.repository.CustomProviderAuthResult

// Helper: Authenticate with activation code
internal suspend fun AddProviderViewModel.authenticateWithActivation(domain: String, activationCode: String): Result<CustomProviderAuthResult> {
    return customProviderRepository.authenticateWithActivationCode(domain, activationCode)
}
