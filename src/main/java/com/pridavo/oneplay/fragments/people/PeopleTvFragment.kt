/*
 * Shows one person's name and photo, then fills a filmography grid with titles fetched from the
 * active provider. On touch devices a three-column RecyclerView shows the titles; otherwise a
 * five-column vertical grid does, and the unused view is hidden. Both views share one adapter.
 * Each title is tagged with the item type that fits the chosen layout before the list is
 * submitted.
 */
package com.pridavo.oneplay.fragments.people

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.pridavo.oneplay.R
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.databinding.FragmentPeopleTvBinding
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.DeviceTypeDetector
import com.pridavo.oneplay.utils.PeopleLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A cast member's page (the "people" destination of both navigation graphs): name and photo, and
 * the movies and shows the provider finds for that name. A title opens its own page.
 */
class PeopleTvFragment : Fragment() {

    private var _binding: FragmentPeopleTvBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, because _binding is null outside
     * the view's lifetime.
     */
    private val binding get() = _binding!!
    private val args by navArgs<PeopleTvFragmentArgs>()
    /**
     * Created once per fragment instance and attached to whichever list view the device type
     * selects.
     */
    private val appAdapter = AppAdapter()
    private var isTouchDevice = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPeopleTvBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Counts phones and tablets as touch devices; this one flag picks both the list view and
        // the item types set in loadFilmography.
        isTouchDevice = DeviceTypeDetector.isMobile(requireContext()) || DeviceTypeDetector.isTablet(requireContext())

        binding.tvPeopleName.text = args.name
        Glide.with(this).load(args.image).placeholder(R.drawable.notfound).error(R.drawable.notfound)
            .centerCrop().into(binding.ivPeopleImage)
        // The provider knows no dates or places for a person.
        binding.gPeopleBirthday.visibility = View.GONE
        binding.gPeopleBirthplace.visibility = View.GONE
        binding.gPeopleDeathday.visibility = View.GONE

        if (isTouchDevice) {
            binding.vgvPeopleFilmography.visibility = View.GONE
            binding.rvPeopleFilmographyMobile.layoutManager = GridLayoutManager(requireContext(), 3)
            binding.rvPeopleFilmographyMobile.adapter = appAdapter
        } else {
            binding.rvPeopleFilmographyMobile.visibility = View.GONE
            binding.vgvPeopleFilmography.setNumColumns(5)
            binding.vgvPeopleFilmography.adapter = appAdapter
        }
        // Runs after the adapter is attached, so the submitted list has a view to fill.
        loadFilmography()
    }

    private fun loadFilmography() {
        binding.isLoading.root.visibility = View.VISIBLE
        // This scope is tied to the view lifecycle and is cancelled when the view is destroyed, so
        // binding is not touched after onDestroyView.
        viewLifecycleOwner.lifecycleScope.launch {
            val people = withContext(Dispatchers.IO) {
                try {
                    // Gives null when no provider is active, the same result as a failed load.
                    CustomProviderManager.getActiveProvider()?.let { PeopleLoader(args.id, 1)(it) }
                } catch (e: Exception) {
                    Log.e("PeopleTvFragment", "Failed to load titles for ${args.name}", e)
                    null
                }
            }
            // A null result becomes an empty list, which clears the grid. onEach changes each
            // item's itemType in place and leaves other item kinds unchanged.
            val items = people?.filmography.orEmpty().onEach { item ->
                when (item) {
                    is Movie -> item.itemType = if (isTouchDevice) AppAdapter.Type.MOVIE_MOBILE_ITEM else AppAdapter.Type.MOVIE_GRID_TV_ITEM
                    is TvShow -> item.itemType = if (isTouchDevice) AppAdapter.Type.TV_SHOW_MOBILE_ITEM else AppAdapter.Type.TV_SHOW_GRID_TV_ITEM
                }
            }
            appAdapter.submitList(items)
            // Hidden on success, on failure and on an empty result alike.
            binding.isLoading.root.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
