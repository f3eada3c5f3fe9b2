/*
 * Builds the navigation directions for the TV providers screen. One action leads to home, and the
 * global providers action is handed over from the main graph's directions.
 */
package com.pridavo.oneplay.fragments.providers

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.pridavo.oneplay.NavMainGraphDirections
import com.pridavo.oneplay.R

class ProvidersTvFragmentDirections private constructor() {
    companion object {
        fun actionProvidersToHome(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_providers_to_home)
        }

        fun actionGlobalProviders(): NavDirections {
            return NavMainGraphDirections.actionGlobalProviders()
        }
    }
}
