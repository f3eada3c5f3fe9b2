/*
 * Wraps the server lists with a status string; data may be null.
 */
package com.pridavo.oneplay.epg.api.models

import com.google.gson.annotations.SerializedName

data class TrackerServersResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data") val data: TrackerServersData?
)
