/*
 * Carries the four player arguments in and out of a Bundle or a SavedStateHandle. toBundle and
 * toSavedStateHandle write under the keys "id", "title", "subtitle" and "videoType". The companion
 * readers expect those same keys and rebuild an equal instance, so a round trip through either
 * container preserves the data class value. The readers reject a missing key and a
 * present-but-null value with distinct messages. Video.Type is stored as Parcelable or
 * Serializable, whichever its class implements, checked in that order.
 */
package com.pridavo.oneplay.fragments.player

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.pridavo.oneplay.models.Video
import java.io.Serializable

/**
 * Every property is non-null and has no default, so a container must supply all four keys for the
 * readers to succeed.
 */
data class VlcPlayerMobileFragmentArgs(
  public val id: String,
  public val title: String,
  public val subtitle: String,
  public val videoType: Video.Type
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toBundle(): Bundle {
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

  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("id", this.id)
    result.set("title", this.title)
    result.set("subtitle", this.subtitle)
    if (Parcelable::class.java.isAssignableFrom(Video.Type::class.java)) {
      result.set("videoType", this.videoType as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Video.Type::class.java)) {
      result.set("videoType", this.videoType as Serializable)
    } else {
      throw UnsupportedOperationException(Video.Type::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  public companion object {
    @JvmStatic
    @SuppressWarnings("deprecation")
    public fun fromBundle(bundle: Bundle): VlcPlayerMobileFragmentArgs {
      // Sets this class's loader on the Bundle so a Parcelable Video.Type can be rebuilt when the
      // bundle is read; without it, unparcelling may not find the class.
      bundle.setClassLoader(VlcPlayerMobileFragmentArgs::class.java.classLoader)
      val __id : String?
      if (bundle.containsKey("id")) {
        __id = bundle.getString("id")
        if (__id == null) {
          throw IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue")
      }
      val __title : String?
      if (bundle.containsKey("title")) {
        __title = bundle.getString("title")
        if (__title == null) {
          throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
      }
      val __subtitle : String?
      if (bundle.containsKey("subtitle")) {
        __subtitle = bundle.getString("subtitle")
        if (__subtitle == null) {
          throw IllegalArgumentException("Argument \"subtitle\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"subtitle\" is missing and does not have an android:defaultValue")
      }
      val __videoType : Video.Type?
      if (bundle.containsKey("videoType")) {
        // Like the writers, this test is about the class, not the stored value, so it either
        // always passes or always throws.
        if (Parcelable::class.java.isAssignableFrom(Video.Type::class.java) ||
            Serializable::class.java.isAssignableFrom(Video.Type::class.java)) {
          // Uses the untyped, deprecated Bundle.get, hence the suppression above; a non-null value
          // of another class fails here with ClassCastException, while null passes the cast and is
          // caught by the next check.
          __videoType = bundle.get("videoType") as Video.Type?
        } else {
          throw UnsupportedOperationException(Video.Type::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__videoType == null) {
          throw IllegalArgumentException("Argument \"videoType\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"videoType\" is missing and does not have an android:defaultValue")
      }
      return VlcPlayerMobileFragmentArgs(__id, __title, __subtitle, __videoType)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        VlcPlayerMobileFragmentArgs {
      val __id : String?
      if (savedStateHandle.contains("id")) {
        __id = savedStateHandle["id"]
        if (__id == null) {
          throw IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue")
      }
      val __title : String?
      if (savedStateHandle.contains("title")) {
        __title = savedStateHandle["title"]
        if (__title == null) {
          throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
      }
      val __subtitle : String?
      if (savedStateHandle.contains("subtitle")) {
        __subtitle = savedStateHandle["subtitle"]
        if (__subtitle == null) {
          throw IllegalArgumentException("Argument \"subtitle\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"subtitle\" is missing and does not have an android:defaultValue")
      }
      val __videoType : Video.Type?
      if (savedStateHandle.contains("videoType")) {
        if (Parcelable::class.java.isAssignableFrom(Video.Type::class.java) ||
            Serializable::class.java.isAssignableFrom(Video.Type::class.java)) {
          // The declared type of __videoType fixes what the handle's get returns; a mismatched
          // stored value fails when it is cast to that type.
          __videoType = savedStateHandle["videoType"]
        } else {
          throw UnsupportedOperationException(Video.Type::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__videoType == null) {
          throw IllegalArgumentException("Argument \"videoType\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"videoType\" is missing and does not have an android:defaultValue")
      }
      return VlcPlayerMobileFragmentArgs(__id, __title, __subtitle, __videoType)
    }
  }
}
