/*
 * One TURN server entry: its id and link, and the username and password that go with it.
 */
package com.pridavo.oneplay.epg.api.models

import com.google.gson.annotations.SerializedName

data class TurnServer(
    @SerializedName("id") val id: String,
    @SerializedName("link") val link: String,
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String
)
