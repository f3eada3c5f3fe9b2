/*
 * Carries the three navigation arguments of a people screen and converts them to and from a Bundle
 * or a SavedStateHandle under the keys "id", "name" and "image". The two writers always store all
 * three keys, even when image is null, so the two readers can read the result back, since they
 * demand every key. When read, id and name must be non-null, while image may be null but its key
 * must still be present. Any missing key, or a null id or name, throws IllegalArgumentException.
 */
package com.pridavo.oneplay.fragments.people

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PeopleTvFragmentArgs(
    val id: String,
    val name: String,
    val image: String?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("id", this.id)
        result.putString("name", this.name)
        // Putting a null string still records the key, so containsKey("image") is true when this
        // Bundle is read back in fromBundle.
        result.putString("image", this.image)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["id"] = this.id
        result["name"] = this.name
        result["image"] = this.image
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PeopleTvFragmentArgs {
            // Sets the class loader the Bundle uses if it has to unparcel its contents before the
            // reads below.
            bundle.setClassLoader(PeopleTvFragmentArgs::class.java.classLoader)
            val id : String
            if (bundle.containsKey("id")) {
                id = bundle.getString("id") ?: throw IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue")
            }
            val name : String
            if (bundle.containsKey("name")) {
                name = bundle.getString("name") ?: throw IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue")
            }
            // Only image accepts a null value, but its key is still required: a Bundle holding
            // just "id" and "name" fails at the else branch.
            val image : String?
            if (bundle.containsKey("image")) {
                image = bundle.getString("image")
            } else {
                throw IllegalArgumentException("Required argument \"image\" is missing and does not have an android:defaultValue")
            }
            return PeopleTvFragmentArgs(id, name, image)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PeopleTvFragmentArgs {
            val id : String?
            if (savedStateHandle.contains("id")) {
                id = savedStateHandle["id"]
                // Unlike the Bundle reader, a stored null is caught after the read, and the check
                // smart-casts id to a non-null String for the constructor call below.
                if (id == null) {
                    throw IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue")
            }
            val name : String?
            if (savedStateHandle.contains("name")) {
                name = savedStateHandle["name"]
                if (name == null) {
                    throw IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue")
            }
            val image : String?
            if (savedStateHandle.contains("image")) {
                image = savedStateHandle["image"]
            } else {
                throw IllegalArgumentException("Required argument \"image\" is missing and does not have an android:defaultValue")
            }
            // Both id and name are non-null here, because each null path above throws.
            return PeopleTvFragmentArgs(id, name, image)
        }
    }
}
