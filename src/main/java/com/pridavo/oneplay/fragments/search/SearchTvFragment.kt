/*
 * Turns search view-model results into leanback rows and manages the detail overlay that sits
 * above them. updateResults rebuilds rowsAdapter and appendToRow extends a single row. Each row's
 * header id is its category's ordinal, so rowOf, totalOf and load-more all map a row back to its
 * category through that id. Focusing a movie or show starts a lazy details fetch, registered by
 * id. Opening a detail joins that fetch, reads the My List flag from the database, and binds only
 * if the same overlay is still open. While an overlay is open it blocks focus on the rows and
 * takes over Back; closeDetail undoes both.
 */
package com.pridavo.oneplay.fragments.search

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.fragment.app.createViewModelLazy
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.FullscreenPlayerActivity
import com.pridavo.oneplay.adapters.SeasonRowAdapter
import com.pridavo.oneplay.adapters.presenters.SearchRowHeaderPresenter
import com.pridavo.oneplay.adapters.viewholders.loadPoster
import com.pridavo.oneplay.adapters.viewholders.playGated
import com.pridavo.oneplay.adapters.viewholders.playMovieGated
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.databinding.FragmentSearchTvBinding
import com.pridavo.oneplay.databinding.ItemChannelSearchTvBinding
import com.pridavo.oneplay.databinding.ItemMovieGridTvBinding
import com.pridavo.oneplay.databinding.ItemTvShowGridBinding
import com.pridavo.oneplay.databinding.OverlaySearchDetailBinding
import com.pridavo.oneplay.fragments.BaseTvFragment
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Episode
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.Season
import com.pridavo.oneplay.models.TvShow
import com.pridavo.oneplay.models.Video
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.UserPreferences
import com.pridavo.oneplay.utils.format
import java.util.Locale
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Search screen for TV: a search field above one row per kind of result (Movies, TV Shows, Live
 * TV), each headed by its name and "loaded / total". A row asks for its next page when the focus
 * comes near its end. A movie or show opens in a detail overlay over the rows (play, trailer, My
 * List, player choice; a show lists its seasons and episodes); a channel starts the fullscreen
 * player. Details of the focused title are fetched ahead, so the overlay usually opens complete.
 */
class SearchTvFragment : BaseTvFragment() {

    /**
     * Holds a value only between onCreateView and onDestroyView. Code that can run after the view
     * is gone reads _binding instead of binding.
     */
    private var _binding: FragmentSearchTvBinding? = null
    private val binding get() = _binding!!

    /** The open detail overlay, or null while the rows are shown. */
    private var detailBinding: OverlaySearchDetailBinding? = null

    // `by viewModels()` written out: the fragment itself owns the view model.
    private val ownerDelegate = lazy(LazyThreadSafetyMode.NONE, ViewModelStoreOwnerSupplier(FragmentSupplier(this)))
    /**
     * One ownerDelegate feeds the store, the creation extras and the factory, so all three come
     * from the same owner.
     */
    internal val viewModel: SearchViewModel by createViewModelLazy(
        SearchViewModel::class,
        ViewModelStoreSupplier(ownerDelegate),
        CreationExtrasSupplier(null, ownerDelegate),
        ViewModelFactorySupplier(this, ownerDelegate),
    )

    /**
     * Assigned in onViewCreated, before any overlay can open. Reading it earlier throws.
     */
    internal lateinit var database: AppDatabase

    /** One ListRow per kind of result; it outlives the view so results survive a trip away. */
    internal val rowsAdapter = ArrayObjectAdapter(SearchListRowPresenter())
    /**
     * Total results per category, shown in row headers. A category with no entry counts as 0.
     */
    private val rowTotals = mutableMapOf<SearchViewModel.SearchCategory, Int>()

    // Details fetched ahead while a title has the focus, by id.
    internal val cachedMovies = mutableMapOf<String, Movie>()
    internal val cachedTvShows = mutableMapOf<String, TvShow>()
    /**
     * An id enters fetchingMovieIds when its fetch begins, and while it is there, preFetch hands
     * back the job stored in fetchingMovieJobs instead of starting another.
     */
    internal val fetchingMovieIds = mutableSetOf<String>()
    internal val fetchingTvShowIds = mutableSetOf<String>()
    internal val fetchingMovieJobs = mutableMapOf<String, Job>()
    internal val fetchingTvShowJobs = mutableMapOf<String, Job>()

    /**
     * The title the overlay shows. The fetch coroutines compare its id to drop results meant for
     * an overlay that has since changed or closed.
     */
    private var currentMovie: Movie? = null
    private var currentTvShow: TvShow? = null
    /**
     * The show's seasons, sorted, once its full details have loaded. Until then it is empty, so
     * nextEpisode returns null and Play does nothing.
     */
    private var currentSeasons: List<Season> = emptyList()

    /**
     * Search cards hide the progress bar whatever the title's watch state.
     */
    private val moviePresenter = CardPresenter(ItemMovieGridTvBinding::inflate) { b, movie: Movie ->
        b.ivMoviePoster.loadPoster(movie.poster)
        b.tvMovieTitle.text = movie.title
        b.tvContentBadge.text = movie.quality
        b.llBadgeContainer.isVisible = !movie.quality.isNullOrBlank()
        b.pbMovieProgress.isVisible = false
    }
    private val tvShowPresenter = CardPresenter(ItemTvShowGridBinding::inflate) { b, tvShow: TvShow ->
        b.ivTvShowPoster.loadPoster(tvShow.poster)
        b.tvTvShowTitle.text = tvShow.title
        b.tvContentBadge.text = tvShow.quality
        b.tvContentBadge.isVisible = !tvShow.quality.isNullOrBlank()
        b.pbTvShowProgress.isVisible = false
    }
    /**
     * The placeholder also covers a failed load or a missing logo URL.
     */
    private val channelPresenter = CardPresenter(ItemChannelSearchTvBinding::inflate) { b, channel: Channel ->
        Glide.with(b.ivChannelLogo)
            .load(channel.logo)
            .placeholder(R.drawable.ic_channel_placeholder)
            .error(R.drawable.ic_channel_placeholder)
            .fitCenter()
            .into(b.ivChannelLogo)
        b.tvChannelName.text = channel.name
        // The programme on air, when the guide knows it.
        b.tvEpgInfo.text = channel.currentProgram?.title ?: getString(R.string.search_live_tv)
    }

    /**
     * Starts disabled so Back leaves the screen as usual; it is enabled only while an overlay is
     * open.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = closeDetail()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Once per fragment, not per view: the rows adapter lives as long as the fragment.
        observeSearchResults()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSearchTvBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        database = AppDatabase.getInstance(requireContext())
        // Registered with viewLifecycleOwner, so the callback is removed along with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
        setupRows()
        setupSearchField()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        detailBinding = null
        // Disabled here as well, in case the view goes away while an overlay is still open.
        backPressedCallback.isEnabled = false
        _binding = null
    }

    private fun setupSearchField() {
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Every text change, each keystroke included, goes to the view model.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val query = s?.toString().orEmpty()
                _binding?.btnSearchClear?.isVisible = query.isNotEmpty()
                // A blank query clears the rows instead of asking the provider.
                if (query.isBlank()) {
                    _binding?.llNoResults?.isVisible = false
                    viewModel.clearSearch()
                } else {
                    viewModel.search(query)
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        // Other IME actions return false so their default handling goes on; Search is consumed.
        binding.etSearch.setOnEditorActionListener { v, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            // The keyboard goes away and the D-pad moves on to the results.
            requireContext().getSystemService(InputMethodManager::class.java)
                ?.hideSoftInputFromWindow(v.windowToken, 0)
            // With no rows the focus stays in the field.
            if (rowsAdapter.size() > 0) binding.vgvSearchResults.requestFocus()
            true
        }
        binding.btnSearchClear.setOnClickListener {
            // Clearing fires onTextChanged with a blank query, which clears the results too.
            binding.etSearch.text?.clear()
            binding.etSearch.requestFocus()
        }
    }

    private fun setupRows() {
        val bridgeAdapter = ItemBridgeAdapter(rowsAdapter)
        bridgeAdapter.setAdapterListener(object : ItemBridgeAdapter.AdapterListener() {
            override fun onCreate(viewHolder: ItemBridgeAdapter.ViewHolder) {
                // Every row in rowsAdapter is a ListRow bound by SearchListRowPresenter, so these
                // casts hold.
                val presenter = viewHolder.presenter as RowPresenter
                // Rows show their header, and report item focus and clicks back here.
                presenter.setRowViewExpanded(viewHolder.viewHolder, true)
                val rowViewHolder = presenter.getRowViewHolder(viewHolder.viewHolder)
                rowViewHolder.onItemViewSelectedListener = OnItemViewSelectedListener { _, item, _, row ->
                    onItemFocused(item, row as ListRow)
                }
                rowViewHolder.onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
                    onItemClicked(item)
                }
            }
        })
        binding.vgvSearchResults.adapter = bridgeAdapter
        // The row holding the focus is the selected one; only it reports focused items.
        binding.vgvSearchResults.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            // The previous row is deselected before the new one is selected. A null child, for
            // example when the grid empties, leaves no row selected.
            private var selected: ItemBridgeAdapter.ViewHolder? = null
            override fun onChildViewHolderSelected(parent: RecyclerView, child: RecyclerView.ViewHolder?, position: Int, subposition: Int) {
                selected?.let { (it.presenter as RowPresenter).setRowViewSelected(it.viewHolder, false) }
                selected = child as? ItemBridgeAdapter.ViewHolder
                selected?.let { (it.presenter as RowPresenter).setRowViewSelected(it.viewHolder, true) }
            }
        })
    }

    /**
     * Rebuilds the rows from a fresh result: a row for each kind that has results, in the order
     * Movies, TV Shows, Live TV.
     */
    internal fun updateResults(
        movies: List<Movie>,
        tvShows: List<TvShow>,
        channels: List<Channel>,
        moviesTotal: Int,
        tvShowsTotal: Int,
        channelsTotal: Int,
    ) {
        // Totals are stored before the rows are rebuilt, so headers bound for the new rows read
        // the new totals.
        rowTotals[SearchViewModel.SearchCategory.MOVIES] = moviesTotal
        rowTotals[SearchViewModel.SearchCategory.TV_SHOWS] = tvShowsTotal
        rowTotals[SearchViewModel.SearchCategory.CHANNELS] = channelsTotal
        // Clearing drops every row, together with the focus position inside it.
        rowsAdapter.clear()
        addRow(SearchViewModel.SearchCategory.MOVIES, R.string.search_movies, moviePresenter, movies)
        addRow(SearchViewModel.SearchCategory.TV_SHOWS, R.string.search_tv_shows, tvShowPresenter, tvShows)
        addRow(SearchViewModel.SearchCategory.CHANNELS, R.string.search_live_tv, channelPresenter, channels)
        // The no-results view shows only when all three lists are empty.
        _binding?.llNoResults?.isVisible = rowsAdapter.size() == 0
    }

    private fun addRow(category: SearchViewModel.SearchCategory, title: Int, presenter: Presenter, items: List<Any>) {
        // A kind with no results gets no row, so a row's position varies; rows are found by header
        // id instead.
        if (items.isEmpty()) return
        val adapter = ArrayObjectAdapter(presenter).apply { addAll(0, items) }
        // The header id is the category's ordinal. rowOf, totalOf and onItemFocused turn it back
        // into a category through SearchCategory.entries.
        rowsAdapter.add(ListRow(HeaderItem(category.ordinal.toLong(), getString(title)), adapter))
    }

    /**
     * Adds the items of a newly loaded page to the end of its category's row, leaving the other
     * rows and the focus as they are.
     */
    internal fun appendToRow(category: SearchViewModel.SearchCategory, state: SearchViewModel.State.Success) {
        val (items, total) = when (category) {
            SearchViewModel.SearchCategory.MOVIES -> state.movies to state.moviesTotal
            SearchViewModel.SearchCategory.TV_SHOWS -> state.tvShows to state.tvShowsTotal
            SearchViewModel.SearchCategory.CHANNELS -> state.channels to state.channelsTotal
        }
        val row = rowOf(category)
        // A category that had no row yet, because its first result was empty, cannot be appended
        // to, so all rows are rebuilt from the state.
        if (row == null) {
            updateResults(state.movies, state.tvShows, state.channels, state.moviesTotal, state.tvShowsTotal, state.channelsTotal)
            return
        }
        rowTotals[category] = total
        val adapter = row.adapter as ArrayObjectAdapter
        // The state holds every page so far; only what the row lacks is added.
        adapter.addAll(adapter.size(), items.drop(adapter.size()))
        // The row's new size and total are shown straight away without rebinding the row.
        updateHeaderCount(row)
    }

    /**
     * A linear scan over at most three rows.
     */
    private fun rowOf(category: SearchViewModel.SearchCategory): ListRow? =
        (0 until rowsAdapter.size()).map { rowsAdapter.get(it) as ListRow }
            .firstOrNull { it.headerItem.id == category.ordinal.toLong() }

    /** Refreshes the "loaded / total" of a row that is on screen. */
    private fun updateHeaderCount(row: ListRow) {
        // Only rows on screen are updated here. A row bound later gets its count in
        // onBindRowViewHolder.
        val grid = _binding?.vgvSearchResults ?: return
        for (i in 0 until grid.childCount) {
            val holder = grid.getChildViewHolder(grid.getChildAt(i)) as? ItemBridgeAdapter.ViewHolder ?: continue
            // Compared by identity, because the holder's item is the ListRow object itself.
            if (holder.item !== row) continue
            val rowViewHolder = (holder.presenter as RowPresenter).getRowViewHolder(holder.viewHolder)
            (rowViewHolder.headerViewHolder as? SearchRowHeaderPresenter.ViewHolder)
                ?.updateCount(row.adapter.size(), totalOf(row))
        }
    }

    private fun totalOf(row: ListRow): Int =
        rowTotals[SearchViewModel.SearchCategory.entries[row.headerItem.id.toInt()]] ?: 0

    private fun onItemFocused(item: Any?, row: ListRow) {
        when (item) {
            is Movie -> preFetch(item)
            is TvShow -> preFetch(item)
        }
        // Near the end of a row its next page is asked for; the view model knows whether there is one.
        val index = (row.adapter as ArrayObjectAdapter).indexOf(item)
        // With the threshold at 5 and 20 items, focusing index 15 or later asks for more, but
        // index 14 does not. In a row of 5 or fewer items, every focus asks. Each qualifying focus
        // calls loadMore again.
        if (index >= row.adapter.size() - LOAD_MORE_THRESHOLD) {
            viewModel.loadMore(SearchViewModel.SearchCategory.entries[row.headerItem.id.toInt()])
        }
    }

    private fun onItemClicked(item: Any?) {
        when (item) {
            is Movie -> showMovieDetail(item)
            is TvShow -> showTvShowDetail(item)
            is Channel -> playChannel(item)
        }
    }

    /** Starts fetching the movie's details unless they are cached or on their way; returns the fetch. */
    private fun preFetch(movie: Movie): Job? {
        val id = movie.id
        // When the details are already cached, this usually returns null because no job is stored;
        // callers then skip the join. When add fails because a fetch is running, the running job
        // is returned.
        if (cachedMovies.containsKey(id) || !fetchingMovieIds.add(id)) return fetchingMovieJobs[id]
        // Started only once it is registered, since preFetchMovie removes it when done.
        val job = viewLifecycleOwner.lifecycleScope.launch(start = CoroutineStart.LAZY) { preFetchMovie(movie, id) }
        fetchingMovieJobs[id] = job
        job.start()
        return job
    }

    private fun preFetch(tvShow: TvShow): Job? {
        val id = tvShow.id
        if (cachedTvShows.containsKey(id) || !fetchingTvShowIds.add(id)) return fetchingTvShowJobs[id]
        val job = viewLifecycleOwner.lifecycleScope.launch(start = CoroutineStart.LAZY) { preFetchTvShow(tvShow, id) }
        fetchingTvShowJobs[id] = job
        job.start()
        return job
    }

    /**
     * A channel skips the overlay; the extras carry everything the player is given about the
     * channel.
     */
    private fun playChannel(channel: Channel) {
        val intent = Intent(requireContext(), FullscreenPlayerActivity::class.java).apply {
            putExtra("content_type", "live")
            putExtra("content_url", channel.streamUrl)
            putExtra("channel_id", channel.id)
            putExtra("channel_name", channel.name)
            putExtra("channel_logo", channel.logo)
            putExtra("channel_is_adult", channel.isAdult)
        }
        startActivity(intent)
    }

    // ---- Detail overlay ----

    private fun openDetail(): OverlaySearchDetailBinding {
        // An overlay that is already open is removed first, so there is never more than one.
        detailBinding?.let { binding.root.removeView(it.root) }
        // Inflated into the root, so it is drawn above the rows and the search field.
        val detail = OverlaySearchDetailBinding.inflate(layoutInflater, binding.root, true)
        detailBinding = detail
        // The rows under the overlay keep no focus while it is open.
        binding.vgvSearchResults.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        binding.clSearch.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        backPressedCallback.isEnabled = true
        return detail
    }

    private fun closeDetail() {
        // The current titles are cleared even when the view is gone, so pending fetch coroutines
        // see the mismatch and stop.
        backPressedCallback.isEnabled = false
        currentMovie = null
        currentTvShow = null
        val b = _binding ?: return
        detailBinding?.let { b.root.removeView(it.root) }
        detailBinding = null
        b.vgvSearchResults.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        b.clSearch.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        // Focus goes back to the results grid once it can take focus again.
        b.vgvSearchResults.requestFocus()
    }

    private fun showMovieDetail(movie: Movie) {
        val detail = openDetail()
        val id = movie.id
        // Cached full details are used when a prefetch has finished; otherwise the search result's
        // own fields are shown.
        currentMovie = cachedMovies[id] ?: movie
        // currentMovie was set to a non-null value on the line above.
        bindHeader(detail, currentMovie!!)
        detail.vgvSeasons.isVisible = false
        setupMovieButtons(detail)
        detail.btnPlay.requestFocus()

        detail.pbLoading.isVisible = true
        // Joins the running fetch, starts a new one, or gets null when the details are cached.
        val fetch = preFetch(movie)
        viewLifecycleOwner.lifecycleScope.launch {
            fetch?.join()
            // My List is kept in the database, not by the provider.
            val stored = withContext(Dispatchers.IO) {
                // With no active provider the lookup uses an empty provider id.
                database.movieDao().getById(id, CustomProviderManager.getActiveProvider()?.id.orEmpty())
            }
            // Stops if the overlay was closed or another title opened meanwhile. The identity
            // check on detail also stops an older coroutine when the same movie is reopened,
            // because reopening makes a new binding.
            if (currentMovie?.id != id || detailBinding !== detail) return@launch
            val full = cachedMovies[id] ?: movie
            // The stored flag wins; the search result's flag is used only when the database has no
            // row.
            full.isFavorite = stored?.isFavorite ?: movie.isFavorite
            currentMovie = full
            bindHeader(detail, full)
            // Buttons are bound again so trailer visibility and the My List text follow the full
            // details.
            setupMovieButtons(detail)
            detail.pbLoading.isVisible = false
        }
    }

    private fun setupMovieButtons(detail: OverlaySearchDetailBinding) {
        val movie = currentMovie ?: return
        detail.llActionButtons.isVisible = true
        detail.btnExternalPlayer.isVisible = false
        // currentMovie is read at click time, so Play uses the fullest version loaded.
        detail.btnPlay.setOnClickListener { v -> currentMovie?.let { v.playMovieGated(it) } }
        detail.btnTrailer.isVisible = !movie.trailer.isNullOrBlank()
        detail.btnTrailer.setOnClickListener { openTrailer(movie.trailer) }
        detail.btnMyList.setOnClickListener {
            // The toggle runs on the IO dispatcher within the view's lifecycle scope.
            currentMovie?.let { m -> viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { toggleMovieFavorite(m) } }
        }
        detail.btnMyList.text = myListText(movie.isFavorite)
        detail.btnPlayer.text = playerText(UserPreferences.moviesPlayerType)
        detail.btnPlayer.setOnClickListener {
            // The choice is a global preference for movies, flipped between the two players.
            UserPreferences.moviesPlayerType = otherPlayer(UserPreferences.moviesPlayerType)
            detail.btnPlayer.text = playerText(UserPreferences.moviesPlayerType)
        }
    }

    /** Called on the main thread once a My List change of the open movie is saved. */
    internal fun updateMovieFavoriteUi(isFavorite: Boolean) {
        // The toast appears only while an overlay is still open.
        if (detailBinding == null) return
        showMyListToast(isFavorite)
    }

    internal fun updateMyListButtonText(isFavorite: Boolean) {
        detailBinding?.btnMyList?.text = myListText(isFavorite)
    }

    private fun showTvShowDetail(tvShow: TvShow) {
        val detail = openDetail()
        val id = tvShow.id
        currentTvShow = cachedTvShows[id] ?: tvShow
        // Seasons are emptied so an earlier show's list never appears, even briefly.
        currentSeasons = emptyList()
        bindHeader(detail, currentTvShow!!)
        // A show's buttons sit in the first row of its seasons list.
        detail.llActionButtons.isVisible = false
        detail.vgvSeasons.isVisible = true
        setupSeasons(detail)
        detail.vgvSeasons.requestFocus()

        detail.pbLoading.isVisible = true
        val fetch = preFetch(tvShow)
        viewLifecycleOwner.lifecycleScope.launch {
            fetch?.join()
            val stored = withContext(Dispatchers.IO) {
                database.tvShowDao().getById(id, CustomProviderManager.getActiveProvider()?.id.orEmpty())
            }
            if (currentTvShow?.id != id || detailBinding !== detail) return@launch
            // The spinner is hidden even when the fetch left no cached show. The overlay then
            // keeps the search result's header and no seasons.
            detail.pbLoading.isVisible = false
            val full = cachedTvShows[id] ?: return@launch
            full.isFavorite = stored?.isFavorite ?: tvShow.isFavorite
            currentTvShow = full
            currentSeasons = full.seasons.sortedWith(SeasonNumberComparator())
            bindHeader(detail, full)
            setupSeasons(detail)
            // Kept for the show's screens and the player's next-episode list.
            launch(Dispatchers.IO) { saveEpisodesToDatabase(full) }
        }
    }

    private fun setupSeasons(detail: OverlaySearchDetailBinding) {
        val tvShow = currentTvShow ?: return
        // Used only for the button text. onPlayClicked picks again at click time.
        val next = nextEpisode()
        detail.vgvSeasons.adapter = SeasonRowAdapter(
            seasons = currentSeasons,
            tvShowTitle = tvShow.title,
            tvShowBanner = tvShow.banner ?: tvShow.poster,
            playButtonText = next?.let { "Play S${seasonOf(it)?.number ?: 1} E${it.number}" } ?: "Play",
            hasTrailer = !tvShow.trailer.isNullOrBlank(),
            myListButtonText = myListText(tvShow.isFavorite),
            playerButtonText = playerText(UserPreferences.tvShowsPlayerType),
            onPlayClicked = { nextEpisode()?.let { playEpisode(it) } },
            onTrailerClicked = { openTrailer(tvShow.trailer) },
            onMyListClicked = { button -> viewLifecycleOwner.lifecycleScope.launch { toggleTvShowMyList(tvShow, button) } },
            onPlayerClicked = { button ->
                UserPreferences.tvShowsPlayerType = otherPlayer(UserPreferences.tvShowsPlayerType)
                button.text = playerText(UserPreferences.tvShowsPlayerType)
            },
            onEpisodeFocused = { _, _ -> },
            onEpisodeClicked = { episode, _ -> playEpisode(episode) },
            onSeasonRowFocused = { },
            onButtonsFocused = { },
        )
    }

    /**
     * The episode to go on with: the latest one started and not finished (under 90% watched),
     * else the first one never watched, else the very first.
     */
    private fun nextEpisode(): Episode? {
        // Seasons are already sorted, so flattening gives episodes in order of season and then by
        // NextEpisodeComparator within each season.
        val episodes = currentSeasons.flatMap { season -> season.episodes.sortedWith(NextEpisodeComparator()) }
        // For a 100000 ms episode, a position of 40000 counts as started and 95000 as finished.
        // Among started episodes, the one engaged with most recently wins. The fallback takes only
        // episodes with no history at all, so a finished one is never chosen there.
        return episodes
            .filter { e -> e.watchHistory?.let { it.lastPlaybackPositionMillis > 0 && it.lastPlaybackPositionMillis < it.durationMillis * 0.9 } == true }
            .maxByOrNull { it.watchHistory?.lastEngagementTimeUtcMillis ?: 0L }
            ?: episodes.firstOrNull { it.watchHistory == null }
            ?: episodes.firstOrNull()
    }

    /**
     * Uses the episode's own season when set; otherwise it looks for the season that lists its id.
     */
    private fun seasonOf(episode: Episode): Season? =
        episode.season ?: currentSeasons.firstOrNull { season -> season.episodes.any { it.id == episode.id } }

    private fun playEpisode(episode: Episode) {
        val tvShow = currentTvShow ?: return
        val season = seasonOf(episode)
        val seasonNumber = season?.number ?: 1
        // The subtitle reads "S1 E4 - Pilot", or "S1 E4" when the episode has no title.
        binding.root.playGated(
            false,
            episode.id,
            tvShow.title,
            "S$seasonNumber E${episode.number}${episode.title?.let { " - $it" } ?: ""}",
            Video.Type.Episode(
                id = episode.id,
                number = episode.number,
                title = episode.title,
                poster = episode.poster,
                tvShow = Video.Type.Episode.TvShow(id = tvShow.id, title = tvShow.title, poster = tvShow.poster, banner = tvShow.banner),
                season = Video.Type.Episode.Season(id = season?.id, number = seasonNumber, title = season?.title),
            ),
        )
    }

    /** Fills the overlay's header from a movie or a show. */
    private fun bindHeader(detail: OverlaySearchDetailBinding, item: Any) {
        val title: String
        val rating: Double?
        val meta = mutableListOf<String>()
        val overview: String?
        val cast: List<String>
        val director: String?
        val backdrop: String?
        when (item) {
            is Movie -> {
                title = item.title; rating = item.rating; overview = item.overview
                item.released?.format("yyyy")?.let(meta::add)
                // 135 minutes gives "2h 15m" and 45 gives "45m".
                item.runtime?.let { meta.add(if (it >= 60) "${it / 60}h ${it % 60}m" else "${it}m") }
                if (item.genres.isNotEmpty()) meta.add(item.genres.joinToString(" / ") { it.name })
                cast = item.cast.map { it.name }; director = item.directors.firstOrNull()?.name
                backdrop = item.banner ?: item.poster
            }
            is TvShow -> {
                title = item.title; rating = item.rating; overview = item.overview
                item.released?.format("yyyy")?.let(meta::add)
                if (item.seasons.isNotEmpty()) meta.add("${item.seasons.size} Seasons")
                if (item.genres.isNotEmpty()) meta.add(item.genres.joinToString(" / ") { it.name })
                cast = item.cast.map { it.name }; director = item.directors.firstOrNull()?.name
                backdrop = item.banner ?: item.poster
            }
            else -> return
        }
        detail.tvHeaderTitle.text = title
        // Locale.ROOT keeps a dot as the decimal mark: 8.46 shows as "8.5".
        detail.tvHeaderRating.text = rating?.let { "%.1f".format(Locale.ROOT, it) } ?: "N/A"
        // For example "2021 • 2h 15m • Drama / Thriller"; missing parts are left out.
        detail.tvHeaderMeta.text = meta.joinToString(" • ")
        detail.tvHeaderDescription.text = overview.orEmpty()
        // At most four cast names, and the first director.
        detail.tvHeaderCast.isVisible = cast.isNotEmpty()
        detail.tvHeaderCast.text = "Cast: ${cast.take(4).joinToString(", ")}"
        detail.tvHeaderDirector.isVisible = director != null
        detail.tvHeaderDirector.text = "Director: ${director.orEmpty()}"
        // An empty backdrop leaves the image already loaded, so a rebind after the fetch does not
        // blank it.
        if (!backdrop.isNullOrEmpty()) Glide.with(detail.ivHeaderBackdrop).load(backdrop).centerCrop().into(detail.ivHeaderBackdrop)
    }

    /** A full URL opens as it is; anything else is taken for a YouTube video id. */
    private fun openTrailer(trailer: String?) {
        if (trailer.isNullOrBlank()) return
        // startsWith("http") accepts both http and https addresses.
        val url = if (trailer.startsWith("http")) trailer else "https://www.youtube.com/watch?v=$trailer"
        try {
            // Fails, for example, when no installed app handles the link; the user then sees a
            // toast.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            Log.e("SearchTvFragment", "Error opening trailer", e)
            Toast.makeText(requireContext(), "Cannot open trailer", Toast.LENGTH_SHORT).show()
        }
    }

    private fun myListText(isFavorite: Boolean) = if (isFavorite) "Remove from My List" else "Add to My List"

    private fun playerText(type: UserPreferences.PlayerType) = when (type) {
        UserPreferences.PlayerType.VLC -> "Player: VLC"
        UserPreferences.PlayerType.EXOPLAYER -> "Player: ExoPlayer"
    }

    /**
     * There are only two players, so each call swaps one for the other.
     */
    private fun otherPlayer(type: UserPreferences.PlayerType) = when (type) {
        UserPreferences.PlayerType.VLC -> UserPreferences.PlayerType.EXOPLAYER
        UserPreferences.PlayerType.EXOPLAYER -> UserPreferences.PlayerType.VLC
    }

    /** Rows whose header shows "loaded / total" of the row's category. */
    private inner class SearchListRowPresenter : ListRowPresenter() {
        init {
            headerPresenter = SearchRowHeaderPresenter()
        }

        /**
         * The count is refreshed on every bind, which covers rows that scroll back into view after
         * growing.
         */
        override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
            super.onBindRowViewHolder(holder, item)
            val row = item as ListRow
            (holder.headerViewHolder as? SearchRowHeaderPresenter.ViewHolder)?.updateCount(row.adapter.size(), totalOf(row))
        }
    }

    /** A card of one kind of result, bound through its view binding. */
    private class CardPresenter<B : ViewBinding, T>(
        private val inflate: (LayoutInflater, ViewGroup, Boolean) -> B,
        private val bind: (B, T) -> Unit,
    ) : Presenter() {
        private class Holder<B : ViewBinding>(val binding: B) : ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup): ViewHolder =
            Holder(inflate(LayoutInflater.from(parent.context), parent, false))

        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
            /**
             * These unchecked casts hold because each row's adapter contains only items of its
             * presenter's type.
             */
            bind((viewHolder as Holder<B>).binding, item as T)
        }

        /**
         * Cards keep nothing that needs releasing on unbind.
         */
        override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
    }

    private companion object {
        /** How close to the end of a row the focus gets before its next page is asked for. */
        const val LOAD_MORE_THRESHOLD = 5
    }
}
