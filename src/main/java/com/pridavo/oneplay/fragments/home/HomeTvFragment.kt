/*
 * Builds the TV home screen: a vertical grid of category shelves under a hero header that
 * describes the focused title, plus an in-place detail state that hides the grid, enlarges the
 * header and shows either movie action buttons or a seasons grid. The view model's state is
 * collected while the view is started, and displayHome turns a category list into adapter rows. A
 * global focus listener prefetches full details into cachedMovies and cachedTvShows and schedules
 * a debounced header update that shows only cached data. isDetailState is shared by nearly every
 * path: focus, scroll and header handlers return early while it is set, and the Back callback uses
 * it to choose between leaving the detail state and passing Back on. setupInlineHeader must run
 * before any detail transition, because those animate from the headerHeight it computes, and every
 * posted or asynchronous callback rechecks _binding because onDestroyView nulls it.
 */
package com.pridavo.oneplay.fragments.home

import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.ListPopupWindow
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.HorizontalGridView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pridavo.oneplay.R
import com.pridavo.oneplay.adapters.AppAdapter
import com.pridavo.oneplay.adapters.SeasonRowAdapter
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.databinding.FragmentHomeTvBinding
import com.pridavo.oneplay.fragments.BaseTvFragment
import com.pridavo.oneplay.fragments.tv_shows.toggleFavorite
import com.pridavo.oneplay.models.Category
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Episode
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.Season
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.models.Video
import com.pridavo.oneplay.ui.PinEntryDialog
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.DeviceTypeDetector
import com.pridavo.oneplay.utils.PinManager
import com.pridavo.oneplay.utils.PlayerNavigationHelper
import com.pridavo.oneplay.utils.UserPreferences
import com.pridavo.oneplay.utils.format
import com.pridavo.oneplay.views.HomeFocusNavigation
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Fields belong to the fragment instance while views exist only between onCreateView and
 * onDestroyView, so the caches, the adapter and the saved selection indices outlast a recreated
 * view; headerInitialized is the exception and is reset so the new view is measured again.
 */
class HomeTvFragment : BaseTvFragment() {

    /**
     * Internal visibility lets other code in the same module read and replace the binding; it is
     * null before onCreateView and after onDestroyView.
     */
    internal var _binding: FragmentHomeTvBinding? = null
    /**
     * Throws a NullPointerException when read outside the view lifecycle, which is why posted
     * runnables, animator listeners and Glide callbacks read _binding instead.
     */
    private val binding get() = _binding!!
    /**
     * Same precondition as binding: call it only while the view exists.
     */
    internal fun getBinding() = binding

    /**
     * Created once per fragment instance, so its item list survives view recreation; displayHome
     * compares against that list to detect the first load and to find the previously focused item.
     */
    private val appAdapter = AppAdapter()

    /**
     * Both lateinit fields are assigned in onViewCreated; reading either earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var viewModel: HomeViewModel
    internal lateinit var database: AppDatabase
    /**
     * True only when the device is neither a phone nor a tablet; it decides whether the Back
     * callback is installed and whether the left and right key hooks do anything.
     */
    private var isTvDevice = false

    // Store the currently selected item type and data for state management
    internal var currentItemType: ItemType? = null
    /**
     * Points at the object actually displayed, which is the cached copy when one exists; click
     * handlers read it at click time, and exitDetailState clears it.
     */
    internal var currentSelectedMovie: Movie? = null
    /**
     * Same role for shows; loadSeasonsAndEpisodes swaps it for the cached show when that show
     * already has seasons.
     */
    internal var currentSelectedTvShow: TvShow? = null
    /**
     * Holds the id string of the last movie or show whose header update was requested; episodes
     * never set it directly, since callers pass the episode's show instead.
     */
    internal var currentFocusedItemId: String? = null

    // Track if grid listeners are already set up
    private var headerInitialized = false
    /**
     * Only the latest pending hero update is kept; scheduling a new one removes the previous
     * runnable first.
     */
    private var heroUpdateRunnable: Runnable? = null
    private val heroUpdateHandler = Handler(Looper.getMainLooper())
    /**
     * With 150 ms, D-pad moves across tiles faster than that update the header only for the tile
     * the user stops on: three presses 100 ms apart produce one update, 150 ms after the third.
     */
    private val HERO_UPDATE_DEBOUNCE_MS = 150L
    /**
     * onDestroyView removes any runnable still pending here before the view goes away.
     */
    private var headerFocusRunnable: Runnable? = null
    private val headerFocusHandler = Handler(Looper.getMainLooper())
    private val HEADER_FOCUS_DEBOUNCE_MS = 300L

    /**
     * Kept so onDestroyView can detach it from the grid's ViewTreeObserver; it is assigned only on
     * devices that are neither phones nor tablets.
     */
    private var globalFocusListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null

    /**
     * Two-stage vertical layout:
     * - collapsed: rows sit very low and overlap the huge backdrop
     * - expanded: rows move up after user interaction
     */
    private var headerHeight = 0  // Will be set dynamically in setupInlineHeader()
    /**
     * Set in setupInlineHeader to 62 percent of the screen height; with a 1080 px root this is 669
     * px.
     */
    private var rowsCollapsedTopPadding = 0
    /**
     * Set to 56 percent, 604 px for a 1080 px root, so expanding raises the rows by about 65 px.
     */
    private var rowsExpandedTopPadding = 0

    /**
     * Set by expandRows and reset only by setupInlineHeader, so the expansion animation runs at
     * most once per header setup.
     */
    private var rowsExpanded = false

    /** True while a two-row shelf is focused. */
    private var twoRowShelfFocused = false

    /**
     * Kept so a later expansion, a two-row toggle or onDestroyView can cancel a running padding
     * animation before it writes stale values.
     */
    private var rowsExpansionAnimator: ValueAnimator? = null

    // Detail State (State 2) properties
    internal var isDetailState = false
    /**
     * Updated by the seasons adapter's focus callbacks and reset to 0 when the detail state ends.
     */
    private var selectedSeasonIndex = 0  // For TV shows: currently focused season
    
    // Pre-fetched data cache for instant navigation (no API calls when entering detail state)
    internal val cachedMovies: MutableMap<String, Movie> = ConcurrentHashMap()
    /**
     * Keys are the item id converted with toString, the same form isDataReadyForMovie and
     * isDataReadyForTvShow look up. Concurrent maps allow access both from the main thread and
     * from the IO coroutines launched by the prefetch methods.
     */
    internal val cachedTvShows: MutableMap<String, TvShow> = ConcurrentHashMap()
    // Track items being pre-fetched to avoid duplicate requests
    internal val fetchingMovieIds: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * An id is added on the caller's thread before the IO coroutine starts and removed in that
     * coroutine's finally block, so each set is touched from two threads and is a concurrent key
     * set.
     */
    internal val fetchingTvShowIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

    // Callback to handle Back button
    private var backPressedCallback: OnBackPressedCallback? = null

    // Track focus state for preserving position during navigation
    private var lastFocusedRowPosition: Int = -1
    /**
     * Adapter index of the row the detail state was opened from, -1 until then; displayHome remaps
     * it by category name when the list changes, and restoreHomeFocus clamps -1 to row 0.
     */
    private var selectedCategoryIndex: Int = -1  // Original category index (adapter index)
    /**
     * Tile position inside that row; -1 or an out-of-range value is clamped when focus is
     * restored.
     */
    private var selectedItemPositionInCategory: Int = -1  // Original item position within original category

    // Track if player is being launched (to restore state when returning from player)
    private var isLaunchingPlayer = false

    /**
     * Chooses which detail UI the exit and restore paths tear down or rebuild: the action button
     * bar for movies, the seasons grid for shows.
     */
    enum class ItemType {
        MOVIE, TV_SHOW
    }

    /**
     * Holds the displayed show's seasons; when loaded from cache they are sorted by season number,
     * and a season's row in the seasons grid is its list index plus one, because row 0 is the
     * button row.
     */
    internal var currentSeasons = listOf<Season>()

    // Store the last played episode position for returning from player
    private var lastPlayedSeasonIndex = -1
    /**
     * Index of the played episode within its season's episodes sorted by number, not the episode
     * number itself; -1 in either field means there is nothing to restore.
     */
    private var lastPlayedEpisodePosition = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the fragment manager attaches the returned root.
        _binding = FragmentHomeTvBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The database and view model are created before anything else because the state collection
     * started below reads viewModel, and the detail paths later read database.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        database = AppDatabase.getInstance(requireContext())
        // A custom factory is needed because HomeViewModel takes the database in its constructor;
        // the model is scoped to this fragment, so it survives configuration changes and is
        // cleared when the fragment is destroyed for good.
        viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    HomeViewModel(database) as T
            }
        )[HomeViewModel::class.java]

        // The inverse of initializeHome's isPhoneOrTablet test; a device reported as either mobile
        // or tablet is not treated as TV.
        isTvDevice = !DeviceTypeDetector.isMobile(requireContext()) &&
                !DeviceTypeDetector.isTablet(requireContext())

        Log.d("HomeTvFragment", "onViewCreated - isTvDevice: $isTvDevice")

        // Initialize home (grid views) first
        initializeHome()

        // Set up back button handling
        // IMPORTANT: This must be called after initializeHome() and use viewLifecycleOwner
        if (isTvDevice) {
            Log.d("HomeTvFragment", "Setting up back button handling for TV device")
            setupBackButtonHandling()
        } else {
            // On phones and tablets no callback is registered, so Back follows the activity's
            // default handling.
            Log.d("HomeTvFragment", "NOT a TV device, skipping back button handling")
        }

        // flowWithLifecycle collects only while the view lifecycle is at least STARTED and
        // restarts collection when it returns there, so no state is rendered while the fragment is
        // stopped, for example under the player.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect(HomeTvStateCollector(this@HomeTvFragment))
        }
        viewModel.getHome()
    }

    /**
     * isLaunchingPlayer is set just before a player launch, so a resume with it set and the detail
     * state still active means the user came back from playback; the flag is cleared on every
     * resume so a later unrelated resume is not mistaken for a return from the player.
     */
    override fun onResume() {
        super.onResume()
        // If we were in detail state AND came back from the player, restore the detail state UI
        // lastPlaybackPositionMillis is already updated in the database by the player
        // but currentSelectedMovie/currentSelectedTvShow objects have stale data
        if (isLaunchingPlayer && isDetailState) {
            isLaunchingPlayer = false
            restoreDetailStateUI()
        } else {
            isLaunchingPlayer = false
            // Every other resume just hides the loading overlay.
            binding.isLoading.root.visibility = View.GONE
        }
    }

    /**
     * Cleanup runs while _binding is still set, because removing the focus listener and handing
     * the grid to the adapter need the views; nulling _binding last turns every pending callback
     * that checks it into a no-op, and pending hero and header runnables are removed so they
     * cannot fire against a view that is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        rowsExpansionAnimator?.cancel()
        rowsExpansionAnimator = null
        globalFocusListener?.let { binding.vgvHome.viewTreeObserver.removeOnGlobalFocusChangeListener(it) }
        globalFocusListener = null
        headerFocusRunnable?.let { headerFocusHandler.removeCallbacks(it) }
        heroUpdateRunnable?.let { heroUpdateHandler.removeCallbacks(it) }
        // Runs before _binding is nulled, since the grid is reachable only through the binding.
        binding.vgvHome.let { rv ->
            appAdapter.onSaveInstanceState(rv)
        }
        // Reset so the next view's first displayHome call measures the new root and installs the
        // header sizes, alignment and scroll listener again.
        headerInitialized = false
        _binding = null
    }

    /**
     * Finds the item the user is currently focused on inside a category row.
     * Tries the leanback row first, then the regular row.
     */
    private fun findFocusedItemInCategory(rowView: View, category: Category): Any? {
        // A row holds either a leanback grid or a regular one, and the first id found wins.
        // selectedPosition is checked against the category list because it can be -1 or past the
        // end when the list changed; in those cases, and when no grid is found, the first item is
        // returned, and null comes back only for an empty list. Example: a list of 5 with
        // selectedPosition 7 returns item 0.
        val hgv = rowView.findViewById<HorizontalGridView>(R.id.hgv_leanback_category)
            ?: rowView.findViewById(R.id.hgv_category)
        if (hgv != null) {
            val selectedIndex = hgv.selectedPosition
            if (selectedIndex >= 0 && selectedIndex < category.list.size) {
                return category.list[selectedIndex]
            }
        }
        // Fallback: return first item
        return category.list.firstOrNull()
    }

    /**
     * Null or a blank string loads the fallback drawable; any other value, such as a URL string,
     * goes to Glide unchanged. SIZE_ORIGINAL asks for the full-size image rather than one scaled
     * to the view, the RESOURCE disk strategy stores the decoded, transformed result, and the
     * cross-fade blends the old background into the new one.
     */
    fun updateBackground(uri: Any?) {
        val requestModel = when {
            uri == null -> R.drawable.backdrop_fallback
            uri is String && uri.isBlank() -> R.drawable.backdrop_fallback
            else -> uri
        }
        Glide.with(requireContext())
            .load(requestModel)
            .centerCrop()
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(false)
                .transition(DrawableTransitionOptions.withCrossFade())
            .into(binding.ivHomeBackground)
    }

    /**
     * Configures the home grid for the device type and, on TV-like devices, installs the focus
     * listener that drives prefetching and the hero header.
     */
    private fun initializeHome() {
        val isPhoneOrTablet = DeviceTypeDetector.isMobile(requireContext())
                || DeviceTypeDetector.isTablet(requireContext())

        binding.vgvHome.apply {
            visibility = View.VISIBLE
            // Without an item animator, rows replaced by submitList are rebound in place with no
            // change animations.
            itemAnimator = null
            
            // PREVENT_WHEN_EMPTY holds back the restored scroll position until the adapter has
            // items, so a restore against the empty list before the first submitList does not land
            // at the top.
            appAdapter.stateRestorationPolicy = 
                RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
            
            adapter = appAdapter
            // 16dp spacing between rows.
            val spacing = (16 * resources.displayMetrics.density).toInt()
            setItemSpacing(spacing)

            // On touch devices the grid itself is not a focus stop and its children are offered
            // focus first; on TV focus is requested after the first layout pass through post.
            if (isPhoneOrTablet) {
                isFocusable = false
                isFocusableInTouchMode = true
                descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
            } else {
                post { requestFocus() }
            }
        }

        // The mobile list is always hidden; the same vertical grid serves every device type.
        binding.rvHomeMobile.visibility = View.GONE

        if (!isPhoneOrTablet) {
            // Fires for every focus change in the window tree. The walk climbs from the new focus
            // to the direct child of the grid; when focus is outside the grid the walk ends at
            // null and the event is ignored.
            globalFocusListener = ViewTreeObserver.OnGlobalFocusChangeListener { _, newFocus ->
                if (newFocus == null || _binding == null || isDetailState) return@OnGlobalFocusChangeListener

                // Find which row the newly focused view belongs to
                var rowView: View? = newFocus
                while (rowView != null && rowView.parent != binding.vgvHome) {
                    rowView = rowView.parent as? View
                }
                if (rowView == null) return@OnGlobalFocusChangeListener

                val rowPosition = binding.vgvHome.getChildAdapterPosition(rowView)
                if (rowPosition == RecyclerView.NO_POSITION) return@OnGlobalFocusChangeListener
                // Only a change of row gets past this point; moves between tiles of the same row
                // return here, so this listener acts when the user enters a row, using that row's
                // selected tile.
                if (rowPosition == lastFocusedRowPosition) return@OnGlobalFocusChangeListener
                lastFocusedRowPosition = rowPosition

                // Rows that are not categories are ignored.
                val category = appAdapter.items.getOrNull(rowPosition) as? Category ?: return@OnGlobalFocusChangeListener
                // The two-row layout is decided on every row change, before the tile lookup, so it
                // switches even for rows whose focused tile has no header data.
                setTwoRowShelfFocused(category.rowCount == 2)

                val focusedItem = findFocusedItemInCategory(rowView, category) ?: return@OnGlobalFocusChangeListener

                // Movies and shows are prefetched and their header update scheduled; an episode
                // uses its show and is skipped when it has none; channels and any other type leave
                // the header unchanged.
                when (focusedItem) {
                    is Movie -> {
                        preFetchMovieData(focusedItem)
                        updateFeaturedHeaderForFocusedItem(focusedItem)
                    }
                    is TvShow -> {
                        preFetchTvShowData(focusedItem)
                        updateFeaturedHeaderForFocusedItem(focusedItem)
                    }
                    is Episode -> {
                        val tvShow = focusedItem.tvShow
                        if (tvShow != null) {
                            preFetchTvShowData(tvShow)
                            updateFeaturedHeaderForFocusedItem(tvShow)
                        }
                    }
                    else -> {}
                }
            }
            globalFocusListener?.let { binding.vgvHome.viewTreeObserver.addOnGlobalFocusChangeListener(it) }
        }
    }

    /**
     * Captures the pre-update state first: whether the adapter was empty, whether the grid had
     * focus, the selected row, and the key of the tile selected inside it. The rows are then
     * rebuilt in a fixed order, submitted in one pass, and focus is moved back to the same
     * category and tile by name and key rather than by index.
     */
    internal fun displayHome(categories: List<Category>) {
        Log.d("HomeTvFragment", "displayHome called with ${categories.size} categories")
        // Detect First Load before updating the list
        val isFirstLoad = appAdapter.items.isEmpty()
        val hasFocus = binding.vgvHome.hasFocus()
        val oldSelectedRowPosition = binding.vgvHome.selectedPosition

        val oldCategory = appAdapter.items.getOrNull(oldSelectedRowPosition) as? Category
        val oldRowView = binding.vgvHome.findViewHolderForAdapterPosition(oldSelectedRowPosition)?.itemView
        val oldRecyclerView = oldRowView?.findViewById<HorizontalGridView>(R.id.hgv_leanback_category)
            ?: oldRowView?.findViewById(R.id.hgv_category)

        // The type prefix keeps equal ids of different types apart: movie 12 gives "movie:12" and
        // show 12 gives "show:12". Other types fall back to toString, so they match only when
        // their string forms are equal.
        fun Any.homeItemKey(): String = when (this) {
            is Movie -> "movie:${id}"
            is Episode -> "episode:${id}"
            is TvShow -> "show:${id}"
            is Channel -> "channel:${id}"
            else -> toString()
        }

        // Cache the remembered focused item BEFORE submitList to avoid holder dependency
        val rememberedFocusedItemKey = oldCategory
            ?.list
            ?.getOrNull(oldRecyclerView?.selectedPosition ?: -1)
            ?.homeItemKey()

        // Rows are added in the fixed order of the blocks below, whatever the incoming order; each
        // category is found by its exact source name, only the first match per name is used,
        // categories with other names are dropped, and empty ones are left out of the adapter.
        val mobileItems = mutableListOf<AppAdapter.Item>()
        
        // Renaming mutates the incoming Category, so the same object matches here only while it
        // still carries the source name.
        categories.firstOrNull { it.name == "Recently Watched Channels" }?.let { category ->
            category.name = getString(R.string.home_recently_watched_channels)
            // Only channel items get the grid tile type; items of other classes keep the type they
            // had.
            category.list.forEach { if (it is Channel) it.itemType = AppAdapter.Type.CHANNEL_GRID_TV_ITEM }
            // home_spacing is read in pixels and truncated to an Int.
            category.itemSpacing = resources.getDimension(R.dimen.home_spacing).toInt()
            category.itemType = AppAdapter.Type.CATEGORY_TV_LEANBACK_ITEM
            if (category.list.isNotEmpty()) mobileItems.add(category)
        }

        // Continue Watching is the only row built as CATEGORY_TV_ITEM, so its shelf is found under
        // the regular hgv_category id rather than the leanback one; its episodes and movies get
        // continue-watching tile types, and other item classes keep theirs.
        categories.firstOrNull { it.name == "Continue Watching" }?.let { category ->
            category.name = getString(R.string.home_continue_watching)
            category.list.forEach {
                when (it) {
                    is Episode -> it.itemType = AppAdapter.Type.EPISODE_CONTINUE_WATCHING_TV_ITEM
                    is Movie -> it.itemType = AppAdapter.Type.MOVIE_CONTINUE_WATCHING_TV_ITEM
                }
            }
            category.itemSpacing = resources.getDimension(R.dimen.home_spacing).toInt()
            category.itemType = AppAdapter.Type.CATEGORY_TV_ITEM
            if (category.list.isNotEmpty()) mobileItems.add(category)
        }
        
        // Favorites categories

        categories.firstOrNull { it.name == "Favorite channels" }?.let { category ->
            category.name = getString(R.string.home_favorite_channels)
            category.list.forEach { if (it is Channel) it.itemType = AppAdapter.Type.CHANNEL_GRID_TV_ITEM }
            category.itemSpacing = resources.getDimension(R.dimen.home_spacing).toInt()
            category.itemType = AppAdapter.Type.CATEGORY_TV_LEANBACK_ITEM
            if (category.list.isNotEmpty()) mobileItems.add(category)
        }
        
        categories.firstOrNull { it.name == "Favorite movies" }?.let { category ->
            category.name = getString(R.string.home_favorite_movies)
            // Favorite rows are not given a row count here; only items of the row's own class are
            // retyped.
            category.list.forEach { if (it is Movie) it.itemType = AppAdapter.Type.MOVIE_GRID_TV_ITEM }
            category.itemSpacing = resources.getDimension(R.dimen.home_spacing).toInt()
            category.itemType = AppAdapter.Type.CATEGORY_TV_LEANBACK_ITEM
            if (category.list.isNotEmpty()) mobileItems.add(category)
        }
        
        categories.firstOrNull { it.name == "Favorite TV shows" }?.let { category ->
            category.name = getString(R.string.home_favorite_tv_shows)
            category.list.forEach { if (it is TvShow) it.itemType = AppAdapter.Type.TV_SHOW_GRID_TV_ITEM }
            category.itemSpacing = resources.getDimension(R.dimen.home_spacing).toInt()
            category.itemType = AppAdapter.Type.CATEGORY_TV_LEANBACK_ITEM
            if (category.list.isNotEmpty()) mobileItems.add(category)
        }
        
        // Recently Added categories
        categories.firstOrNull { it.name == "Recently Added Movies" }?.let { category ->
            category.name = "Recently Added Movies"
            // rowCount 2 makes this a two-row shelf, so focusing it hides the hero header through
            // setTwoRowShelfFocused. The name keeps its source text, which the default-item lookup
            // further down matches literally.
            category.rowCount = 2
            category.list.forEach { if (it is Movie) it.itemType = AppAdapter.Type.MOVIE_GRID_TV_ITEM }
            category.itemSpacing = resources.getDimension(R.dimen.home_spacing).toInt()
            category.itemType = AppAdapter.Type.CATEGORY_TV_LEANBACK_ITEM
            if (category.list.isNotEmpty()) mobileItems.add(category)
        }
        
        categories.firstOrNull { it.name == "Recently Added TV Shows" }?.let { category ->
            category.name = "Recently Added TV Shows"
            category.rowCount = 2
            category.list.forEach { if (it is TvShow) it.itemType = AppAdapter.Type.TV_SHOW_GRID_TV_ITEM }
            category.itemSpacing = resources.getDimension(R.dimen.home_spacing).toInt()
            category.itemType = AppAdapter.Type.CATEGORY_TV_LEANBACK_ITEM
            if (category.list.isNotEmpty()) mobileItems.add(category)
        }
        
        // Main content categories
        categories.firstOrNull { it.name == "Movies" }?.let { category ->
            category.name = getString(R.string.category_movies)
            // Movies and TV Shows are two-row shelves as well; Live TV and the favorite rows are
            // not given a row count here.
            category.rowCount = 2
            category.list.forEach { if (it is Movie) it.itemType = AppAdapter.Type.MOVIE_GRID_TV_ITEM }
            category.itemSpacing = resources.getDimension(R.dimen.home_spacing).toInt()
            category.itemType = AppAdapter.Type.CATEGORY_TV_LEANBACK_ITEM
            if (category.list.isNotEmpty()) mobileItems.add(category)
        }
        
        categories.firstOrNull { it.name == "TV Shows" }?.let { category ->
            category.name = getString(R.string.category_tv_shows)
            category.rowCount = 2
            category.list.forEach { if (it is TvShow) it.itemType = AppAdapter.Type.TV_SHOW_GRID_TV_ITEM }
            category.itemSpacing = resources.getDimension(R.dimen.home_spacing).toInt()
            category.itemType = AppAdapter.Type.CATEGORY_TV_LEANBACK_ITEM
            if (category.list.isNotEmpty()) mobileItems.add(category)
        }
        
        categories.firstOrNull { it.name == "Live TV" }?.let { category ->
            category.name = getString(R.string.live_tv)
            category.list.forEach { if (it is Channel) it.itemType = AppAdapter.Type.CHANNEL_GRID_TV_ITEM }
            category.itemSpacing = resources.getDimension(R.dimen.home_spacing).toInt()
            category.itemType = AppAdapter.Type.CATEGORY_TV_LEANBACK_ITEM
            if (category.list.isNotEmpty()) mobileItems.add(category)
        }

        Log.d("HomeTvFragment", "Final items to submit: ${mobileItems.size}")
        mobileItems.forEach { item ->
            when (item) {
                is Category -> Log.d("HomeTvFragment", "Category: ${item.name} with ${item.list.size} items, type: ${item.itemType}")
                is Channel -> Log.d("HomeTvFragment", "Featured Channel: ${item.name}, type: ${item.itemType}")
                else -> Log.d("HomeTvFragment", "Item: ${item::class.java.simpleName}, type: ${item.itemType}")
            }
        }

        // If in detail state, cache current item before updating adapter
        val preFetchedCategory = appAdapter.items.getOrNull(selectedCategoryIndex) as? Category
        // Read from the adapter's old list with the saved indices, before it is replaced; -1 or an
        // out-of-range index yields null, which turns off the remapping below.
        val preFetchedItem = preFetchedCategory?.list?.getOrNull(selectedItemPositionInCategory)
        val preFetchedKey = preFetchedItem?.let { it.homeItemKey() }

        // Update the entire home in one pass
        appAdapter.submitList(mobileItems)

        // Initialize inline header after first submitList
        if (!headerInitialized) {
            // Runs only on the first submitted list of each view; the root may not be measured
            // yet, in which case setupInlineHeader falls back to the display height.
            setupInlineHeader()
        }

        // If we were in detail state, find the original category position by name
        // (adapter indices may have shifted after the new list reorders/filters items)
        if (isDetailState && preFetchedCategory != null) {
            // Adapter indices can shift, so the row is found again by name and the tile by key. If
            // the category is gone, newCatIndex is -1 and the position falls to 0 through the
            // elvis; if only the tile is gone, indexOfFirst gives -1; restoreHomeFocus later
            // clamps both to 0. Example: old rows Continue Watching and Movies with Movies at 1; a
            // new list without Continue Watching moves Movies to 0.
            val newCatIndex = mobileItems.indexOfFirst { (it as? Category)?.name == preFetchedCategory.name }
            selectedCategoryIndex = newCatIndex
            val newCategory = mobileItems.getOrNull(newCatIndex) as? Category
            selectedItemPositionInCategory = newCategory?.list?.indexOfFirst{ item -> item.homeItemKey() == preFetchedKey } ?: 0
        }

        // Focus restoration
        if (!DeviceTypeDetector.isMobile(requireContext()) && !DeviceTypeDetector.isTablet(requireContext()) && !isDetailState) {
            // Focus is moved only on the first load or when the grid already held focus, so a
            // refresh while focus is elsewhere does not pull it back; the block is skipped on
            // phones, tablets and during the detail state.
            if (isFirstLoad || hasFocus) {
                val mappedNewPosition = mobileItems.indexOfFirst { (it as? Category)?.name == oldCategory?.name }
                // The old row is found by category name; when that fails, the old index is clamped
                // into the new list, e.g. index 6 with 4 new rows gives 3, and an empty list gives
                // 0. On the first load there is no old category, so the clamped old index is used.
                val targetRowPosition = if (mappedNewPosition >= 0) mappedNewPosition else oldSelectedRowPosition.coerceIn(0, (mobileItems.size - 1).coerceAtLeast(0))
                val mappedCategory = mobileItems.getOrNull(targetRowPosition) as? Category

                // Use the pre-cached key instead of reading holder state after submitList
                val targetItemPosition = mappedCategory?.list?.indexOfFirst {
                    it.homeItemKey() == rememberedFocusedItemKey
                }?.coerceAtLeast(0) ?: 0

                // restoreHomeFocus posts its work and retries, because the new rows are not laid
                // out yet right after submitList.
                restoreHomeFocus(targetRowPosition, targetItemPosition)
            }
        }

        // Proactively fetch data and update background for first item if nothing is selected
        if (isFirstLoad && mobileItems.isNotEmpty() && !isDetailState) {
            // Picks the item that fills the header on first load. Continue Watching is compared
            // with the localized name because it was renamed above, while the Recently Added rows
            // kept their source names, so the literal strings match them.
            val categories = mobileItems.filterIsInstance<Category>()
            
            // Try to find a good default item: 
            // 1. First item of Continue Watching
            // 2. First item of Recently Added Movies
            // 3. First item of Recently Added TV Shows
            // 4. Just the first category's first item
            
            val defaultItem = categories.find { it.name == getString(R.string.home_continue_watching) }?.list?.firstOrNull()
                ?: categories.find { it.name == "Recently Added Movies" }?.list?.firstOrNull()
                ?: categories.find { it.name == "Recently Added TV Shows" }?.list?.firstOrNull()
                ?: categories.firstOrNull()?.list?.firstOrNull()

            if (defaultItem != null) {
                // Ensure we use the resolved item if it's an episode
                val finalItem = if (defaultItem is Episode) defaultItem.tvShow ?: defaultItem else defaultItem
                
                if (finalItem is Movie) {
                    preFetchMovieData(finalItem)
                } else if (finalItem is TvShow) {
                    preFetchTvShowData(finalItem)
                }
                
                // Immediate header population
                binding.vgvHome.post {
                    // Clears every pending message on the hero handler so a debounced update
                    // queued by an early focus event cannot replace this one. The header is filled
                    // only if the item's details are already cached; a prefetch launched just
                    // above has to finish before this post runs for anything to show.
                    heroUpdateHandler.removeCallbacksAndMessages(null)
                    updateHeaderForFocusedItem(finalItem)
                }
            }
        }
    }

    /**
     * Set up the inline header that overlaps the rows (positioned at top with gradient fade).
     */
    private fun setupInlineHeader() {
        // The flag is set first, so displayHome skips this method for the rest of the view's life.
        // With a 1080 px root the header is 594 px (55 percent), collapsed padding 669 px and
        // expanded padding 604 px; without a measured root the display height minus 64 dp is used,
        // e.g. 1080 px at density 2.0 gives 952 px.
        headerInitialized = true

        // Layout-safe spacing calculations
        val rootHeight = binding.root.height
        val totalScreenHeight = if (rootHeight > 0) rootHeight.toDouble() else (resources.displayMetrics.heightPixels - (64 * resources.displayMetrics.density).toInt()).toDouble()

        // Hero takes 55% of the available height.
        headerHeight = (totalScreenHeight * 0.55).toInt()
        binding.headerContainer.apply {
            visibility = View.VISIBLE
            // Reassigning layoutParams after changing the height makes the container request a new
            // layout.
            layoutParams = layoutParams.apply { height = headerHeight }
        }
        
        val density = resources.displayMetrics.density
        // Horizontal shelf inset (used in padding calculations)
        val horizontalPadding = resources.getDimension(R.dimen.home_spacing).toInt()
        
        // Collapsed: rows start at 62% of the height.
        rowsCollapsedTopPadding = (totalScreenHeight * 0.62).toInt()
        // Expanded: rows start at 56% of the height, just below the hero header.
        rowsExpandedTopPadding = (totalScreenHeight * 0.56).toInt()

        // Rows start collapsed, with 16 dp of bottom padding.
        binding.vgvHome.setPadding(horizontalPadding, rowsCollapsedTopPadding, horizontalPadding, (16 * density).toInt())

        rowsExpanded = false
        // The first selection change the grid reports starts the upward animation; after that
        // rowsExpanded keeps the listener idle.
        binding.vgvHome.setOnChildSelectedListener { _, _, _, _ ->
            if (!rowsExpanded) {
                expandRows()
            }
        }
        
        // Configure the VerticalGridView's leanback focus alignment
        binding.vgvHome.apply {
            // Align the selected row to a fixed offset from the top, below the header.
            windowAlignment = BaseGridView.WINDOW_ALIGN_LOW_EDGE
            // -1 is leanback's disabled value for the offset percent, so only the absolute offset,
            // headerHeight px from the top, positions the selected row, and rows align by their
            // top edge (offset 0, percent 0). With clipToPadding off, rows keep drawing inside the
            // large top padding as they scroll instead of being cut at it.
            setWindowAlignmentOffsetPercent(-1f)
            setWindowAlignmentOffset(headerHeight)
            setItemAlignmentOffset(0)
            setItemAlignmentOffsetPercent(0f)
            // Ensure items are not clipped by padding
            clipToPadding = false
        }


        // Setup scroll listener for hero section behavior
        setupHeroScrollBehavior()
    }

    /**
     * Setup scroll behavior for the hero section:
     * - Fade out hero elements when scrolling down (scroll-based fading only)
     */
    private fun setupHeroScrollBehavior() {
        // headerHeight is captured when the listener is installed. With a 594 px header the fade
        // spans 237.6 px: a scroll offset of 118.8 px gives alpha 0.5 and anything past 237.6 px
        // gives 0. Only the text views fade; the backdrop keeps its alpha. The listener does
        // nothing while the header is hidden or during the detail state, which sets these alphas
        // itself.
        val fadeDistance = (headerHeight * 0.4f) // Distance over which to fade content

        binding.vgvHome.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (_binding == null || binding.headerContainer.visibility != View.VISIBLE || isDetailState) return

                val verticalOffset = recyclerView.computeVerticalScrollOffset()
                val alpha = 1f - (verticalOffset / fadeDistance).coerceIn(0f, 1f)

                // Fade hero text elements
                binding.tvHeaderTitle.alpha = alpha
                binding.tvHeaderRating.alpha = alpha
                binding.tvHeaderMeta.alpha = alpha
                binding.tvHeaderDescription.alpha = alpha
                binding.tvHeaderCast.alpha = alpha
                binding.tvHeaderDirector.alpha = alpha
            }
        })
    }

    /**
     * Animate rows UP from the collapsed position so they're below the hero section.
     */
    private fun expandRows() {
        // Animates only the top padding, over 350 ms from its current value, keeping side and
        // bottom padding; a previous animator is cancelled first so two never write padding at
        // once, and each frame checks _binding before touching the grid.
        if (rowsExpanded || _binding == null) return
        rowsExpanded = true

        val horizontalPadding = resources.getDimension(R.dimen.home_spacing).toInt()
        val startPadding = binding.vgvHome.paddingTop
        val endPadding = rowsExpandedTopPadding
        val bottomPadding = binding.vgvHome.paddingBottom

        rowsExpansionAnimator?.cancel()
        val animator = ValueAnimator.ofInt(startPadding, endPadding).apply {
            duration = 350
            interpolator = DecelerateInterpolator(1.5f)
            addUpdateListener { animator ->
                if (_binding != null) {
                    val animatedValue = animator.animatedValue as Int
                    binding.vgvHome.setPadding(
                        horizontalPadding,
                        animatedValue,
                        horizontalPadding,
                        bottomPadding
                    )
                }
            }
        }
        animator.start()
        rowsExpansionAnimator = animator
    }

    /**
     * Two-row shelves push movie/show metadata off screen. Hide the hero header and move rows upward
     * so the top row stays visible and focusable.
     */
    fun setTwoRowShelfFocused(twoRows: Boolean) {
        // Ignored during the detail state, which owns the header. INVISIBLE hides the header but
        // keeps its layout space. Two-row shelves get a 16 dp top padding and alignment offset;
        // otherwise the expanded padding and headerHeight are used, even if the rows had not
        // expanded yet, and any running expansion is cancelled. Example with a 1080 px root at
        // density 2.0: 32 px against 604 px.
        if (_binding == null || isDetailState) return
        twoRowShelfFocused = twoRows

        rowsExpansionAnimator?.cancel()

        val rv = binding.vgvHome
        val spacing = (16 * resources.displayMetrics.density).toInt()

        binding.headerContainer.visibility =
            if (twoRows) View.INVISIBLE else View.VISIBLE

        val targetPaddingTop =
            if (twoRows) spacing else rowsExpandedTopPadding

        // Padding and alignment change only when the target differs, so repeated calls for rows of
        // the same kind only touch visibility. Reassigning the selected position, with -1 raised
        // to 0, makes the grid realign the selected row to the new offset.
        if (rv.paddingTop != targetPaddingTop) {
            rv.setPadding(
                rv.paddingLeft,
                targetPaddingTop,
                rv.paddingRight,
                rv.paddingBottom,
            )
            rv.setWindowAlignmentOffset(if (twoRows) spacing else headerHeight)
            rv.selectedPosition = rv.selectedPosition.coerceAtLeast(0)
        }
    }

    /** Debounced hero population after the user pauses on a tile. */
    fun updateFeaturedHeaderForFocusedItem(item: Any) {
        // Ignored while the detail state owns the header. Each call removes the previous pending
        // runnable, so only the last item passed within 150 ms reaches updateHeaderForFocusedItem.
        if (_binding == null || isDetailState) return
        // The focused id is recorded at once, so a prefetch that finishes for a title the user has
        // just left does not take the header over (and cancel this move's update).
        when (item) {
            is Movie -> currentFocusedItemId = item.id.toString()
            is TvShow -> currentFocusedItemId = item.id.toString()
        }
        heroUpdateRunnable?.let { heroUpdateHandler.removeCallbacks(it) }
        heroUpdateRunnable = Runnable { updateHeaderForFocusedItem(item) }
        heroUpdateHandler.postDelayed(heroUpdateRunnable!!, HERO_UPDATE_DEBOUNCE_MS)
    }

    /**
     * Shows only details already in cachedMovies or cachedTvShows; on a cache miss the header
     * keeps the previous title's content. The focused id is recorded again for the item that
     * finally ran.
     */
    private fun updateHeaderForFocusedItem(item: Any?) {
        if (_binding == null) return

        when (item) {
            is Movie -> {
                val id = item.id.toString()
                currentFocusedItemId = id
                val cached = cachedMovies[id]
                if (cached != null) {
                    showMovieInHeader(cached)
                }
            }
            is TvShow -> {
                val id = item.id.toString()
                currentFocusedItemId = id
                val cached = cachedTvShows[id]
                if (cached != null) {
                    showTvShowInHeader(cached)
                }
            }
            // Ignore other items, leave the header as it is
            else -> { }
        }
    }

    /**
     * Clears the header content.
     */
    private fun clearHeader() {
        // Rating and backdrop become INVISIBLE and keep their space, while the badge, cast and
        // director become GONE and collapse.
        if (_binding == null) return

        binding.tvHeaderTitle.text = ""
        binding.tvHeaderRating.text = ""
        binding.tvHeaderRating.visibility = View.INVISIBLE
        binding.tvAdultBadge.visibility = View.GONE
        binding.tvHeaderMeta.text = ""
        binding.tvHeaderDescription.text = ""
        binding.tvHeaderCast.visibility = View.GONE
        binding.tvHeaderDirector.visibility = View.GONE
        binding.ivHeaderBackdrop.visibility = View.INVISIBLE
    }



    /**
     * Prefers the banner, then the poster. The backdrop stays hidden while loading and is shown
     * only when a resource arrives; a failed load or a missing URL removes it with GONE. Both
     * listeners return false so Glide still sets the drawable itself, and they go through _binding
     * because the load can finish after the view is destroyed.
     */
    private fun showMovieInHeader(movie: Movie) {
        if (_binding == null) return

        val imageUrl = movie.banner ?: movie.poster

        if (!imageUrl.isNullOrBlank()) {
            binding.ivHeaderBackdrop.visibility = View.INVISIBLE
            Glide.with(requireContext())
                .load(imageUrl)
                .centerCrop()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(false)
                .listener(object : RequestListener<android.graphics.drawable.Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<android.graphics.drawable.Drawable>, isFirstResource: Boolean): Boolean {
                        _binding?.ivHeaderBackdrop?.visibility = View.GONE
                        return false
                    }
                    override fun onResourceReady(resource: android.graphics.drawable.Drawable, model: Any, target: Target<android.graphics.drawable.Drawable>?, dataSource: com.bumptech.glide.load.DataSource, isFirstResource: Boolean): Boolean {
                        _binding?.ivHeaderBackdrop?.visibility = View.VISIBLE
                        return false
                    }
                })
                .transition(DrawableTransitionOptions.withCrossFade(350))
                .into(binding.ivHeaderBackdrop)
        } else {
            binding.ivHeaderBackdrop.visibility = View.GONE
        }

        binding.tvHeaderTitle.text = movie.title
        // Locale.ROOT keeps a dot as the decimal separator whatever the device locale, e.g. 7.456
        // becomes "7.5"; a missing rating leaves the badge invisible but holding its space.
        binding.tvHeaderRating.text = movie.rating?.let { "%.1f".format(Locale.ROOT, it) } ?: ""
        binding.tvHeaderRating.visibility = if (movie.rating != null) View.VISIBLE else View.INVISIBLE
        binding.tvAdultBadge.visibility = if (movie.isAdult) View.VISIBLE else View.GONE

        val metaParts = mutableListOf<String>()
        // Worked example: a 2019 release, runtime 135 and genres Drama and Crime give "2019 • 2h
        // 15m • Drama / Crime"; runtime 45 gives "45m" and 120 gives "2h 0m". Parts that are
        // missing or format to empty are left out, so no stray separator appears.
        movie.released?.format("yyyy")?.let { if (it.isNotEmpty()) metaParts.add(it) }
        movie.runtime?.let { mins ->
            val hours = mins / 60
            val minutes = mins % 60
            metaParts.add(if (hours > 0) "${hours}h ${minutes}m" else "${minutes}m")
        }
        if (movie.genres.isNotEmpty()) metaParts.add(movie.genres.joinToString(" / ") { it.name })
        binding.tvHeaderMeta.text = metaParts.joinToString(" • ")

        binding.tvHeaderDescription.text = movie.overview ?: ""
        // The hero header never shows cast or director; those appear only in the detail header.
        binding.tvHeaderCast.visibility = View.GONE
        binding.tvHeaderDirector.visibility = View.GONE
        // Only the banner feeds the page background; a null or blank banner shows the fallback
        // drawable even when a poster exists.
        updateBackground(movie.banner)
    }


    /**
     * Same flow as showMovieInHeader, except that the adult badge is always hidden and the meta
     * line carries a season count: one season gives "1 Season", three give "3 Seasons".
     */
    private fun showTvShowInHeader(tvShow: TvShow) {
        if (_binding == null) return

        val imageUrl = tvShow.banner ?: tvShow.poster

        if (!imageUrl.isNullOrBlank()) {
            binding.ivHeaderBackdrop.visibility = View.INVISIBLE
            Glide.with(requireContext())
                .load(imageUrl)
                .centerCrop()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(false)
                .listener(object : RequestListener<android.graphics.drawable.Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<android.graphics.drawable.Drawable>, isFirstResource: Boolean): Boolean {
                        _binding?.ivHeaderBackdrop?.visibility = View.GONE
                        return false
                    }
                    override fun onResourceReady(resource: android.graphics.drawable.Drawable, model: Any, target: Target<android.graphics.drawable.Drawable>?, dataSource: com.bumptech.glide.load.DataSource, isFirstResource: Boolean): Boolean {
                        _binding?.ivHeaderBackdrop?.visibility = View.VISIBLE
                        return false
                    }
                })
                .transition(DrawableTransitionOptions.withCrossFade(350))
                .into(binding.ivHeaderBackdrop)
        } else {
            binding.ivHeaderBackdrop.visibility = View.GONE
        }

        binding.tvHeaderTitle.text = tvShow.title
        binding.tvHeaderRating.text = tvShow.rating?.let { "%.1f".format(Locale.ROOT, it) } ?: ""
        binding.tvHeaderRating.visibility = if (tvShow.rating != null) View.VISIBLE else View.INVISIBLE
        binding.tvAdultBadge.visibility = View.GONE

        val metaParts = mutableListOf<String>()
        tvShow.released?.format("yyyy")?.let { if (it.isNotEmpty()) metaParts.add(it) }
        tvShow.seasons.let { seasons ->
            if (seasons.isNotEmpty()) {
                val count = seasons.size
                metaParts.add("$count Season${if (count > 1) "s" else ""}")
            }
        }
        if (tvShow.genres.isNotEmpty()) metaParts.add(tvShow.genres.joinToString(" / ") { it.name })
        binding.tvHeaderMeta.text = metaParts.joinToString(" • ")

        binding.tvHeaderDescription.text = tvShow.overview ?: ""
        binding.tvHeaderCast.visibility = View.GONE
        binding.tvHeaderDirector.visibility = View.GONE
        updateBackground(tvShow.banner)
    }

    /**
     * Any earlier callback is removed first so running setup again never stacks two. The callback
     * is bound to viewLifecycleOwner, so the dispatcher drops it when the view is destroyed.
     */
    private fun setupBackButtonHandling() {
        Log.d("HomeTvFragment", "====== setupBackButtonHandling CALLED ======")
        backPressedCallback?.remove()

        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Log.d("HomeTvFragment", "====== HomeTvFragment BACK CALLBACK TRIGGERED ======")
                Log.d("HomeTvFragment", "handleOnBackPressed: isDetailState=$isDetailState, isEnabled=$isEnabled")

                if (isDetailState) {
                    // State 2: exit detail state and restore to original position
                    Log.d("HomeTvFragment", "BACK pressed in State 2, calling exitDetailState()")
                    exitDetailState()
                } else {
                    // State 1: temporarily disable this callback and let the dispatcher handle it
                    Log.d("HomeTvFragment", "BACK pressed in Stage 1, delegating to system")
                    // Disabling this callback before dispatching again keeps the dispatcher from
                    // calling it recursively; the next enabled callback, or the activity's
                    // default, handles Back, and the callback is re-enabled for the next press.
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        }.also {
            val dispatcher = requireActivity().onBackPressedDispatcher
            dispatcher.addCallback(viewLifecycleOwner, it)
            Log.d("HomeTvFragment", "Back callback registered, isEnabled: ${it.isEnabled}")
        }
    }

    /**
     * Check if currently in detail state (State 2)
     */
    fun isInDetailState(): Boolean = isDetailState

    /**
     * Check if pre-fetched data is available for a movie ID.
     */
    fun isDataReadyForMovie(movieId: String): Boolean = cachedMovies.containsKey(movieId)

    /**
     * Check if pre-fetched data is available for a TV show ID.
     */
    fun isDataReadyForTvShow(tvShowId: String): Boolean = cachedTvShows.containsKey(tvShowId)

    /**
     * Pre-fetch movie data from API for instant detail view.
     * Called when user focuses on a movie item during carousel scrolling.
     */
    fun preFetchMovieData(movie: Movie) {
        // Returns at once when the id is cached or already in flight, so repeated focus on one
        // tile starts one request. Work runs on the IO dispatcher in the view's lifecycle scope
        // and is cancelled with the view; the finally block clears the in-flight mark on success,
        // failure or cancellation, so a later focus can try again. Without an active provider
        // nothing is fetched, and the loading itself is done by the two-argument overload.
        val id = movie.id.toString()
        if (cachedMovies.containsKey(id) || id in fetchingMovieIds) {
            return  // Already cached or being fetched
        }

        fetchingMovieIds.add(id)
        Log.d("HomeTvFragment", "Pre-fetching movie data for: ${movie.title} ($id)")

        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Exceptions thrown below are logged and not rethrown, so a failed prefetch only
                // leaves the cache without this id.
                val provider = CustomProviderManager.getActiveProviderSync() ?: run {
                    fetchingMovieIds.remove(id)
                    return@launch
                }

                preFetchMovieData(movie, id)
            } catch (e: Exception) {
                Log.e("HomeTvFragment", "Pre-fetch exception for movie: ${e.message}")
            } finally {
                fetchingMovieIds.remove(id)
            }
        }
    }

    /**
     * Pre-fetch TV show data from API for instant detail view.
     * Called when user focuses on a TV show item during carousel scrolling.
     */
    fun preFetchTvShowData(tvShow: TvShow) {
        // Mirrors preFetchMovieData for shows, with its own cache and in-flight set.
        val id = tvShow.id.toString()
        if (cachedTvShows.containsKey(id) || id in fetchingTvShowIds) {
            return  // Already cached or being fetched
        }

        fetchingTvShowIds.add(id)
        Log.d("HomeTvFragment", "Pre-fetching TV show data for: ${tvShow.title} ($id)")

        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val provider = CustomProviderManager.getActiveProviderSync() ?: run {
                    fetchingTvShowIds.remove(id)
                    return@launch
                }

                preFetchTvShowData(tvShow, id)
            } catch (e: Exception) {
                Log.e("HomeTvFragment", "Pre-fetch exception for TV show: ${e.message}")
            } finally {
                fetchingTvShowIds.remove(id)
            }
        }
    }

    /**
     * Enter State 2 detail view for a movie
     * @param movie The movie to show detail for
     * @param categoryIndex The adapter index of the category row
     * @param positionInCategory The position of the movie within its category
     */
    fun enterDetailStateForMovie(movie: Movie, categoryIndex: Int, positionInCategory: Int) {
        // A second entry is ignored while a detail state is active. The flags and indices are set
        // before any view work, so focus and scroll listeners fired by the transition already see
        // the detail state and return early.
        Log.d("HomeTvFragment", "====== ENTER DETAIL STATE FOR MOVIE ======")
        Log.d("HomeTvFragment", "Movie: ${movie.title}, ID: ${movie.id}")
        Log.d("HomeTvFragment", "categoryIndex=$categoryIndex, positionInCategory=$positionInCategory")
        Log.d("HomeTvFragment", "isDetailState BEFORE: $isDetailState")

        if (isDetailState) {
            Log.d("HomeTvFragment", "ALREADY IN DETAIL STATE - RETURNING EARLY")
            return
        }
        isDetailState = true
        
        // Ensure header is visible
        binding.headerContainer.visibility = View.VISIBLE
        
        currentItemType = ItemType.MOVIE
        currentSelectedMovie = movie
        selectedCategoryIndex = categoryIndex
        selectedItemPositionInCategory = positionInCategory

        Log.d("HomeTvFragment", "State flags set: isDetailState=$isDetailState, currentItemType=$currentItemType")

        // Use cached data for instant display
        val id = movie.id.toString()
        // The cached full record is preferred; when there is none the row item itself is shown and
        // fully fetched further down.
        val displayMovie = cachedMovies[id] ?: movie
        
        // Preserve watchHistory if cached version is stale
        if (displayMovie.watchHistory == null && movie.watchHistory != null) {
            // The cached record may lack watch data that the row item carries; copying it keeps
            // the resume popup working. Because displayMovie is the cache entry itself, the cache
            // keeps these values too.
            displayMovie.watchHistory = movie.watchHistory
            displayMovie.isWatched = movie.isWatched
            displayMovie.watchedDate = movie.watchedDate
        }
        // The favorite flag is only raised here, never cleared, so a row item marked favorite wins
        // over an older cached flag.
        if (movie.isFavorite) displayMovie.isFavorite = true
        
        Log.d("HomeTvFragment", "Using ${if (cachedMovies.containsKey(id)) "CACHED" else "BASIC"} movie data for ${movie.id}")
        Log.d("HomeTvFragment", "Movie watchHistory: ${displayMovie.watchHistory?.lastPlaybackPositionMillis}ms")
        currentSelectedMovie = displayMovie

        // Calculate heights
        val screenHeight = binding.root.height.takeIf { it > 0 } ?: (resources.displayMetrics.heightPixels - (64 * resources.displayMetrics.density).toInt())
        val expandedHeight = (screenHeight * 0.7).toInt()
        
        Log.d("HomeTvFragment", "Screen height: $screenHeight, Expanded height: $expandedHeight")

        // DISABLE grid focus to prevent arrow key navigation
        Log.d("HomeTvFragment", "STEP 1: Disabling grid focus")
        // Blocking descendants first keeps D-pad presses from moving focus back into the rows
        // while they fade.
        binding.vgvHome.isFocusable = false
        binding.vgvHome.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        Log.d("HomeTvFragment", "Grid focusable: ${binding.vgvHome.isFocusable}, descendantFocusability: ${binding.vgvHome.descendantFocusability}")

        Log.d("HomeTvFragment", "STEP 2: Updating header container for State 2")

        // Update header content for this movie
        Log.d("HomeTvFragment", "STEP 2b: Updating header content for movie")
        updateHeaderForMovie(displayMovie)

        // Setup action buttons
        Log.d("HomeTvFragment", "STEP 3: Setting up action buttons")
        setupMovieActionButtons(displayMovie)
        
        // Show and animate action buttons
        Log.d("HomeTvFragment", "Action buttons BEFORE - visibility: ${binding.llActionButtons.visibility}, alpha: ${binding.llActionButtons.alpha}")
        binding.llActionButtons.visibility = View.VISIBLE
        binding.llActionButtons.alpha = 0f
        Log.d("HomeTvFragment", "Action buttons AFTER - visibility: ${binding.llActionButtons.visibility}, alpha: ${binding.llActionButtons.alpha}")
        
        // Set initial focus on Play button IMMEDIATELY (before grid is hidden)
        Log.d("HomeTvFragment", "STEP 3b: Requesting focus on Play button IMMEDIATELY (before grid hides)")
        // Focus moves to Play while the grid is still visible, so it has already left the rows
        // when the grid becomes GONE after the fade.
        binding.btnPlay.requestFocus()
        Log.d("HomeTvFragment", "Play button initial focus: ${binding.btnPlay.hasFocus()}")

        // Fade out the grid and hide it
        Log.d("HomeTvFragment", "STEP 4: Starting grid fade out animation")
        // The grid becomes GONE only at the end of the 300 ms fade.
        binding.vgvHome.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction { binding.vgvHome.visibility = View.GONE }
            .start()

        // Header size expansion
        Log.d("HomeTvFragment", "STEP 5: Starting header expansion animation from $headerHeight to $expandedHeight")
        val headerLayoutParams = binding.headerContainer.layoutParams
        // Starts from headerHeight rather than the current height, and reassigns the layout params
        // on every frame so each new height triggers a layout.
        val heightAnimator = ValueAnimator.ofInt(headerHeight, expandedHeight).apply {
            duration = 300
            addUpdateListener {
                val height = it.animatedValue as Int
                headerLayoutParams.height = height
                binding.headerContainer.layoutParams = headerLayoutParams
                // Logging is limited to the first and last frames and to heights divisible by 100.
                if (height == 1 || height == expandedHeight || height % 100 == 0) {
                    Log.d("HomeTvFragment", "Header height animating: $height")
                }
            }
        }
        heightAnimator.start()
        
        // Show all text elements
        binding.tvHeaderTitle.alpha = 1f
        // These alpha resets undo any dimming the scroll fade applied while the grid was scrolled.
        binding.tvHeaderRating.alpha = 1f
        binding.tvHeaderMeta.alpha = 1f
        binding.tvHeaderDescription.alpha = 1f
        binding.tvHeaderCast.alpha = 1f
        binding.tvHeaderDirector.alpha = 1f
        binding.headerContainer.alpha = 1f

        // Animate action buttons with slight delay
        Log.d("HomeTvFragment", "STEP 7: Starting action buttons fade in animation (with 100ms delay)")
        // The buttons start fading in 100 ms after the grid starts fading out.
        binding.llActionButtons.animate()
            .alpha(1f)
            .setStartDelay(100)
            .setDuration(300)
            .withEndAction {
                Log.d("HomeTvFragment", "Action buttons fade in COMPLETE - alpha: ${binding.llActionButtons.alpha}")
                Log.d("HomeTvFragment", "Play button final focus check: hasFocus=${binding.btnPlay.hasFocus()}")
            }
            .start()

        // Fade in bottom
        Log.d("HomeTvFragment", "STEP 9: Showing bottom fade")
        // The bottom fade starts transparent and fades in alongside the buttons.
        binding.viewBottomFade.visibility = View.VISIBLE
        binding.viewBottomFade.alpha = 0f
        binding.viewBottomFade.animate().alpha(1f).setDuration(300).start()

        // Raise maxLines to show more text
        Log.d("HomeTvFragment", "STEP 10: Removing maxLines from text views")
        // Larger line limits for the detail view; exitDetailState sets them back to 4, 1 and 2.
        binding.tvHeaderDescription.maxLines = 14
        binding.tvHeaderCast.maxLines = Integer.MAX_VALUE
        binding.tvHeaderTitle.maxLines = Integer.MAX_VALUE

        // Only fetch if NOT already cached
        if (!cachedMovies.containsKey(id)) {
            // Fall back to API fetch if not pre-cached
            Log.d("HomeTvFragment", "STEP 11: Fetching full movie data (not pre-cached)")
            // A full fetch happens only on a cache miss.
            fetchFullMovieData(movie)
        } else {
            Log.d("HomeTvFragment", "STEP 11: Data already cached, skipping fetch")
        }

        Log.d("HomeTvFragment", "====== ENTER DETAIL STATE SETUP COMPLETE ======")
    }

    /**
     * Enter Detail State (State 2) for TV Show.
     * Shows header with show info + seasons grid below it.
     * @param tvShow The TV show to show detail for
     * @param categoryIndex The adapter index of the category row where the show is located
     * @param positionInCategory The position of the show within its category
     */
    fun enterDetailStateForTvShow(tvShow: TvShow, categoryIndex: Int, positionInCategory: Int) {
        // Same entry sequence as the movie case, but with a 60 percent header and the seasons grid
        // instead of action buttons.
        if (isDetailState) return
        isDetailState = true
        binding.headerContainer.visibility = View.VISIBLE
        currentItemType = ItemType.TV_SHOW
        currentSelectedTvShow = tvShow
        selectedCategoryIndex = categoryIndex
        selectedItemPositionInCategory = positionInCategory

        Log.d("HomeTvFragment", "Entering State 2 for TV show: ${tvShow.title}, categoryIndex=$categoryIndex, position=$positionInCategory")

        // Use cached data if available (pre-fetched during focus) for instant display
        val id = tvShow.id.toString()
        // Only the favorite flag is merged from the row item here; watch data is not copied for
        // shows.
        val displayTvShow = cachedTvShows[id] ?: tvShow
        
        // Preserve favorite flag
        if (tvShow.isFavorite) displayTvShow.isFavorite = true
        
        Log.d("HomeTvFragment", "Using ${if (cachedTvShows.containsKey(id)) "CACHED" else "BASIC"} TV show data for ${tvShow.id}")
        currentSelectedTvShow = displayTvShow

        // Calculate heights
        val screenHeight = binding.root.height.takeIf { it > 0 } ?: (resources.displayMetrics.heightPixels - (64 * resources.displayMetrics.density).toInt())
        // A 1080 px root gives a 648 px header.
        val expandedHeight = (screenHeight * 0.6).toInt()
        
        // Decelerating interpolator for animations
        val accelInterpolator = DecelerateInterpolator(1.5f)

        // ── STEP 0: DISABLE grid focus ──
        binding.vgvHome.isFocusable = false
        binding.vgvHome.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

        // ── STEP 1: Update header content ──
        updateHeaderForTvShow(displayTvShow)

        // ── STEP 2: Show seasons grid (VISIBLE with alpha 0) ──
        binding.vgvSeasons.visibility = View.VISIBLE
        // The grid is visible but transparent, so it can take focus before its fade-in starts.
        binding.vgvSeasons.alpha = 0f

        // ── STEP 3: Set initial focus immediately ──
        binding.vgvSeasons.requestFocus()
        Log.d("HomeTvFragment", "Seasons grid initial focus requested: ${binding.vgvSeasons.hasFocus()}")

        // ── STEP 4-6: Animations ──
        binding.vgvHome.animate()
            .alpha(0f)
            .setDuration(300)
            .setInterpolator(accelInterpolator)
            .withEndAction {
                binding.vgvHome.visibility = View.GONE
            }
            .start()

        // Header expansion
        val headerLayoutParams = binding.headerContainer.layoutParams
        // The header grows from headerHeight to 60 percent, reassigning layout params on every
        // frame as the movie path does.
        ValueAnimator.ofInt(headerHeight, expandedHeight).apply {
            duration = 300
            interpolator = accelInterpolator
            addUpdateListener {
                headerLayoutParams.height = it.animatedValue as Int
                binding.headerContainer.layoutParams = headerLayoutParams
            }
        }.start()

        // Text elements
        binding.tvHeaderTitle.alpha = 1f
        binding.tvHeaderRating.alpha = 1f
        binding.tvHeaderMeta.alpha = 1f
        binding.tvHeaderDescription.alpha = 1f
        binding.tvHeaderCast.alpha = 1f
        binding.tvHeaderDirector.alpha = 1f
        binding.headerContainer.alpha = 1f

        // Seasons grid fades in
        binding.vgvSeasons.animate()
            .alpha(1f)
            .setStartDelay(100)
            .setDuration(300)
            .setInterpolator(accelInterpolator)
            .withEndAction {
                // Ensure focus is on the seasons grid
                binding.vgvSeasons.post {
                    // Posted after the fade so it runs once the placeholder adapter, or the loaded
                    // seasons, have produced rows; the earlier request ran before any adapter was
                    // attached further down.
                    binding.vgvSeasons.requestFocus()
                    Log.d("HomeTvFragment", "Focus requested on seasons grid after animation")
                }
            }
            .start()

        // Hide bottom fade
        binding.viewBottomFade.visibility = View.GONE

        // Raise maxLines
        binding.tvHeaderDescription.maxLines = 10
        binding.tvHeaderCast.maxLines = Integer.MAX_VALUE
        binding.tvHeaderTitle.maxLines = Integer.MAX_VALUE

        // Position the seasons grid just below the expanded header
        binding.vgvSeasons.apply {
            // The seasons grid is aligned just below the expanded header: with a 1080 px root the
            // offset is 648 + 16 = 664 px (this 16 is raw pixels), the top padding matches it, and
            // the bottom padding of a third of the screen, 360 px, lets the last season rows still
            // scroll up to that line.
            windowAlignment = BaseGridView.WINDOW_ALIGN_LOW_EDGE
            windowAlignmentOffsetPercent = -1f
            val gridOffset = expandedHeight + 16
            windowAlignmentOffset = gridOffset
            itemAlignmentOffset = 0
            itemAlignmentOffsetPercent = 0f
            
            // 32 dp of side padding, converted with the screen density.
            val horizontalPadding = (32 * resources.displayMetrics.density).toInt()
            val bottomPadding = screenHeight / 3
            setPadding(horizontalPadding, gridOffset, horizontalPadding, bottomPadding)
            clipToPadding = false
        }

        // Installs a placeholder adapter holding the button row and no seasons;
        // setupSeasonsAdapter replaces it once the seasons are known.
        setupSeasonsAdapterWithButtons()

        // Load data
        loadSeasonsAndEpisodes(displayTvShow)
    }

    /**
     * Exit Detail State (State 2) and restore Stage 1 UI
     */
    fun exitDetailState() {
        // Ignored when no detail state is active. The header reappears only if the last focused
        // shelf is single-row, matching what setTwoRowShelfFocused would show.
        if (!isDetailState) return
        isDetailState = false
        binding.headerContainer.visibility =
            if (twoRowShelfFocused) View.INVISIBLE else View.VISIBLE

        Log.d("HomeTvFragment", "Exiting State 2, returning to categoryIndex=$selectedCategoryIndex, position=$selectedItemPositionInCategory")

        // Decelerating interpolator for animations
        val accelInterpolator = DecelerateInterpolator(1.5f)

        // 1. Make grid visible and focused FIRST so the user is not left with a blank screen.
        binding.vgvHome.visibility = View.VISIBLE
        // The grid comes back first, visible at alpha 0, focusable and focused, so focus has
        // somewhere to go before the detail views fade and disappear.
        binding.vgvHome.alpha = 0f
        binding.vgvHome.isFocusable = true
        binding.vgvHome.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        binding.vgvHome.requestFocus()
        Log.d("HomeTvFragment", "Grid made visible and focused before hiding detail elements")

        // 2. Hide detail content
        when (currentItemType) {
            ItemType.MOVIE -> {
                binding.llActionButtons.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .setInterpolator(accelInterpolator)
                    .withEndAction { binding.llActionButtons.visibility = View.GONE }
                    .start()
            }
            ItemType.TV_SHOW -> {
                binding.vgvSeasons.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .setInterpolator(accelInterpolator)
                    .withEndAction {
                        binding.vgvSeasons.visibility = View.GONE
                        // Detaching the adapter only after the fade lets the season rows stay
                        // drawn while they fade out.
                        binding.vgvSeasons.adapter = null
                    }
                    .start()
                // Seasons, the season index and the played-episode memory are cleared at once, so
                // a later return from the player cannot restore an episode of this show.
                currentSeasons = emptyList()
                selectedSeasonIndex = 0
                // Reset episode position memory when exiting
                lastPlayedSeasonIndex = -1
                lastPlayedEpisodePosition = -1
            }
            null -> { /* no-op */ }
        }

        // 3. Restore main grid alpha
        binding.vgvHome.animate()
            .alpha(1f)
            .setDuration(300)
            .setInterpolator(accelInterpolator)
            .withEndAction {
                // Focus is restored only after the grid has faded back in; restoreHomeFocus
                // returns at once if a detail state was entered again in the meantime.
                restoreFocusToOriginalPosition()
            }
            .start()

        // 4. Contract header
        val headerLayoutParams = binding.headerContainer.layoutParams
        // Contracts from the height currently in the layout params back to headerHeight.
        ValueAnimator.ofInt(headerLayoutParams.height, headerHeight).apply {
            duration = 300
            interpolator = accelInterpolator
            addUpdateListener {
                headerLayoutParams.height = it.animatedValue as Int
                binding.headerContainer.layoutParams = headerLayoutParams
            }
        }.start()

        // 5. Hide bottom fade
        binding.viewBottomFade.animate()
            .alpha(0f)
            .setDuration(300)
            .setInterpolator(accelInterpolator)
            .withEndAction { binding.viewBottomFade.visibility = View.GONE }
            .start()

        // 6. Restore compact maxLines
        binding.tvHeaderDescription.maxLines = 4
        // The compact limits are fixed values here, not read back from the layout.
        binding.tvHeaderCast.maxLines = 1
        binding.tvHeaderTitle.maxLines = 2
        binding.tvHeaderCast.visibility = View.GONE
        binding.tvHeaderDirector.visibility = View.GONE

        // Clear state
        currentSelectedMovie = null
        // Only the selected objects and type are cleared; selectedCategoryIndex and
        // selectedItemPositionInCategory are kept for the focus restore that runs after the fade.
        currentSelectedTvShow = null

        currentItemType = null
    }

    /**
     * Restore focus to the original grid position
     */
    private fun restoreFocusToOriginalPosition() {
        // Passes the indices saved on entry, possibly remapped by displayHome; -1 values end up at
        // row 0 and tile 0.
        restoreHomeFocus(selectedCategoryIndex, selectedItemPositionInCategory)
    }

    /**
     * Does nothing without rows or during the detail state. The row is clamped into range and
     * selected, then the tile is focused in a post, after the grid has had a chance to bind that
     * row. If the row view or its shelf is not there yet it retries on later animation frames:
     * starting from attempts 3 there are up to four tries before focus falls back to the grid
     * itself. The tile index is clamped as well, e.g. 10 in a 6-tile shelf becomes 5 and -1
     * becomes 0.
     */
    private fun restoreHomeFocus(row: Int, column: Int, attempts: Int = 3) {
        val grid = _binding?.vgvHome ?: return
        if (appAdapter.itemCount == 0 || isDetailState) return

        val row = row.coerceIn(0, appAdapter.itemCount - 1)
        grid.selectedPosition = row

        grid.post {
            // Stops if the view was recreated, giving a different grid instance, or if a detail
            // state started in the meantime.
            if (_binding?.vgvHome !== grid || isDetailState) return@post
            val itemView = grid.findViewHolderForAdapterPosition(row)?.itemView
            val targetShelf = itemView?.findViewById<HorizontalGridView?>(R.id.hgv_leanback_category)
                ?: itemView?.findViewById<HorizontalGridView>(R.id.hgv_category)
            val itemCount = targetShelf?.adapter?.itemCount ?: 0
            if (targetShelf != null && itemCount > 0) {
                targetShelf.selectedPosition = column.coerceIn(0, itemCount - 1)
                targetShelf.requestFocus()
            } else if (attempts > 0) {
                // The row isn't laid out yet; retry on the next animation frame
                grid.postOnAnimation { restoreHomeFocus(row, column, attempts - 1) }
            } else {
                // After the last retry the grid itself takes focus, so focus is not left outside
                // the home rows.
                grid.requestFocus()
            }
        }
    }

    /**
     * Rebuilds the detail view at once after a return from the player and, in parallel on the IO
     * dispatcher, reloads watch data from the database into the displayed objects in place, so the
     * resume choice reflects the finished playback once that load completes.
     */
    private fun restoreDetailStateUI() {
        Log.d("HomeTvFragment", "Restoring State 2 UI after player return")

        // Refresh watch history from DB in the background (the player updated it)
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Re-fetch watch history for the currently displayed item
            when (currentItemType) {
                ItemType.MOVIE -> {
                    currentSelectedMovie?.let { movie ->
                        val updatedMovie = database.movieDao().getById(
                            movie.id,
                            CustomProviderManager.getActiveProviderSync()?.id ?: ""
                        )
                        if (updatedMovie != null) {
                            movie.watchHistory = updatedMovie.watchHistory
                            movie.isWatched = updatedMovie.isWatched
                            movie.watchedDate = updatedMovie.watchedDate
                        }
                    }
                }
                ItemType.TV_SHOW -> {
                    // Re-fetch watch history for the last played episode
                    if (lastPlayedSeasonIndex >= 0 && lastPlayedEpisodePosition >= 0) {
                        // The played episode is looked up with the same sort by number used when
                        // its position was saved, so the index points at the same episode.
                        val season = currentSeasons.getOrNull(lastPlayedSeasonIndex)
                        val episode = season?.episodes?.sortedWith(compareBy { it.number })
                            ?.getOrNull(lastPlayedEpisodePosition)
                        if (episode != null) {
                            val updatedEpisode = database.episodeDao().getById(
                                episode.id,
                                CustomProviderManager.getActiveProviderSync()?.id ?: ""
                            )
                            if (updatedEpisode != null) {
                                episode.watchHistory = updatedEpisode.watchHistory
                                episode.isWatched = updatedEpisode.isWatched
                                episode.watchedDate = updatedEpisode.watchedDate
                            }
                        }
                    }
                }
                else -> {}
            }
        }

        // Restore the detail UI right away
        when (currentItemType) {
            // The movie layout is restored directly, without animation: grid hidden, header set to
            // 70 percent, buttons and bottom fade shown.
            ItemType.MOVIE -> {
                binding.vgvHome.visibility = View.GONE
                binding.vgvHome.alpha = 0f
                binding.vgvHome.isFocusable = false
                binding.headerContainer.visibility = View.VISIBLE
                val screenHeight = binding.root.height.takeIf { it > 0 } ?: (resources.displayMetrics.heightPixels - (64 * resources.displayMetrics.density).toInt())
                val expandedHeight = (screenHeight * 0.7).toInt()
                binding.headerContainer.layoutParams.height = expandedHeight
                binding.headerContainer.requestLayout()
                binding.llActionButtons.visibility = View.VISIBLE
                binding.llActionButtons.alpha = 1f
                binding.viewBottomFade.visibility = View.VISIBLE
                // Removing and re-adding the Back callback makes it the most recently added one,
                // which the dispatcher asks first, ahead of callbacks registered while the player
                // was shown.
                backPressedCallback?.remove()
                backPressedCallback?.let { callback ->
                    requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
                    callback.isEnabled = true
                }
                // Focus on Play is posted so it happens after the restored layout pass.
                binding.btnPlay.post { binding.btnPlay.requestFocus() }
            }
            // Shows use the 60 percent header as enterDetailStateForTvShow does and keep the
            // seasons grid's earlier alignment and padding.
            ItemType.TV_SHOW -> {
                binding.vgvHome.visibility = View.GONE
                binding.vgvHome.alpha = 0f
                // Show vgvSeasons in the same position as in enterDetailStateForTvShow
                binding.headerContainer.visibility = View.VISIBLE
                val screenHeight = binding.root.height.takeIf { it > 0 } ?: (resources.displayMetrics.heightPixels - (64 * resources.displayMetrics.density).toInt())
                val expandedHeight = (screenHeight * 0.6).toInt()
                binding.headerContainer.layoutParams.height = expandedHeight
                binding.headerContainer.requestLayout()
                binding.vgvSeasons.visibility = View.VISIBLE
                binding.vgvSeasons.alpha = 1f
                // Only the bottom fade's alpha is reset for shows; its visibility is left as it
                // was.
                binding.viewBottomFade.alpha = 0f
                // Re-register back callback
                backPressedCallback?.remove()
                backPressedCallback?.let { callback ->
                    requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
                    callback.isEnabled = true
                }
                binding.vgvSeasons.post {
                    val seasonIndex = lastPlayedSeasonIndex
                    if (seasonIndex >= 0 && lastPlayedEpisodePosition >= 0) {
                        // Grid positions are offset by one row before the seasons
                        val gridPosition = seasonIndex + 1
                        // Row 0 of the seasons grid is the button row, so season index 2 is grid
                        // row 3. After 100 ms, which gives the grid time to bind that row, its
                        // episode shelf is set to the saved position, e.g. 4, and focused; if the
                        // row is still unbound the grid takes focus, and without saved positions
                        // the button row is selected.
                        binding.vgvSeasons.selectedPosition = gridPosition
                        binding.vgvSeasons.postDelayed({
                            val seasonViewHolder = binding.vgvSeasons.findViewHolderForAdapterPosition(gridPosition)
                            if (seasonViewHolder != null) {
                                val hgvEpisodes = seasonViewHolder.itemView.findViewById<HorizontalGridView?>(R.id.hgv_season_episodes)
                                if (hgvEpisodes != null) {
                                    hgvEpisodes.selectedPosition = lastPlayedEpisodePosition
                                    hgvEpisodes.requestFocus()
                                }
                            } else {
                                binding.vgvSeasons.requestFocus()
                            }
                        }, 100)
                    } else {
                        binding.vgvSeasons.selectedPosition = 0
                        binding.vgvSeasons.requestFocus()
                    }
                }
            }
            else -> {}
        }
    }
    /**
     * Update header content specifically for a movie in State 2.
     */
    internal fun updateHeaderForMovie(movie: Movie) {
        // Fills the detail header; unlike the hero header it shows cast, director, and "N/A" for a
        // missing rating. The input fields are logged before the binding check, and everything
        // after it is wrapped so an exception from a bad field is logged instead of propagating.
        Log.d("HomeTvFragment", "updateHeaderForMovie called for: ${movie.title}")
        
        // Log all header data fields
        val title = movie.title
        val rating = movie.rating
        val runtime = movie.runtime
        val banner = movie.banner
        val poster = movie.poster
        val overview = movie.overview
        
        Log.d("HomeTvFragment", "Movie data - title: $title, rating: $rating, runtime: $runtime")
        Log.d("HomeTvFragment", "Movie data - banner: ${banner?.take(50)}, poster: ${poster?.take(50)}")
        Log.d("HomeTvFragment", "Movie data - overview length: ${overview?.length ?: 0}")
        
        val b = _binding ?: return
        Log.d("HomeTvFragment", "Binding is available, updating header UI")
        
        try {
            // Load backdrop image
            val rawUrl = (movie.banner ?: movie.poster)
            // Request the higher-res variant if the URL uses a sized image path.
            val backdropUrl = rawUrl?.replace("/w780/", "/w1280/")?.replace("/w400/", "/w780/")
            // The rewrite above steps one size up, in this order: "/w400/" becomes "/w780/" and
            // "/w780/" becomes "/w1280/"; swapping the two replaces would send a w400 URL straight
            // to w1280. URLs without these segments pass unchanged.
            Log.d("HomeTvFragment", "Backdrop URL: ${backdropUrl?.take(80)}")
            if (!backdropUrl.isNullOrEmpty()) {
                // SIZE_ORIGINAL given once applies to both width and height. On the first resource
                // of the request the backdrop fades in from alpha 0 over 300 ms; later resources
                // are shown fully opaque. Returning false lets Glide put the drawable into the
                // view.
                Glide.with(requireContext())
                    .load(backdropUrl)
                    .centerCrop()
                    .override(Target.SIZE_ORIGINAL)
                    .listener(object : RequestListener<android.graphics.drawable.Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<android.graphics.drawable.Drawable>,
                            isFirstResource: Boolean
                        ): Boolean = false
                        override fun onResourceReady(
                            resource: android.graphics.drawable.Drawable,
                            model: Any, target: Target<android.graphics.drawable.Drawable>?,
                            dataSource: com.bumptech.glide.load.DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            if (isFirstResource) {
                                b.ivHeaderBackdrop.alpha = 0f
                                b.ivHeaderBackdrop.animate().alpha(1f).setDuration(300).start()
                            } else {
                                b.ivHeaderBackdrop.alpha = 1f
                            }
                            return false
                        }
                    })
                    .into(b.ivHeaderBackdrop)
            }

            // Title
            b.tvHeaderTitle.text = movie.title

            // Rating as text badge
            b.tvHeaderRating.text = movie.rating?.let { "%.1f".format(Locale.ROOT, it) } ?: "N/A"
            // The rating badge is always visible here, showing "N/A" when there is no rating.
            b.tvHeaderRating.visibility = View.VISIBLE
            // Adult badge
            b.tvAdultBadge.visibility = if (movie.isAdult) View.VISIBLE else View.GONE
            
            // Meta: year • runtime • genres
            val metaParts = mutableListOf<String>()
            movie.released?.format("yyyy")?.let { if (it.isNotEmpty()) metaParts.add(it) }
            movie.runtime?.let { mins ->
                val hours = mins / 60
                val minutes = mins % 60
                metaParts.add(if (hours > 0) "${hours}h ${minutes}m" else "${minutes}m")
            }
            if (movie.genres.isNotEmpty()) {
                metaParts.add(movie.genres.joinToString(" / ") { it.name })
            }
            b.tvHeaderMeta.text = metaParts.joinToString(" • ")
            
            // Cast
            if (movie.cast.isNotEmpty()) {
                // At most four cast names are shown, e.g. a cast of six lists only the first four,
                // joined with commas; only the first director is named.
                b.tvHeaderCast.text = "Cast: ${movie.cast.take(4).joinToString(", ") { it.name }}"
                b.tvHeaderCast.visibility = View.VISIBLE
            } else {
                b.tvHeaderCast.visibility = View.GONE
            }
            
            // Director
            if (movie.directors.isNotEmpty()) {
                b.tvHeaderDirector.text = "Director: ${movie.directors.firstOrNull()?.name ?: ""}"
                b.tvHeaderDirector.visibility = View.VISIBLE
            } else {
                b.tvHeaderDirector.visibility = View.GONE
            }
            
            // Description
            b.tvHeaderDescription.text = movie.overview ?: ""
            
        } catch (e: Exception) {
            Log.e("HomeTvFragment", "Error updating header for movie", e)
        }
    }

    /**
     * Update header content specifically for a TV show in State 2.
     */
    private fun updateHeaderForTvShow(tvShow: TvShow) {
        // Same steps as updateHeaderForMovie without the logging: the adult badge is always
        // hidden, the meta line uses a season count, and the first entry of directors is labeled
        // Creator.
        val b = _binding ?: return
        try {
            // Load backdrop image — prefer higher-resolution variant
            val rawUrl = (tvShow.banner ?: tvShow.poster)
            val backdropUrl = rawUrl?.replace("/w780/", "/w1280/")?.replace("/w400/", "/w780/")
            if (!backdropUrl.isNullOrEmpty()) {
                Glide.with(requireContext())
                    .load(backdropUrl)
                    .centerCrop()
                    .override(Target.SIZE_ORIGINAL)
                    .listener(object : RequestListener<android.graphics.drawable.Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<android.graphics.drawable.Drawable>,
                            isFirstResource: Boolean
                        ): Boolean = false
                        override fun onResourceReady(
                            resource: android.graphics.drawable.Drawable,
                            model: Any, target: Target<android.graphics.drawable.Drawable>?,
                            dataSource: com.bumptech.glide.load.DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            if (isFirstResource) {
                                b.ivHeaderBackdrop.alpha = 0f
                                b.ivHeaderBackdrop.animate().alpha(1f).setDuration(300).start()
                            } else {
                                b.ivHeaderBackdrop.alpha = 1f
                            }
                            return false
                        }
                    })
                    .into(b.ivHeaderBackdrop)
            }

            // Title
            b.tvHeaderTitle.text = tvShow.title

            // Rating
            b.tvHeaderRating.text = tvShow.rating?.let { "%.1f".format(Locale.ROOT, it) } ?: "N/A"
            b.tvHeaderRating.visibility = View.VISIBLE
            b.tvAdultBadge.visibility = View.GONE

            // Meta: year • seasons • genres
            val metaParts = mutableListOf<String>()
            tvShow.released?.format("yyyy")?.let { if (it.isNotEmpty()) metaParts.add(it) }
            tvShow.seasons.let { seasons ->
                if (seasons.isNotEmpty()) {
                    val count = seasons.size
                    metaParts.add("$count Season${if (count > 1) "s" else ""}")
                }
            }
            if (tvShow.genres.isNotEmpty()) {
                metaParts.add(tvShow.genres.joinToString(" / ") { it.name })
            }
            b.tvHeaderMeta.text = metaParts.joinToString(" • ")

            // Cast
            if (tvShow.cast.isNotEmpty()) {
                b.tvHeaderCast.text = "Cast: ${tvShow.cast.take(4).joinToString(", ") { it.name }}"
                b.tvHeaderCast.visibility = View.VISIBLE
            } else {
                b.tvHeaderCast.visibility = View.GONE
            }

            // Creator
            if (tvShow.directors.isNotEmpty()) {
                b.tvHeaderDirector.text = "Creator: ${tvShow.directors.firstOrNull()?.name ?: ""}"
                b.tvHeaderDirector.visibility = View.VISIBLE
            } else {
                b.tvHeaderDirector.visibility = View.GONE
            }

            // Description
            b.tvHeaderDescription.text = tvShow.overview ?: ""

        } catch (e: Exception) {
            Log.e("HomeTvFragment", "Error updating header for TV show", e)
        }
    }

    /**
     * Fetch full movie detail data from API on the IO dispatcher.
     */
    private fun fetchFullMovieData(movie: Movie) {
        // The fetch runs on the IO dispatcher in the view's lifecycle scope, so it is cancelled if
        // the view is destroyed first.
        val movieId = movie.id.toString()
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            FullMovieFetcher(movie, this@HomeTvFragment, movieId).fetch()
        }
    }

    /**
     * Click handlers read currentSelectedMovie when clicked, not the movie passed here, so later
     * replacements of that field are what gets played or toggled; the parameter decides only the
     * trailer button and the initial My List text.
     */
    internal fun setupMovieActionButtons(movie: Movie) {
        // Play button - show popup if last playback position > 0
        binding.btnPlay.setOnClickListener { view ->
            currentSelectedMovie?.let { movieData ->
                val hasPlaybackHistory = movieData.watchHistory?.lastPlaybackPositionMillis?.let { it > 0 } ?: false

                // Any saved position above 0 ms offers Resume or Play from beginning; otherwise
                // playback starts directly.
                if (hasPlaybackHistory) {
                    showMovieResumePopup(movieData, view)
                } else {
                    playMovie(movieData)
                }
            }
        }

        // Hide External Player button
        binding.btnExternalPlayer.visibility = View.GONE

        // Trailer button
        val trailer = movie.trailer
        if (!trailer.isNullOrBlank()) {
            binding.btnTrailer.visibility = View.VISIBLE
            binding.btnTrailer.setOnClickListener { _ ->
                // Play trailer
                try {
                    // A value starting with "http" is used as a full URL; anything else is treated
                    // as a video id and appended as the v parameter of the watch URL built here.
                    // Starting the activity throws when no app handles the intent, which is caught
                    // and reported with a toast.
                    val trailerUrl = if (trailer.startsWith("http")) {
                        trailer
                    } else {
                        "https://www.youtube.com/watch?v=$trailer"
                    }
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(trailerUrl))
                    startActivity(intent)
                } catch (e: Exception) {
                    Log.e("HomeTvFragment", "Error opening trailer", e)
                    Toast.makeText(requireContext(), "Cannot open trailer", Toast.LENGTH_SHORT).show()
                }
            }
            // Dynamic D-PAD Navigation
            binding.btnPlay.nextFocusRightId = R.id.btn_trailer
            // Right and left focus targets are rewired so D-pad moves go Play, Trailer, My List
            // when a trailer exists, and skip the hidden trailer button otherwise.
            binding.btnMyList.nextFocusLeftId = R.id.btn_trailer
            binding.btnTrailer.nextFocusLeftId = R.id.btn_play
        } else {
            binding.btnTrailer.visibility = View.GONE
            // Dynamic D-PAD Navigation (skip trailer)
            binding.btnPlay.nextFocusRightId = R.id.btn_my_list
            binding.btnMyList.nextFocusLeftId = R.id.btn_play
        }

        // My List button
        binding.btnMyList.setOnClickListener { _ ->
            currentSelectedMovie?.let { movie ->
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    // The toggle runs on the IO dispatcher with the object that was current at
                    // click time.
                    myListToggleWork(movie, this@HomeTvFragment)
                }
            }
        }

        // Movie Player preference button
        binding.btnPlayer.setOnClickListener { _ ->
            toggleMoviePlayerPreference()
        }

        // Update buttons based on state
        updateMyListButtonText(movie.isFavorite)
        updateMoviePlayerButtonText()
    }

    internal fun updateMyListButtonText(isFavorite: Boolean) {
        binding.btnMyList.text = if (isFavorite) {
            "Remove from My list"
        } else {
            "Add to My list"
        }
    }

    private fun updateMoviePlayerButtonText() {
        // The when has no else branch, so VLC and EXOPLAYER cover every PlayerType value.
        val playerType = UserPreferences.moviesPlayerType
        binding.btnPlayer.text = when (playerType) {
            UserPreferences.PlayerType.VLC -> "Player: VLC"
            UserPreferences.PlayerType.EXOPLAYER -> "Player: ExoPlayer"
        }
    }

    /**
     * Flips the movie preference, stores it in UserPreferences.moviesPlayerType and refreshes the
     * label; the toast shows the type's value in upper case.
     */
    private fun toggleMoviePlayerPreference() {
        val currentType = UserPreferences.moviesPlayerType
        val newType = when (currentType) {
            UserPreferences.PlayerType.VLC -> UserPreferences.PlayerType.EXOPLAYER
            UserPreferences.PlayerType.EXOPLAYER -> UserPreferences.PlayerType.VLC
        }
        UserPreferences.moviesPlayerType = newType
        updateMoviePlayerButtonText()
        Toast.makeText(requireContext(), "Player changed to ${newType.value.uppercase()}", Toast.LENGTH_SHORT).show()
    }

    /**
     * Show popup with Resume/Play from beginning options
     */
    private fun showMovieResumePopup(movie: Movie, anchor: View) {
        // Index 0 resumes and index 1 restarts; any other index does nothing. The popup is modal,
        // so it takes D-pad input until a choice is made, and it is 250 dp wide.
        val options = arrayOf("Resume", "Play from beginning")
        val popupAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, options)

        val popup = ListPopupWindow(requireContext()).apply {
            anchorView = anchor
            setAdapter(popupAdapter)
            width = (250 * resources.displayMetrics.density).toInt() // 250dp in pixels
            isModal = true
            setOnItemClickListener { _, _, which, _ ->
                dismiss()
                when (which) {
                    0 -> playMovie(movie, startFromBeginning = false) // Resume
                    1 -> playMovie(movie, startFromBeginning = true) // Play from beginning
                }
            }
        }

        popup.show()
    }

    /**
     * Play movie, asking for the PIN first for adult content when a PIN is set
     * @param movie The movie to play
     * @param startFromBeginning If true, start from 0 ms instead of last playback position
     */
    private fun playMovie(movie: Movie, startFromBeginning: Boolean = false) {
        // Check for parental lock (PIN) before playing adult content
        if (movie.isAdult && PinManager.isPinSet()) {
            // The PIN dialog is shown only for adult titles when a PIN is set; cancelling or
            // failing leaves the detail view as it is and starts nothing.
            val pinDialog = PinEntryDialog.newInstance()
            pinDialog.setPinEntryListener(object : PinEntryDialog.PinEntryListener {
                override fun onPinVerified() {
                    launchMoviePlayer(movie, startFromBeginning)
                }
                override fun onPinCancelled() {
                }
                override fun onPinFailed() {
                }
            })
            pinDialog.show(childFragmentManager, "PinEntryDialog")
        } else {
            launchMoviePlayer(movie, startFromBeginning)
        }
    }

    /**
     * Sets isLaunchingPlayer before launching, so onResume on return rebuilds the detail view
     * instead of treating the resume as a fresh start.
     */
    private fun launchMoviePlayer(movie: Movie, startFromBeginning: Boolean = false) {
        // Use centralized player navigation helper
        isLaunchingPlayer = true
        // The subtitle is the release year, the video carries the full date as yyyy-MM-dd, and the
        // poster falls back to the banner and then to an empty string.
        PlayerNavigationHelper.launchPlayer(
            context = requireContext(),
            id = movie.id,
            title = movie.title,
            subtitle = movie.released?.format("yyyy") ?: "",
            videoType = Video.Type.Movie(
                id = movie.id,
                title = movie.title,
                released = movie.released?.format("yyyy-MM-dd") ?: "",
                poster = movie.poster ?: movie.banner ?: "",
                isAdult = movie.isAdult
            ),
            startFromBeginning = startFromBeginning
        )
    }

    // ========================================
    // Seasons Grid Adapter Setup for State 2
    // ========================================

    /**
     * Sets up the seasons grid adapter with the button row and no seasons yet.
     * Used while seasons are being loaded.
     */
    private fun setupSeasonsAdapterWithButtons() {
        // Play looks up the next episode from currentSeasons, which is empty until seasons load
        // because exitDetailState clears it, so pressing Play before then does nothing. Episode
        // focus is ignored because there are no episode rows yet, and the trailer callback only
        // shows a toast.
        val tvShow = currentSelectedTvShow
        val hasTrailer = !tvShow?.trailer.isNullOrEmpty()

        val seasonsAdapter = SeasonRowAdapter(
            seasons = emptyList(),
            tvShowTitle = tvShow?.title ?: "",
            tvShowBanner = tvShow?.banner ?: tvShow?.poster,
            playButtonText = "Play",
            hasTrailer = hasTrailer,
            myListButtonText = getTvShowMyListButtonText(),
            playerButtonText = getTvShowPlayerButtonText(),
            onPlayClicked = { view ->
                // Play the next episode to play based on watch history
                val episodeToPlay = getNextEpisodeToPlay()
                if (episodeToPlay != null) {
                    if (episodeToPlay.watchHistory?.lastPlaybackPositionMillis?.let { it > 0 } ?: false) {
                        showEpisodeResumePopup(episodeToPlay, view)
                    } else {
                        playEpisode(episodeToPlay)
                    }
                }
            },
            onTrailerClicked = {
                currentSelectedTvShow?.let {
                    Toast.makeText(requireContext(), "Playing trailer: ${it.title}", Toast.LENGTH_SHORT).show()
                }
            },
            onMyListClicked = { btn -> toggleTvShowMyList(btn) },
            onPlayerClicked = { btn -> toggleTvShowPlayerPreference(btn) },
            onEpisodeFocused = { _, _ -> },
            onEpisodeClicked = { episode, view ->
                if (episode.watchHistory?.lastPlaybackPositionMillis?.let { it > 0 } ?: false) {
                    showEpisodeResumePopup(episode, view)
                } else {
                    playEpisode(episode)
                }
            },
            onSeasonRowFocused = { },
            onButtonsFocused = { }
        )
        binding.vgvSeasons.adapter = seasonsAdapter
    }

    /**
     * Loads the seasons of a TV show.
     * When seasons are already cached, this loads instantly with pre-cached episode data.
     * When not cached, it fetches from API.
     */
    private fun loadSeasonsAndEpisodes(tvShow: TvShow) {
        // A cached show that has seasons is used at once: it replaces currentSelectedTvShow, its
        // seasons are sorted by number, its episodes are saved in the background, the full adapter
        // is installed and focus is posted to the grid. Otherwise the loader runs on the IO
        // dispatcher.
        val id = tvShow.id.toString()

        // FIRST: Try to use pre-cached TV show data for instant loading
        val cachedShow = cachedTvShows[id]
        if (cachedShow != null && cachedShow.seasons.isNotEmpty()) {
            Log.d("HomeTvFragment", "Using pre-cached TV show data for seasons (instant load)")
            currentSelectedTvShow = cachedShow
            currentSeasons = cachedShow.seasons.sortedWith(compareBy { it.number })
            Log.d("HomeTvFragment", "Loaded ${currentSeasons.size} seasons from cache for ${cachedShow.title}")

            if (currentSeasons.isEmpty()) {
                binding.vgvSeasons.visibility = View.GONE
                return
            }

            // Save episodes to database in background for future use
            saveEpisodesToDatabase(cachedShow)

            // Set up seasons adapter with cached data
            setupSeasonsAdapter()
            binding.vgvSeasons.post { binding.vgvSeasons.requestFocus() }
            return
        }

        // FALLBACK: Cache miss - fetch from API
        Log.d("HomeTvFragment", "Cache miss or no seasons, fetching TV show data from API")

        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            TvShowSeasonsLoader(tvShow, this@HomeTvFragment, id).load()
        }
    }

    /**
     * Save episodes to database in background for future use.
     */
    internal fun saveEpisodesToDatabase(tvShow: TvShow) {
        // Launch on IO dispatcher so DB I/O doesn't block the main thread
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Runs in the view's lifecycle scope, so saving stops if the view is destroyed first.
            saveEpisodesToDatabaseWork(tvShow)
        }
    }

    /**
     * Sets up the seasons adapter with the loaded seasons.
     */
    internal fun setupSeasonsAdapter() {
        // Call only after currentSeasons and currentSelectedTvShow are set, since the play text,
        // title, banner and button texts are read from them when the adapter is built; the focus
        // callbacks keep selectedSeasonIndex in step with the focused season.
        Log.d("HomeTvFragment", "setupSeasonsAdapter called with ${currentSeasons.size} seasons")
        
        // Calculate play button text: "Play S{number} E{number}" - uses watch history to find next episode
        val playButtonText = getPlayButtonText()
        val tvShow = currentSelectedTvShow
        val hasTrailer = !tvShow?.trailer.isNullOrEmpty()
        
        // Create and set the seasons adapter for vgvSeasons with callbacks
        val seasonsAdapter = SeasonRowAdapter(
            seasons = currentSeasons,
            tvShowTitle = tvShow?.title ?: "",
            tvShowBanner = tvShow?.banner ?: tvShow?.poster,
            playButtonText = playButtonText,
            hasTrailer = hasTrailer,
            myListButtonText = getTvShowMyListButtonText(),
            playerButtonText = getTvShowPlayerButtonText(),
            onPlayClicked = { view ->
                // Play the next episode to play based on watch history
                val episodeToPlay = getNextEpisodeToPlay()
                if (episodeToPlay != null) {
                    // Check if should show resume popup
                    if (episodeToPlay.watchHistory?.lastPlaybackPositionMillis?.let { it > 0 } ?: false) {
                        showEpisodeResumePopup(episodeToPlay, view)
                    } else {
                        playEpisode(episodeToPlay)
                    }
                }
            },
            onTrailerClicked = {
                currentSelectedTvShow?.let {
                    Toast.makeText(requireContext(), "Playing trailer: ${it.title}", Toast.LENGTH_SHORT).show()
                }
            },
            onMyListClicked = { btn -> toggleTvShowMyList(btn) },
            onPlayerClicked = { btn -> toggleTvShowPlayerPreference(btn) },
            onEpisodeFocused = { seasonIndex, _ -> selectedSeasonIndex = seasonIndex },
            onEpisodeClicked = { episode, view ->
                // Check if episode has resume position
                if (episode.watchHistory?.lastPlaybackPositionMillis?.let { it > 0 } ?: false) {
                    showEpisodeResumePopup(episode, view)
                } else {
                    playEpisode(episode)
                }
            },
            onSeasonRowFocused = { seasonIndex -> selectedSeasonIndex = seasonIndex },
            onButtonsFocused = { }
        )
        binding.vgvSeasons.adapter = seasonsAdapter
        // Row 0 is the button row, so the buttons are selected first.
        binding.vgvSeasons.selectedPosition = 0
    }

    /**
     * Get the episode to play based on watch history:
     * - The most recently engaged episode that is started but under 90% watched
     * - Otherwise the first episode without watch history
     * - Otherwise the lowest-numbered episode of the first season
     */
    private fun getNextEpisodeToPlay(): Episode? {
        // Worked example for a 45 minute episode of 2,700,000 ms: a position of 1,000,000 ms is in
        // progress, while 2,500,000 ms is past the 90 percent mark of 2,430,000 ms and counts as
        // finished. Among in-progress episodes the latest engagement time wins, ties going to the
        // first found; a duration of 0 makes the upper bound 0, so such an episode is never in
        // progress. The fallback walks seasons in list order and each season's episodes by number,
        // taking the first with no watch history at all; with no seasons the result is null.
        val allEpisodes = currentSeasons.flatMap { it.episodes }

        // First, check for episode with playback position > 0
        val episodesWithProgress = allEpisodes.filter { episode ->
            episode.watchHistory?.let { history ->
                history.lastPlaybackPositionMillis > 0 &&
                        history.lastPlaybackPositionMillis < history.durationMillis * 0.9
            } ?: false
        }

        val lastEpisodeWithProgress = episodesWithProgress
            .maxByOrNull { it.watchHistory?.lastEngagementTimeUtcMillis ?: 0L }

        if (lastEpisodeWithProgress != null) {
            return lastEpisodeWithProgress
        }

        // Otherwise return the first unwatched episode, or the first episode of the first season
        return currentSeasons
            .flatMap { season -> season.episodes.sortedWith(compareBy { it.number }) }
            .firstOrNull { it.watchHistory == null } ?: currentSeasons.firstOrNull()?.episodes?.minByOrNull { it.number }
    }

    /**
     * Show popup with Resume/Play from beginning options for episodes
     */
    private fun showEpisodeResumePopup(episode: Episode, anchor: View) {
        // Same choices as the movie popup, played through playEpisode.
        val options = arrayOf("Resume", "Play from beginning")
        val popupAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, options)

        val popup = ListPopupWindow(requireContext()).apply {
            anchorView = anchor
            setAdapter(popupAdapter)
            width = (250 * resources.displayMetrics.density).toInt()
            isModal = true
            setOnItemClickListener { _, _, which, _ ->
                dismiss()
                when (which) {
                    0 -> playEpisode(episode, startFromBeginning = false) // Resume
                    1 -> playEpisode(episode, startFromBeginning = true)  // Play from beginning
                }
            }
        }

        popup.show()
    }

    /**
     * Get text for Play button: "Play S{number} E{number}"
     * Uses the next episode to play, or "Play" when there is none
     */
    private fun getPlayButtonText(): String {
        // The season number comes from the episode, else from the season containing its id, else
        // 1; season 2 episode 5 gives "Play S2 E5". With no episode the label is plain "Play".
        val episodeToPlay = getNextEpisodeToPlay()

        if (episodeToPlay != null) {
            val seasonNumber = episodeToPlay.season?.number ?: run {
                // Find season by matching episode ID
                currentSeasons.firstOrNull { season ->
                    season.episodes.any { it.id == episodeToPlay.id }
                }?.number ?: 1
            }
            return "Play S${seasonNumber} E${episodeToPlay.number}"
        }

        return "Play"
    }

    /**
     * Get the text for TV Show player button based on current preference
     */
    private fun getTvShowPlayerButtonText(): String {
        return when (UserPreferences.tvShowsPlayerType) {
            UserPreferences.PlayerType.VLC -> "Player: VLC"
            UserPreferences.PlayerType.EXOPLAYER -> "Player: ExoPlayer"
        }
    }

    /**
     * Get text for My List button based on current state
     */
    private fun getTvShowMyListButtonText(): String {
        // Read when the adapter is built, so it reflects the favorite flag at that moment.
        return if (currentSelectedTvShow?.isFavorite == true) {
            "Remove from My List"
        } else {
            "Add to My List"
        }
    }

    /**
     * Toggle My List for TV show
     */
    private fun toggleTvShowMyList(button: Button) {
        // Runs in the view's lifecycle scope on the main dispatcher; toggleFavorite receives the
        // button along with the show.
        val tvShow = currentSelectedTvShow ?: return

        viewLifecycleOwner.lifecycleScope.launch {
            toggleFavorite(tvShow, button, this@HomeTvFragment)
        }
    }

    /**
     * Toggle Player preference for TV shows
     */
    private fun toggleTvShowPlayerPreference(button: Button) {
        // Unlike the movie version, the label is set on the button passed in by the adapter,
        // because the adapter's text was fixed when it was built.
        val currentType = UserPreferences.tvShowsPlayerType
        val newType = when (currentType) {
            UserPreferences.PlayerType.VLC -> UserPreferences.PlayerType.EXOPLAYER
            UserPreferences.PlayerType.EXOPLAYER -> UserPreferences.PlayerType.VLC
        }
        UserPreferences.tvShowsPlayerType = newType
        button.text = when (newType) {
            UserPreferences.PlayerType.VLC -> "Player: VLC"
            UserPreferences.PlayerType.EXOPLAYER -> "Player: ExoPlayer"
        }
        Toast.makeText(requireContext(), "Player changed to ${newType.value.uppercase()}", Toast.LENGTH_SHORT).show()
    }

    /**
     * Play episode and remember its position for returning from the player
     * @param episode The episode to play
     * @param startFromBeginning If true, start from 0 ms instead of last playback position
     */
    private fun playEpisode(episode: Episode, startFromBeginning: Boolean = false) {
        // Nothing happens without a selected show. The season is taken from the episode or found
        // by id; when neither works, the player request falls back to season number 1 with no
        // season id or title.
        val tvShow = currentSelectedTvShow ?: return

        // Get the season from episode
        // If episode.season is null, find the season by matching episode ID in its list
        val season = episode.season ?: currentSeasons.firstOrNull { season ->
            season.episodes.any { it.id == episode.id }
        }
        val seasonNumber = season?.number
        val episodeNumber = episode.number

        Log.d("HomeTvFragment", "Playing episode: S${seasonNumber}E${episodeNumber} - ${episode.title}")

        // Save the season and episode positions before playing for returning from player
        lastPlayedSeasonIndex = currentSeasons.indexOfFirst { season ->
            season.episodes.any { it.id == episode.id }
        }
        // Find episode position within the season's sorted episodes
        val sortedEpisodes = if (lastPlayedSeasonIndex >= 0) {
            currentSeasons[lastPlayedSeasonIndex].episodes.sortedWith(compareBy { it.number })
        } else emptyList()
        // Positions are saved for restoreDetailStateUI: for a season with episodes numbered 1, 2
        // and 5, playing episode 5 stores position 2. An episode not found in currentSeasons
        // leaves both values at -1, so the return selects the button row.
        lastPlayedEpisodePosition = sortedEpisodes.indexOfFirst { it.id == episode.id }
        Log.d("HomeTvFragment", "Saved position - seasonIndex: $lastPlayedSeasonIndex, episodePosition: $lastPlayedEpisodePosition")

        // Use centralized player navigation helper
        isLaunchingPlayer = true
        // The subtitle reads like "S2 E5 - " followed by the title, and the title part is left out
        // when the episode has none.
        PlayerNavigationHelper.launchPlayer(
            context = requireContext(),
            id = episode.id,
            title = tvShow.title,
            subtitle = "S${seasonNumber ?: 1} E$episodeNumber${episode.title?.let { " - $it" } ?: ""}",
            videoType = Video.Type.Episode(
                id = episode.id,
                number = episode.number,
                title = episode.title,
                poster = episode.poster,
                tvShow = Video.Type.Episode.TvShow(
                    id = tvShow.id,
                    title = tvShow.title,
                    poster = tvShow.poster,
                    banner = tvShow.banner
                ),
                season = Video.Type.Episode.Season(
                    id = season?.id,
                    number = seasonNumber ?: 1,
                    title = season?.title
                )
            ),
            startFromBeginning = startFromBeginning
        )
    }

    /**
     * Whether an UP key press should move focus to the navigation.
     */
    fun shouldMoveUpToNavigation(): Boolean {
        // False without a view or during the detail state; otherwise the boundary test gets the
        // first row's row count, or 1 when the first item is not a category.
        val b = _binding ?: return false
        if (isDetailState) return false
        val category = appAdapter.items.firstOrNull() as? Category
        return HomeFocusNavigation.isAtTopBoundary(b.vgvHome, category?.rowCount ?: 1)
    }

    /**
     * Returns false on every path, so the key is never consumed here; the detail-state branch only
     * logs.
     */
    fun handleLeftKeyFromActivity(): Boolean {
        if (!isTvDevice) return false

        if (isDetailState) {
            Log.d("HomeTvFragment", "handleLeftKeyFromActivity: State 2 - letting XML focus attrs handle it")
            return false
        }

        // Never consumed here
        return false
    }

    /**
     * Same as the left-key hook: false on every path, with logging only in the detail state.
     */
    fun handleRightKeyFromActivity(): Boolean {
        if (!isTvDevice) return false

        if (isDetailState) {
            Log.d("HomeTvFragment", "handleRightKeyFromActivity: State 2 - letting XML focus attrs handle it")
            return false
        }

        // Never consumed here
        return false
    }
}
