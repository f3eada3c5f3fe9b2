/*
 * Carries page position and totals; only per_page may be null.
 */
package com.pridavo.oneplay.data.repository

data class B2CPagination(
    val page: Int,
    val per_page: Int?,
    val total_pages: Int,
    val total_items: Int
)
