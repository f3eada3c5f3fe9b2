/*
 * Holds an optional lookup service URL, read from the JSON "url" key.
 */
package com.pridavo.oneplay.epg.api.models

import com.google.gson.annotations.SerializedName

data class LookupServiceInfo(
    @SerializedName("url") val url: String?
)
