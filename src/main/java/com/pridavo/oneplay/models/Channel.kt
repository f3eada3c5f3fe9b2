/*
 * Describes a channel or stream as an adapter item that is also Java-serializable. Constructor
 * fields carry identity, stream, EPG and catchup data, itemType is assigned after construction,
 * and currentProgram and programs hold mutable EPG state. Equality and hashing are written by hand
 * so itemType counts and EPG state does not.
 */
package com.pridavo.oneplay.models

import com.pridavo.oneplay.adapters.AppAdapter
import java.io.Serializable

data class Channel(
    val id: String,
    val name: String? = null,
    val logo: String? = null,
    val streamUrl: String? = null,
    val category: String? = null,
    val isLive: Boolean = true,
    val number: Int = 0,

    // EPG
    val epgChannelId: String? = null,

    val isAdult: Boolean = false,
    var isFavorite: Boolean = false,

    // Provider identification
    var providerId: String? = null,

    // Catchup info
    val hasCatchup: Boolean = false,
    val tvArchiveId: String? = null
) : AppAdapter.Item, Serializable {
    /**
     * Declared outside the constructor, so a copy() result has it unset again, and reading it
     * before assignment throws UninitializedPropertyAccessException.
     */
    override lateinit var itemType: AppAdapter.Type

    // Current program and program list for EPG
    var currentProgram: Program? = null
    /**
     * Neither this nor currentProgram enters equals or hashCode, so updating EPG data leaves a
     * channel's equality and hash unchanged.
     */
    var programs: List<Program> = emptyList()

    // Equal only when both item types are set and match
    override fun equals(other: Any?): Boolean {
        // The identity check comes first, so a channel with itemType still unset equals itself
        // even though the final check would return false.
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Channel
        if (id != other.id) return false
        if (name != other.name) return false
        if (logo != other.logo) return false
        if (streamUrl != other.streamUrl) return false
        if (category != other.category) return false
        if (isLive != other.isLive) return false
        if (number != other.number) return false
        if (epgChannelId != other.epgChannelId) return false
        if (isAdult != other.isAdult) return false
        if (isFavorite != other.isFavorite) return false
        if (providerId != other.providerId) return false
        if (hasCatchup != other.hasCatchup) return false
        if (tvArchiveId != other.tvArchiveId) return false
        // Example: two channels with identical fields but no itemType assigned compare unequal.
        return this::itemType.isInitialized && other::itemType.isInitialized && itemType == other.itemType
    }

    /**
     * Mixes the same fields as equals, each step multiplying by 31, and an unset itemType adds 0
     * so this never throws. The vars isFavorite and providerId are included, so changing them
     * alters the hash of a channel already held in a hash set or map.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (logo?.hashCode() ?: 0)
        result = 31 * result + (streamUrl?.hashCode() ?: 0)
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + isLive.hashCode()
        result = 31 * result + number
        result = 31 * result + (epgChannelId?.hashCode() ?: 0)
        result = 31 * result + isAdult.hashCode()
        result = 31 * result + isFavorite.hashCode()
        result = 31 * result + (providerId?.hashCode() ?: 0)
        result = 31 * result + hasCatchup.hashCode()
        result = 31 * result + (tvArchiveId?.hashCode() ?: 0)
        result = 31 * result + (if (this::itemType.isInitialized) itemType.hashCode() else 0)
        return result
    }
}
