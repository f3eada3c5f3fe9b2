/*
 * Builds navigation actions for the live guide screen. actionLiveToPlayer packs an id, title,
 * subtitle and video type into an argument Bundle for R.id.action_live_to_player, and
 * actionGlobalProviders hands off to the main graph's shared action.
 */
package com.pridavo.oneplay.epg

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.pridavo.oneplay.NavMainGraphDirections
import com.pridavo.oneplay.R
import com.pridavo.oneplay.models.Video
import java.io.Serializable

class EPGFragmentDirections private constructor() {
  private data class ActionLiveToPlayer(
    val id: String,
    val title: String,
    val subtitle: String,
    val videoType: Video.Type
  ) : NavDirections {
    override val actionId: Int = R.id.action_live_to_player

    /**
     * A fresh Bundle is built on each read. Video.Type is stored as Parcelable if it implements
     * that, otherwise as Serializable (enums qualify); any other type makes the read throw.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("id", this.id)
        result.putString("title", this.title)
        result.putString("subtitle", this.subtitle)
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

  companion object {
    fun actionLiveToPlayer(
      id: String,
      title: String,
      subtitle: String,
      videoType: Video.Type
  ): NavDirections = ActionLiveToPlayer(id, title, subtitle, videoType)

    public fun actionGlobalProviders(): NavDirections = NavMainGraphDirections.actionGlobalProviders()
  }
}
