/*
 * Builds navigation requests from the home screen to a movie or TV show destination, each pairing
 * a resource action id with a Bundle of arguments. Callers must use the companion factories
 * because both the request types and the outer constructor are private.
 */
package com.pridavo.oneplay.fragments.home

import android.os.Bundle
import androidx.navigation.NavDirections
import com.pridavo.oneplay.R

class HomeMobileFragmentDirections private constructor() {
  private data class ActionHomeToMovie(
    val id: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_home_to_movie

    /**
     * Each read builds a new Bundle, so changing a returned Bundle leaves the request untouched.
     */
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
        result.putBoolean("preserveState", this.preserveState)
        return result
      }
  }

  companion object {
    fun actionHomeToMovie(id: String): NavDirections = ActionHomeToMovie(id)

    fun actionHomeToTvShow(id: String, preserveState: Boolean = true): NavDirections =
        ActionHomeToTvShow(id, preserveState)
  }
}
