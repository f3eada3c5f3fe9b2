/*
 * Builds navigation requests for the TV-layout shows screen. Opening one show passes its id and a
 * preserveState flag, defaulting to true, in a bundle, while the providers route is handed to the
 * main graph's shared directions.
 */
package com.pridavo.oneplay.fragments.tv_shows

import android.os.Bundle
import androidx.navigation.NavDirections
import com.pridavo.oneplay.NavMainGraphDirections
import com.pridavo.oneplay.R

class TvShowsTvFragmentDirections private constructor() {
  private data class ActionTvShowsToTvShow(
    public val id: String,
    public val preserveState: Boolean = true
  ) : NavDirections {
    public override val actionId: Int = R.id.action_tv_shows_to_tv_show

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("id", this.id)
        result.putBoolean("preserveState", this.preserveState)
        return result
      }
  }

  public companion object {
    public fun actionTvShowsToTvShow(id: String, preserveState: Boolean = true): NavDirections =
        ActionTvShowsToTvShow(id, preserveState)

    /**
     * Returns the main graph's global action unchanged rather than defining a local one.
     */
    public fun actionGlobalProviders(): NavDirections =
        NavMainGraphDirections.actionGlobalProviders()
  }
}
