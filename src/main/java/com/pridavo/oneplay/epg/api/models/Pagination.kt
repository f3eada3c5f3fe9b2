/*
 * Page position and totals for a paged list; per_page may be absent.
 */
package com.pridavo.oneplay.epg.api.models

data class Pagination(
    val page: Int,
    val per_page: Int?,
    val total_pages: Int,
    val total_items: Int
)
