/*
 * Builds navigation directions from a search screen to a movie or TV show screen; companion
 * factories return private NavDirections types pairing a fixed action id with an argument Bundle.
 */
package androidx.fragment.app

import android.os.Bundle
import androidx.navigation.NavDirections
import com.pridavo.oneplay.R

class FragmentDirections private constructor() {
    private data class ActionSearchToMovie(
        val id: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_search_to_movie

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("id", this.id)
                return result
            }
    }

    private data class ActionSearchToTvShow(
        val id: String,
        val preserveState: Boolean = true
    ) : NavDirections {
        override val actionId: Int = R.id.action_search_to_tv_show

        /**
         * Each read builds a new Bundle, so changes made to a returned Bundle never reach this
         * object.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("id", this.id)
                result.putBoolean("preserveState", this.preserveState)
                return result
            }
    }

    companion object {
        fun actionSearchToMovie(id: String): NavDirections = ActionSearchToMovie(id)

        /**
         * Omitting preserveState stores true, since both this factory and the data class default
         * it to true.
         */
        fun actionSearchToTvShow(
            id: String,
            preserveState: Boolean = true
        ): NavDirections = ActionSearchToTvShow(id, preserveState)
    }
}
