package com.pridavo.oneplay.fragments.tv_show_mobile

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Navigation arguments of the phone series screen: the series id, read by navArgs() through
 * fromBundle.
 */
data class TvShowMobileFragmentArgs(
  val id: String
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): TvShowMobileFragmentArgs {
      bundle.setClassLoader(TvShowMobileFragmentArgs::class.java.classLoader)
      val id = bundle.getString("id")
        ?: throw IllegalArgumentException("Required argument \"id\" is missing or null")
      return TvShowMobileFragmentArgs(id)
    }
  }
}
