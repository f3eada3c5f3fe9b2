/*
 * Groups the tracker, TURN and STUN server lists; any list missing from the JSON stays null, not
 * empty.
 */
package com.pridavo.oneplay.epg.api.models

import com.google.gson.annotations.SerializedName

data class TrackerServersData(
    @SerializedName("trackers") val trackers: List<TrackerServer>?,
    @SerializedName("turn") val turn: List<TurnServer>?,
    @SerializedName("stun") val stun: List<StunServer>?
)
