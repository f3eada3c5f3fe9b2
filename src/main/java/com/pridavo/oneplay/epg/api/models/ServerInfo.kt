/*
 * The server's current time and timezone, both kept as the raw JSON strings.
 */
package com.pridavo.oneplay.epg.api.models

import com.google.gson.annotations.SerializedName

data class ServerInfo(
    @SerializedName("time_now") val timeNow: String,
    @SerializedName("timezone") val timezone: String
)
