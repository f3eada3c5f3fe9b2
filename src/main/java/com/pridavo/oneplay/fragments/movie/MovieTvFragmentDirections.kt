/*
 * Builds the navigation requests that leave the movie screen. Each companion factory wraps its
 * arguments in a private data class implementing NavDirections. The class's actionId names the
 * navigation action, and its arguments getter copies the fields into a new Bundle on every read.
 * The string keys written there must match the argument names the destination screens read. The
 * providers request is delegated to the main graph's global action.
 */
package com.pridavo.oneplay.fragments.movie

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.pridavo.oneplay.NavMainGraphDirections
import com.pridavo.oneplay.R
import com.pridavo.oneplay.models.Video
import java.io.Serializable

class MovieTvFragmentDirections private constructor() {
  companion object {
    fun actionMovieToPlayer(
      id: String,
      title: String,
      subtitle: String,
      videoType: Video.Type
    ): NavDirections = ActionMovieToPlayer(id, title, subtitle, videoType)

    fun actionMovieToPeople(
      id: String,
      name: String,
      image: String?
    ): NavDirections = ActionMovieToPeople(id, name, image)

    fun actionMovieToMovie(id: String): NavDirections = ActionMovieToMovie(id)

    /**
     * preserveState defaults to true, so a caller passing only an id still puts "preserveState" =
     * true in the bundle.
     */
    fun actionMovieToTvShow(id: String, preserveState: Boolean = true): NavDirections =
        ActionMovieToTvShow(id, preserveState)

    fun actionGlobalProviders(): NavDirections = NavMainGraphDirections.actionGlobalProviders()
  }

  /**
   * Being a data class, two requests with equal fields compare equal.
   */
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
        // The storage call is picked at runtime from Video.Type's interfaces. An enum is
        // Serializable through java.lang.Enum, so it reaches putSerializable. A type that is
        // neither Parcelable nor Serializable throws when arguments is read, not when the request
        // is built.
        if (Parcelable::class.java.isAssignableFrom(Video.Type::class.java)) {
          result.putParcelable("videoType", this.videoType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Video.Type::class.java)) {
          result.putSerializable("videoType", this.videoType as Serializable)
        } else {
          throw UnsupportedOperationException(Video.Type::class.java.getName() +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionMovieToPeople(
    val id: String,
    val name: String,
    val image: String?
  ) : NavDirections {
    override val actionId: Int = R.id.action_movie_to_people

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("id", this.id)
        result.putString("name", this.name)
        // image may be null. putString still stores the key, with a null value.
        result.putString("image", this.image)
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

  private data class ActionMovieToTvShow(
    val id: String,
    val preserveState: Boolean = true
  ) : NavDirections {
    override val actionId: Int = R.id.action_movie_to_tv_show

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("id", this.id)
        result.putBoolean("preserveState", this.preserveState)
        return result
      }
  }
}
