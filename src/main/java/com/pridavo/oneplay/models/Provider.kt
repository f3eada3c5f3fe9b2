/*
 * An adapter item that pairs a providers.Provider with display metadata.
 */
package com.pridavo.oneplay.models

import com.pridavo.oneplay.adapters.AppAdapter

class Provider(
    val name: String,
    val logo: String,
    val language: String,
    val provider: com.pridavo.oneplay.providers.Provider
) : AppAdapter.Item {
    /**
     * Reading it before assignment throws UninitializedPropertyAccessException.
     */
    override lateinit var itemType: AppAdapter.Type
}
