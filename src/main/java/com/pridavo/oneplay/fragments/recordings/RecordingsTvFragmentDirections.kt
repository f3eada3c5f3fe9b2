/*
 * Forwards the main graph's global providers action; with the private constructor, only the
 * companion function is usable.
 */
package com.pridavo.oneplay.fragments.recordings

import androidx.navigation.NavDirections

import com.pridavo.oneplay.NavMainGraphDirections

class RecordingsTvFragmentDirections private constructor() {

    companion object {
        fun actionGlobalProviders(): NavDirections {
            return NavMainGraphDirections.actionGlobalProviders()
        }
    }
}
