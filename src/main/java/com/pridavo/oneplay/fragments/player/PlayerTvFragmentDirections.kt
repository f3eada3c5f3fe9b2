/*
 * Builds navigation actions that leave the TV player screen. The private constructor means the
 * class is never instantiated, so callers use the companion factories. actionPlayerSelf wraps four
 * values in a NavDirections whose arguments Bundle is rebuilt on every read. actionGlobalProviders
 * just returns the main graph's global action.
 */
package com.pridavo.oneplay.fragments.player

import android.os.Bundle
import android.os.Parcelable
import androidx.`annotation`.CheckResult
import androidx.navigation.NavDirections
import com.pridavo.oneplay.NavMainGraphDirections
import com.pridavo.oneplay.R
import com.pridavo.oneplay.models.Video
import java.io.Serializable

class PlayerTvFragmentDirections private constructor() {
  /**
   * Value holder for one self-navigation, so navigating to the same destination with a new id,
   * title, subtitle and type reuses the player action with fresh arguments.
   */
  private data class ActionPlayerSelf(
    public val id: String,
    public val title: String,
    public val subtitle: String,
    public val videoType: Video.Type
  ) : NavDirections {
    public override val actionId: Int = R.id.action_player_self

    /**
     * Builds a new Bundle on every access, keyed "id", "title", "subtitle" and "videoType", names
     * the receiving args class must read back unchanged.
     */
    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        result.putString("id", this@ActionPlayerSelf.id)
        result.putString("title", this@ActionPlayerSelf.title)
        result.putString("subtitle", this@ActionPlayerSelf.subtitle)
        // The branch depends only on the class of Video.Type, not on the value, so for a given
        // build every call takes the same path; if neither interface matches, each read of
        // arguments throws.
        if (Parcelable::class.java.isAssignableFrom(Video.Type::class.java)) {
          result.putParcelable("videoType", this@ActionPlayerSelf.videoType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Video.Type::class.java)) {
          result.putSerializable("videoType", this@ActionPlayerSelf.videoType as Serializable)
        } else {
          throw UnsupportedOperationException(Video.Type::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  public companion object {
    @CheckResult
    public fun actionPlayerSelf(
      id: String,
      title: String,
      subtitle: String,
      videoType: Video.Type
    ): NavDirections = ActionPlayerSelf(id, title, subtitle, videoType)

    @CheckResult
    public fun actionGlobalProviders(): NavDirections =
        NavMainGraphDirections.actionGlobalProviders()
  }
}
