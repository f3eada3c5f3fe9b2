/*
 * Builds the NavDirections for the destinations reached from the people screen. Each private data
 * class pairs an action id from R with an arguments Bundle, and callers get them only through the
 * companion factories, since the outer constructor and both classes are private. The global
 * providers action is taken as-is from NavMainGraphDirections.
 */
package com.pridavo.oneplay.fragments.people

import android.os.Bundle
import androidx.navigation.NavDirections
import com.pridavo.oneplay.NavMainGraphDirections
import com.pridavo.oneplay.R

class PeopleTvFragmentDirections private constructor() {
    private data class ActionPeopleToMovie(
        val id: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_people_to_movie

        /**
         * A new Bundle is built on every read, so changing a returned Bundle never changes the
         * action itself.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("id", this.id)
                return result
            }
    }

    /**
     * preserveState defaults to true both here and in the factory, so actionPeopleToTvShow("42")
     * writes id "42" and preserveState true.
     */
    private data class ActionPeopleToTvShow(
        val id: String,
        val preserveState: Boolean = true
    ) : NavDirections {
        override val actionId: Int = R.id.action_people_to_tv_show

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("id", this.id)
                result.putBoolean("preserveState", this.preserveState)
                return result
            }
    }

    companion object {
        fun actionPeopleToMovie(id: String): NavDirections = ActionPeopleToMovie(id)

        fun actionPeopleToTvShow(id: String, preserveState: Boolean = true): NavDirections =
            ActionPeopleToTvShow(id, preserveState)

        fun actionGlobalProviders(): NavDirections = NavMainGraphDirections.actionGlobalProviders()
    }
}
