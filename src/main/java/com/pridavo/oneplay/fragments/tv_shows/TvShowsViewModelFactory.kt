/*
 * Builds a TvShowsViewModel from the fragment's application whatever class is requested, so the
 * unchecked cast holds only when callers ask for that type. requireActivity throws if the fragment
 * is not attached.
 */
package com.pridavo.oneplay.fragments.tv_shows

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

private class TvShowsViewModelFactory(
    private val fragment: TvShowsTvFragment,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        TvShowsViewModel(fragment.requireActivity().application) as T
}
