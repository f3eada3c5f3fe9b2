/*
 * Shows a mobile home screen built from the categories HomeViewModel emits, in a RecyclerView that
 * chains AppAdapter rows with a footer that shows a content count. onViewCreated attaches the
 * adapters, lays a centred empty-state TextView over the layout and starts three collectors that
 * are tied to the lifecycle: auto-update state, refresh events and view model state. Only after
 * that does it request the home data. On success, displayHome picks and trims categories, sets a
 * view type on each item and category, submits them and updates the empty message from hasContent.
 * It then counts the active provider's content on the IO dispatcher for the footer. The
 * "myListOnly" argument changes both the categories chosen and the empty text.
 */
package com.pridavo.oneplay.fragments.home

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.Target
import com.pridavo.oneplay.OnePlayApp
import com.pridavo.oneplay.R
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.databinding.FragmentHomeMobileBinding
import com.pridavo.oneplay.models.Category
import com.pridavo.oneplay.ui.MobileHomeFooterAdapter
import com.pridavo.oneplay.ui.MobileLibraryDesign
import com.pridavo.oneplay.utils.ContentAutoUpdateManager
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeMobileFragment : Fragment() {
    private var _binding: FragmentHomeMobileBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    /**
     * The adapters are fields, so they outlive any one view and are attached again by
     * initializeHome each time a view is created.
     */
    private val appAdapter = AppAdapter()
    private val footerAdapter = MobileHomeFooterAdapter()
    private lateinit var database: AppDatabase
    private lateinit var viewModel: HomeViewModel
    /**
     * Holds the last usable background as a String, so updateBackground(null) can reuse it.
     */
    private var lastBackgroundUri: String? = null
    private var emptyMessage: TextView? = null
    /**
     * Set only by displayHome, so it stays false until the first successful load and the empty
     * message is shown until then.
     */
    private var hasContent = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHomeMobileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        database = AppDatabase.getInstance(requireContext())
        // Built with a direct constructor call, so every view creation gets a new instance.
        viewModel = HomeViewModel(database, true)

        // Attaches the adapters before any collector can deliver a state.
        initializeHome()

        emptyMessage = MobileLibraryDesign.text(
            requireContext(),
            "Building your library",
            22f,
            true
        ).apply {
            gravity = Gravity.CENTER
            // Converts 32dp to pixels; at density 2.0 this gives 64 px.
            val padding = (32 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            // Added as the last child of the root ConstraintLayout, so it is drawn above the
            // earlier children. Size 0 with all four sides tied to the parent makes it fill the
            // parent.
            binding.root.addView(
                this,
                ConstraintLayout.LayoutParams(0, 0).apply {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }
            )
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Any change in auto-update state only redraws the empty message; the collection
            // pauses while the view is below STARTED.
            ContentAutoUpdateManager.autoUpdateState
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect { updateEmptyState() }
        }

        // Observe content refresh events
        viewLifecycleOwner.lifecycleScope.launch {
            // Null events are ignored; any other event reloads the whole home.
            OnePlayApp.getContentRefreshViewModel(requireActivity().application).refreshEvent.flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED).collect { event ->
                event?.let {
                    // Force a full refresh of the home content
                    viewModel.getHome()
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).collect {
                Log.d("HomeMobileFragment", "Received state: $it")
                when (it) {
                    is HomeViewModel.State.Loading -> {
                        Log.d("HomeMobileFragment", "Showing loading state")
                        binding.isLoadingMobile.root.visibility = View.VISIBLE
                        binding.isLoadingMobile.pbIsLoading.visibility = View.VISIBLE
                        binding.isLoadingMobile.gIsLoadingRetry.visibility = View.GONE
                    }

                    is HomeViewModel.State.FailedLoading -> {
                        Log.d("HomeMobileFragment", "Showing failed state: ${it.error.message}")
                        // Shows an empty toast when the error has no message.
                        Toast.makeText(requireContext(), it.error.message ?: "", Toast.LENGTH_SHORT)
                            .show()
                        binding.isLoadingMobile.pbIsLoading.visibility = View.GONE
                        binding.isLoadingMobile.gIsLoadingRetry.visibility = View.VISIBLE
                        // The retry listener is set again on every failure and replaces the
                        // previous one.
                        binding.isLoadingMobile.btnRetry.setOnClickListener { viewModel.getHome() }
                        binding.rvHomeMobile.visibility = View.GONE
                    }

                    is HomeViewModel.State.SuccessLoading -> {
                        Log.d(
                            "HomeMobileFragment",
                            "Showing success state with ${it.categories.size} categories"
                        )
                        it.categories.forEach { category ->
                            Log.d(
                                "HomeMobileFragment",
                                "Category: ${category.name} with ${category.list.size} items"
                            )
                        }
                        // displayHome suspends until the footer count is read, so the list and
                        // overlay visibility change only after that.
                        displayHome(it.categories)
                        binding.rvHomeMobile.visibility = View.VISIBLE
                        binding.isLoadingMobile.root.visibility = View.GONE
                    }
                }
            }
        }
        // The first load is requested only after all collectors are in place, so its states are
        // not missed.
        viewModel.getHome()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Must run before _binding is cleared, because it reads the list through binding.
        appAdapter.onSaveInstanceState(binding.rvHomeMobile)
        emptyMessage = null
        _binding = null
    }

    fun updateBackground(uri: Any?) {
        Log.d("HomeMobileFragment", "updateBackground: uri=$uri")

        // Use the provided URI if available, fall back to the last known URI, or use a default image
        var finalUri: Any? = uri ?: lastBackgroundUri
        // A non-null value is used unless it is a blank String. For example, uri="" is non-null,
        // so lastBackgroundUri is never consulted, and the blank check then falls through to the
        // fallback drawable.
        if (finalUri != null && (finalUri !is String || finalUri.isNotBlank())) {
            Log.d("HomeMobileFragment", "Using provided background: $finalUri")
            // Save this URI for future use
            lastBackgroundUri = finalUri.toString()
        } else {
            Log.d("HomeMobileFragment", "Using fallback image - backgroundUri is null or blank")
            finalUri = R.drawable.backdrop_fallback
        }

        // Loads at the image's original size and caches the decoded resource on disk.
        Glide.with(requireContext()).load(finalUri).centerCrop()
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(false)
            .transition(DrawableTransitionOptions.withCrossFade()).into(binding.ivHomeBackgroundMobile)
    }

    private fun initializeHome() {
        binding.rvHomeMobile.apply {
            visibility = View.VISIBLE
            // Scroll state is restored only once the adapter holds items, not onto an empty list.
            appAdapter.stateRestorationPolicy =
                RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
            adapter = ConcatAdapter(appAdapter, footerAdapter)
        }
    }

    private fun updateEmptyState() {
        emptyMessage?.let { message ->
            message.visibility = if (hasContent) View.GONE else View.VISIBLE
            val updateState = ContentAutoUpdateManager.autoUpdateState.value
            // My List wins over the update states; after it comes Updating, then Error, then the
            // default text.
            message.text = when {
                arguments?.getBoolean("myListOnly") == true ->
                    "Saved for you.\n\nOpen a movie, show or channel and add it to My List."

                updateState is ContentAutoUpdateManager.AutoUpdateState.Updating ->
                    "Building your library\n\n${updateState.message}\nYour content will appear here when it is ready."

                updateState is ContentAutoUpdateManager.AutoUpdateState.Error ->
                    "Library update failed\n\n${updateState.message}\nOpen provider settings to retry."

                else ->
                    "Your library is ready for content\n\nRefresh your provider to load available channels, movies and shows."
            }
        }
    }

    private suspend fun displayHome(categories: List<Category>) {
        val myListOnly = arguments?.getBoolean("myListOnly") == true
        val categoriesWithItemType = mutableListOf<Category>()

        // Looks up sourceName, then the fallback name, and skips the category if neither is found
        // or the list is empty. For example, if "Recently Added Movies" is missing and "Movies"
        // has 40 items, the result is "Recently added movies" with the first 18.
        fun addCategory(sourceName: String, visibleName: String, emptyFallbackName: String? = null) {
            val sourceCategory = categories.firstOrNull { it.name == sourceName }
                ?: emptyFallbackName?.let { fallback -> categories.firstOrNull { it.name == fallback } }
            if (sourceCategory != null && sourceCategory.list.isNotEmpty()) {
                // The limit checks sourceName, not the name of the category actually found.
                val limit = if (sourceName == "Live TV") 12 else 18
                categoriesWithItemType.add(
                    sourceCategory.copy(
                        name = visibleName,
                        list = sourceCategory.list.take(limit)
                    )
                )
            }
        }

        if (myListOnly) {
            addCategory("Favorite movies", "Movies")
            addCategory("Favorite TV shows", "TV Shows")
            addCategory("Favorite channels", "Channels")
        } else {
            // Featured keeps only its first item and is added first, so it sits at the top. Its
            // name stays "Featured", which later selects the swiper type.
            categories.firstOrNull { it.name == "Featured" }?.let { featured ->
                categoriesWithItemType.add(
                    featured.copy(list = featured.list.take(1))
                )
            }
            addCategory("Continue Watching", "Continue watching")
            addCategory("Recently Added Movies", "Recently added movies", "Movies")
            addCategory("Live TV", "Live now")
            addCategory("Recently Added TV Shows", "Discover TV shows", "TV Shows")
        }

        // take keeps the same item objects, so these itemType changes also apply to the items in
        // the input categories. Items of other classes keep their current type.
        categoriesWithItemType.forEach { category ->
            category.list.forEach { item ->
                item.itemType = when (item) {
                    is com.pridavo.oneplay.models.Movie -> AppAdapter.Type.MOVIE_HOME_MOBILE_ITEM
                    is com.pridavo.oneplay.models.TvShow -> AppAdapter.Type.TV_SHOW_HOME_MOBILE_ITEM
                    is com.pridavo.oneplay.models.Channel -> AppAdapter.Type.CHANNEL_HOME_MOBILE_ITEM
                    is com.pridavo.oneplay.models.Episode -> AppAdapter.Type.EPISODE_HOME_MOBILE_ITEM
                    else -> item.itemType
                }
            }
            // 16dp between items, converted to pixels the same way as the message padding.
            category.itemSpacing = (16 * resources.displayMetrics.density).toInt()
            category.itemType = if (category.name == "Featured") {
                AppAdapter.Type.CATEGORY_MOBILE_SWIPER
            } else {
                AppAdapter.Type.CATEGORY_MOBILE_ITEM
            }
        }

        // addCategory drops empty lists, so only a Featured category with no items can add an
        // entry that has nothing in it.
        hasContent = categoriesWithItemType.any { it.list.isNotEmpty() }
        appAdapter.submitList(categoriesWithItemType)
        updateEmptyState()

        val activeProvider = CustomProviderManager.getActiveProvider()
        // The count is 0 when there is no active provider, in My List mode or when nothing is
        // shown. Otherwise it sums the movie, TV show and channel counts off the main thread.
        val totalContentCount = if (activeProvider == null || myListOnly || !hasContent) 0 else {
            withContext(Dispatchers.IO) {
                database.movieDao().getCountByProvider(activeProvider.id) +
                    database.tvShowDao().getCountByProvider(activeProvider.id) +
                    database.channelDao().getChannelCount(activeProvider.id)
            }
        }
        footerAdapter.update(totalContentCount)
    }

}
