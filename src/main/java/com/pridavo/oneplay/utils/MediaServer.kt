/*
 * Holds a server id and name, Parcelable by hand: both strings are written in one fixed order the
 * creator reads back.
 */
package com.pridavo.oneplay.utils

import android.os.Parcel
import android.os.Parcelable

data class MediaServer(val id: String, val name: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
    }

    class Creator : Parcelable.Creator<MediaServer> {
        /**
         * Reading must follow write order; a null string throws.
         */
        override fun createFromParcel(parcel: Parcel): MediaServer =
            MediaServer(parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int): Array<MediaServer?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaServer> = Creator()
    }
}
