/*
 * Adapts an owner-producing function into a supplier that calls it afresh on each invoke, with no
 * caching.
 */
package com.pridavo.oneplay.fragments.search

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerSupplier(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
