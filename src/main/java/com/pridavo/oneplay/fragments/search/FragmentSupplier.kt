/*
 * Wraps one fixed Fragment as a function that returns that same instance on every call.
 */
package com.pridavo.oneplay.fragments.search

import androidx.fragment.app.Fragment

class FragmentSupplier(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
