/*
 * Builds navigation directions out of the catchup screen. The companion factory wraps id, title,
 * subtitle and video type in a private NavDirections. Its arguments getter packs them into a new
 * Bundle under fixed keys on each read, storing the video type as Parcelable or Serializable by
 * what Video.Type implements. The providers action is handed to the main graph's global
 * directions.
 */
package com.pridavo.oneplay.fragments.catchup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.pridavo.oneplay.NavMainGraphDirections
import com.pridavo.oneplay.R
import com.pridavo.oneplay.models.Video
import java.io.Serializable

class CatchupFragmentDirections private constructor() {
  private data class ActionCatchupToPlayer(
    val id: String,
    val title: String,
    val subtitle: String,
    val videoType: Video.Type
  ) : NavDirections {
    override val actionId: Int = R.id.action_catchup_to_player

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("id", this.id)
        result.putString("title", this.title)
        result.putString("subtitle", this.subtitle)
        // The check runs on the class, not the value, so every call takes the same branch; if
        // Video.Type is neither type, reading arguments throws.
        if (Parcelable::class.java.isAssignableFrom(Video.Type::class.java)) {
          result.putParcelable("videoType", this.videoType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Video.Type::class.java)) {
          result.putSerializable("videoType", this.videoType as Serializable)
        } else {
          throw UnsupportedOperationException(Video.Type::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  public companion object {
    public fun actionCatchupToPlayer(
      id: String,
      title: String,
      subtitle: String,
      videoType: Video.Type
    ): NavDirections = ActionCatchupToPlayer(id, title, subtitle, videoType)

    /**
     * Returns the same directions as the main graph's global action, so this screen reaches the
     * providers screen through that action.
     */
    public fun actionGlobalProviders(): NavDirections = NavMainGraphDirections.actionGlobalProviders()
  }
}
