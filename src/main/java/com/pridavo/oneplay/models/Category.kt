package com.pridavo.oneplay.models

import com.pridavo.oneplay.adapters.AppAdapter

/**
 * A named row of items on the home screens. itemSpacing is in pixels; rowCount 2 marks a two-row
 * shelf. Like itemType, both sit outside the constructor, so copy() does not carry them over.
 */
data class Category(
    var name: String,
    val list: List<AppAdapter.Item>
) : AppAdapter.Item {
    var itemSpacing: Int = 0
    var rowCount: Int = 1

    override lateinit var itemType: AppAdapter.Type
}
