/*
 * One page of category search results, with the total count and a flag for more pages.
 */
package com.pridavo.oneplay.models

data class SearchCategoryPage<T>(
    val items: List<T>,
    val total: Int,
    val hasMore: Boolean
)
