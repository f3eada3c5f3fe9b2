/*
 * One tracker server entry, an id plus its link, from JSON.
 */
package com.pridavo.oneplay.epg.api.models

import com.google.gson.annotations.SerializedName

data class TrackerServer(
    @SerializedName("id") val id: String,
    @SerializedName("link") val link: String
)
