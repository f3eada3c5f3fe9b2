/*
 * Returns the ViewModelStore of the lazily resolved owner, so the owner is only resolved once a
 * store is first requested.
 */
package com.pridavo.oneplay.fragments.search

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreSupplier(private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
