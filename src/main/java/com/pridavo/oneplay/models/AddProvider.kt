/*
 * A list item with no data of its own beyond an adapter type.
 */
package com.pridavo.oneplay.models

import com.pridavo.oneplay.adapters.AppAdapter

class AddProvider : AppAdapter.Item {
    override lateinit var itemType: com.pridavo.oneplay.adapters.AppAdapter.Type
}
