/*
 * Builds the navigation actions that lead away from the movie screen, each pairing an action id
 * from R.id with a Bundle of arguments. Callers use the companion factories, which return private
 * data classes typed only as NavDirections. Each arguments getter builds a new Bundle on every
 * read, under fixed string keys that the destination must read back with the same names.
 */
package com.pridavo.oneplay.fragments.movie_mobile

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.pridavo.oneplay.R
import com.pridavo.oneplay.models.Video
import java.io.Serializable

/**
 * The private constructor means no instance is ever made; only the companion functions are called.
 */
class MovieMobileFragmentDirections private constructor() {
  private data class ActionMovieToPlayer(
    val id: String,
    val title: String,
    val subtitle: String,
    val videoType: Video.Type
  ) : NavDirections {
    override val actionId: Int = R.id.action_movie_to_player

    override val arguments: Bundle
      get() {
      val result = Bundle()
      result.putString("id", this.id)
      result.putString("title", this.title)
      result.putString("subtitle", this.subtitle)
      // The branch is chosen by the Video.Type class, not by the value, so every call takes the
      // same path; a type that is neither Parcelable nor Serializable makes this getter throw
      // instead of returning a Bundle.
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

  private data class ActionMovieToMovie(
    val id: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_movie_to_movie

    override val arguments: Bundle
      get() {
      val result = Bundle()
      result.putString("id", this.id)
      return result
    }
  }

  private data class ActionMovieToPeople(
    val id: String,
    val name: String,
    val image: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.action_movie_to_people

    override val arguments: Bundle
      get() {
      val result = Bundle()
      result.putString("id", this.id)
      result.putString("name", this.name)
      // A null image is still stored under the image key, so the key is present even when no image
      // was given.
      result.putString("image", this.image)
      return result
    }
  }

  private data class ActionMovieToTvShow(
    val id: String,
    val preserveState: Boolean = true
  ) : NavDirections {
    override val actionId: Int = R.id.action_movie_to_tv_show

    override val arguments: Bundle
      get() {
      val result = Bundle()
      result.putString("id", this.id)
      // Because preserveState defaults to true in both the class and the factory, calling
      // actionMovieToTvShow("42") puts true under preserveState.
      result.putBoolean("preserveState", this.preserveState)
      return result
    }
  }

  companion object {
    public fun actionMovieToPlayer(
      id: String,
      title: String,
      subtitle: String,
      videoType: Video.Type
    ): NavDirections = ActionMovieToPlayer(id, title, subtitle, videoType)

    public fun actionMovieToMovie(id: String): NavDirections = ActionMovieToMovie(id)

    public fun actionMovieToPeople(id: String, name: String, image: String? = null): NavDirections =
        ActionMovieToPeople(id, name, image)

    public fun actionMovieToTvShow(id: String, preserveState: Boolean = true): NavDirections =
        ActionMovieToTvShow(id, preserveState)
  }
}
