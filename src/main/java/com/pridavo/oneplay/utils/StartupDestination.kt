/*
 * Picks the first screen from the saved layout mode, the device type and whether a provider
 * exists, with the cases tested in order.
 */
package com.pridavo.oneplay.utils

enum class StartupDestination { TV, MOBILE, MOBILE_PROVIDERS, MOBILE_ONBOARDING;
    companion object {
        /**
         * For example, layout AUTO with isTv false and hasProvider false gives MOBILE_PROVIDERS; a
         * null layout off TV always gives onboarding.
         */
        fun resolve(layout: UserPreferences.LayoutMode?, isTv: Boolean, hasProvider: Boolean): StartupDestination =
            when {
                layout == UserPreferences.LayoutMode.TV -> TV
                layout == null && isTv -> TV
                layout == null -> MOBILE_ONBOARDING
                layout == UserPreferences.LayoutMode.AUTO && isTv -> TV
                hasProvider -> MOBILE
                else -> MOBILE_PROVIDERS
            }
    }
}
