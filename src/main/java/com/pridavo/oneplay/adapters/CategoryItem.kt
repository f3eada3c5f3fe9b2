/*
 * Contract for a category row: a string id and a display name.
 */
package com.pridavo.oneplay.adapters

interface CategoryItem {
    val id: String
    val name: String
}
