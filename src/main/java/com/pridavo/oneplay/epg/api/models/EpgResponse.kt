/*
 * Wraps a list of EpgListing entries under the field epg_listings.
 */
package com.pridavo.oneplay.epg.api.models

data class EpgResponse(
    val epg_listings: List<EpgListing>
)
