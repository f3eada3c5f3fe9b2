package com.pridavo.oneplay.fragments.newepg

import androidx.navigation.NavDirections

import com.pridavo.oneplay.NavMainGraphDirections

/**
 * Re-exposes the navigation graph's global providers action; this class is never instantiated.
 */
class NewEpgTvFragmentDirections private constructor() {
    companion object {
        fun actionGlobalProviders(): NavDirections =
            NavMainGraphDirections.actionGlobalProviders()

    }
}
