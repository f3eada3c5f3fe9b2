/*
 * Describes a category by string id and name plus an integer parent id.
 */
package com.pridavo.oneplay.data.repository

data class B2CCategory(
    val category_id: String,
    val category_name: String,
    val parent_id: Int
)
