/*
 * Supplies the main graph's global action to the providers destination as a navigation directions
 * object.
 */
package com.pridavo.oneplay

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * Directions for the global actions of nav_main_graph.
 */
class NavMainGraphDirections private constructor() {
    companion object {
        /**
         * Returns directions that carry only the action id, with an empty arguments bundle.
         */
        fun actionGlobalProviders(): NavDirections =
            ActionOnlyNavDirections(R.id.action_global_providers)
    }
}
