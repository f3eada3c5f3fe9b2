/*
 * Hands the search screen the global providers navigation action by delegating to the main graph's
 * directions; the private constructor stops instances from being made.
 */
package com.pridavo.oneplay.fragments.search

import androidx.navigation.NavDirections
import com.pridavo.oneplay.NavMainGraphDirections

class SearchTvFragmentDirections private constructor() {
    companion object {
        fun actionGlobalProviders(): NavDirections =
            NavMainGraphDirections.actionGlobalProviders()
    }
}
