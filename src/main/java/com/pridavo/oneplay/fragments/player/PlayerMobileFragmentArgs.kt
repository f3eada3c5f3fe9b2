/*
 * Holds the four navigation arguments for the player screen and converts them to and from a Bundle
 * and a SavedStateHandle. The three strings are stored under their property names. videoType is
 * stored as Parcelable or Serializable, chosen at runtime by checking which interface Video.Type's
 * class implements. Both readers require every key to be present and non-null and throw
 * IllegalArgumentException otherwise. The writers use the same four keys, so their output can be
 * read back by the matching reader.
 */
package com.pridavo.oneplay.fragments.player

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.pridavo.oneplay.models.Video
import java.io.Serializable

data class PlayerMobileFragmentArgs(
  val id: String,
  val title: String,
  val subtitle: String,
  val videoType: Video.Type
) : NavArgs {
  /**
   * Parcelable is tested first, so a type implementing both interfaces is stored with
   * putParcelable. An enum is Serializable and takes the second branch unless it also implements
   * Parcelable.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("id", this.id)
    result.putString("title", this.title)
    result.putString("subtitle", this.subtitle)
    if (Parcelable::class.java.isAssignableFrom(Video.Type::class.java)) {
      result.putParcelable("videoType", this.videoType as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Video.Type::class.java)) {
      result.putSerializable("videoType", this.videoType as Serializable)
    } else {
      // Reached only when Video.Type implements neither interface. In that case no Bundle is
      // returned at all.
      throw UnsupportedOperationException(Video.Type::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  /**
   * Applies the same keys and the same Parcelable-then-Serializable rule as toBundle, matching
   * what fromSavedStateHandle expects.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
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

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PlayerMobileFragmentArgs {
      // Setting the class loader lets a parcelled videoType be rebuilt with this app's classes
      // when the Bundle is unmarshalled.
      bundle.classLoader = PlayerMobileFragmentArgs::class.java.classLoader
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
        if (Parcelable::class.java.isAssignableFrom(Video.Type::class.java) ||
            Serializable::class.java.isAssignableFrom(Video.Type::class.java)) {
          // A stored value of some other type makes this cast throw ClassCastException rather than
          // IllegalArgumentException.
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
      // Reached only after all four values have passed their presence and null checks.
      return PlayerMobileFragmentArgs(__id, __title, __subtitle, __videoType)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PlayerMobileFragmentArgs {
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
          // The value is retrieved typed as Video.Type?, and a null value is rejected just below.
          __videoType = savedStateHandle.get<Video.Type?>("videoType")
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
      // Builds the same arguments object that toSavedStateHandle started from, provided the handle
      // held no other values under these keys.
      return PlayerMobileFragmentArgs(__id, __title, __subtitle, __videoType)
    }
  }
}
