/*
 * Holds a required list of B2CEPGListing entries, which may be empty.
 */
package com.pridavo.oneplay.data.repository

data class B2CEPGResponse(
    val epg_listings: List<B2CEPGListing>
)
