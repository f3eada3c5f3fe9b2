/*
 * One STUN server entry, an id and its link, mapped from JSON.
 */
package com.pridavo.oneplay.epg.api.models

import com.google.gson.annotations.SerializedName

data class StunServer(
    @SerializedName("id") val id: String,
    @SerializedName("link") val link: String
)
