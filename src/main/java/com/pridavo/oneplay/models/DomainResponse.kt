/*
 * Gson maps the JSON "domains" array into a list whose entries may be null.
 */
package com.pridavo.oneplay.models

import com.google.gson.annotations.SerializedName

data class DomainResponse(
    @SerializedName("domains")
    val domains: List<String?>
)
