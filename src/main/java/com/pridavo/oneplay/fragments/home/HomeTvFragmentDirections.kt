/*
 * Offers the same movie and TV show navigation requests as the mobile home screen, with the same
 * action ids and argument keys, plus a shortcut to the providers action from the main graph.
 */
package com.pridavo.oneplay.fragments.home

import android.os.Bundle
import androidx.navigation.NavDirections
import com.pridavo.oneplay.NavMainGraphDirections
import com.pridavo.oneplay.R

class HomeTvFragmentDirections private constructor() {
  private data class ActionHomeToMovie(
    val id: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_home_to_movie

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("id", this.id)
        return result
      }
  }

  private data class ActionHomeToTvShow(
    val id: String,
    val preserveState: Boolean = true
  ) : NavDirections {
    override val actionId: Int = R.id.action_home_to_tv_show

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("id", this.id)
        // preserveState is always written, so the receiver sees true when the caller left it out.
        result.putBoolean("preserveState", this.preserveState)
        return result
      }
  }

  companion object {
    fun actionHomeToMovie(id: String): NavDirections = ActionHomeToMovie(id)

    fun actionHomeToTvShow(id: String, preserveState: Boolean = true): NavDirections =
        ActionHomeToTvShow(id, preserveState)

    /**
     * Delegates to the main graph's directions, so this action's id and arguments are defined
     * there.
     */
    fun actionGlobalProviders(): NavDirections = NavMainGraphDirections.actionGlobalProviders()
  }
}
