/*
 * Carries the home screen's single myListOnly flag and converts it to and from a Bundle or a
 * SavedStateHandle under the key "myListOnly". Both readers fall back to true when the key is
 * absent, matching the constructor default, so writers and readers must use the same key string.
 */
package com.pridavo.oneplay.fragments.home

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class HomeMobileFragmentArgs(
  val myListOnly: Boolean = true
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("myListOnly", this.myListOnly)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("myListOnly", this.myListOnly)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): HomeMobileFragmentArgs {
      bundle.setClassLoader(HomeMobileFragmentArgs::class.java.classLoader)
      val __myListOnly : Boolean
      // The explicit check keeps a missing key at true, since Bundle.getBoolean would otherwise
      // give false.
      if (bundle.containsKey("myListOnly")) {
        __myListOnly = bundle.getBoolean("myListOnly")
      } else {
        __myListOnly = true
      }
      return HomeMobileFragmentArgs(__myListOnly)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): HomeMobileFragmentArgs {
      val __myListOnly : Boolean?
      if (savedStateHandle.contains("myListOnly")) {
        __myListOnly = savedStateHandle["myListOnly"]
        // A key that is present but holds null is rejected instead of defaulted, because the field
        // is a non-null Boolean.
        if (__myListOnly == null) {
          throw IllegalArgumentException("Argument \"myListOnly\" of type boolean does not support null values")
        }
      } else {
        __myListOnly = true
      }
      return HomeMobileFragmentArgs(__myListOnly)
    }
  }
}
