package com.pridavo.oneplay.fragments.movie_mobile

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Navigation arguments of the phone movie screen: the movie id, read by navArgs() through
 * fromBundle.
 */
data class MovieMobileFragmentArgs(
  val id: String
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MovieMobileFragmentArgs {
      bundle.setClassLoader(MovieMobileFragmentArgs::class.java.classLoader)
      val id = bundle.getString("id")
        ?: throw IllegalArgumentException("Required argument \"id\" is missing or null")
      return MovieMobileFragmentArgs(id)
    }
  }
}
