/*
 * Drives a catch-up browsing screen for the active custom provider: it loads that provider's live
 * categories, then its channels that offer catch-up and have at least one playable past program,
 * and finally the past programs of a chosen channel, narrowed by a date filter and sorted newest
 * first. All results are pushed into state flows that the UI collects. Selecting a category, a
 * channel or a date filter, going back, or refreshing cancels the relevant running load and starts
 * a new one. Each running load is kept in a job field, so only the newest request can publish its
 * result.
 */
package com.pridavo.oneplay.fragments.catchup

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.epg.repository.EpgHistoryPolicy
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import java.util.Calendar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

/**
 * Manages all business logic including:
 * - Category loading and selection
 * - Channel loading (with catchup filter)
 * - Program loading for selected channel
 * - Date filter state
 * - UI state management (Loading/Success/Error)
 */
class CatchupMobileViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Wrapper for channels with their catchup program count.
     */
    data class CatchupChannel(
        val channel: Channel,
        val programCount: Int
    )
    
    companion object {
        private const val TAG = "CatchupMobileViewModel"
    }
    
    private val database = AppDatabase.getInstance(application)
    private val customProviderDataStore = CustomProviderDataStore(application)
    private val epgRepository = EpgRepository.offline(database)
    /**
     * Each holds the latest launched load; the next load cancels it first, and the ensureActive
     * check before each Success emission keeps a superseded load from overwriting newer state.
     */
    private var channelsJob: Job? = null
    private var programsJob: Job? = null
    
    // UI State
    private val _channelsState = MutableStateFlow<ChannelsState>(ChannelsState.Loading)
    /**
     * Starts as Loading because init begins a channel load straight away.
     */
    val channelsState: Flow<ChannelsState> = _channelsState

    /**
     * Idle means no channel is selected; every path that clears the selected channel resets it to
     * Idle.
     */
    private val _programsState = MutableStateFlow<ProgramsState>(ProgramsState.Idle)
    val programsState: Flow<ProgramsState> = _programsState
    
    /**
     * Empty only until the first category load finishes; after that it always holds at least the
     * "All Channels" entry.
     */
    private val _categories = MutableStateFlow<List<CategoryItem>>(emptyList())
    val categories: Flow<List<CategoryItem>> = _categories
    
    /**
     * Both null and the empty id of "All Channels" mean no category filter, since loadChannels
     * tests isNullOrEmpty.
     */
    private val _selectedCategoryId = MutableStateFlow<String?>(null)
    val selectedCategoryId: Flow<String?> = _selectedCategoryId
    
    private val _selectedChannel = MutableStateFlow<CatchupChannel?>(null)
    val selectedChannel: Flow<CatchupChannel?> = _selectedChannel
    
    /**
     * Kept when the category or channel changes; only backToChannels resets it to ALL.
     */
    private val _selectedDateFilter = MutableStateFlow<DateFilter>(DateFilter.ALL)
    val selectedDateFilter: Flow<DateFilter> = _selectedDateFilter
    
    /**
     * Both loads run as separate coroutines, so channels are loaded for the initial null category
     * without waiting for categories.
     */
    init {
        loadCategories()
        loadChannels()
    }
    
    /**
     * Load categories from database
     */
    private fun loadCategories() {
        // No job is kept for this load, so overlapping calls from init and refresh run side by
        // side and the last emission wins.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Takes a single snapshot of the active provider; a later provider change is not
                // picked up until refresh.
                val activeProvider = customProviderDataStore.activeCustomProvider.first()
                
                if (activeProvider == null) {
                    // The empty id of this entry is what makes a category selection of "All
                    // Channels" load unfiltered channels.
                    _categories.emit(listOf(CategoryItem("", "All Channels")))
                    Log.w(TAG, "No active provider found")
                    return@launch
                }
                
                // Only categories of type "live" are listed, read once from the DAO flow with
                // first().
                val liveCategories = database.contentCategoryDao()
                    .getCategoriesByType(activeProvider.id, "live")
                    .first()
                
                val categoryList = mutableListOf(CategoryItem("", "All Channels"))
                categoryList.addAll(liveCategories.map { category ->
                    CategoryItem(category.categoryId, category.categoryName)
                })
                
                _categories.emit(categoryList)
                Log.d(TAG, "Loaded ${categoryList.size} categories")
            } catch (e: Exception) {
                // On any failure the list falls back to the lone "All Channels" entry, so the UI
                // never has an empty category list after loading.
                Log.e(TAG, "Failed to load categories", e)
                _categories.emit(listOf(CategoryItem("", "All Channels")))
            }
        }
    }
    
    /**
     * Select category and load channels
     */
    fun selectCategory(categoryId: String?) {
        // Re-selecting the current id does nothing, but null and "" count as different ids here
        // even though both load all channels.
        if (_selectedCategoryId.value == categoryId) return
        
        Log.d(TAG, "Category selected: $categoryId")
        _selectedCategoryId.value = categoryId
        // The channel and its programs are cleared before the reload, so the program view never
        // shows a channel from the previous category.
        _selectedChannel.value = null
        programsJob?.cancel()
        _programsState.value = ProgramsState.Idle
        loadChannels()
    }
    
    /**
     * Select channel and load programs
     */
    fun selectChannel(channel: CatchupChannel) {
        // There is no equality check, so selecting the same channel again reloads its programs;
        // selectDateFilter relies on this.
        _selectedChannel.value = channel
        loadProgramsForChannel(channel.channel)
    }
    
    /**
     * Set date filter for programs
     */
    fun selectDateFilter(filter: DateFilter) {
        // Stored before the reload, so loadProgramsForChannel reads the new filter.
        _selectedDateFilter.value = filter
        // Reload programs if channel is selected
        _selectedChannel.value?.let { selectChannel(it) }
    }
    
    /**
     * Go back to channel list
     */
    fun backToChannels() {
        // The channel list and its job are left alone, so returning shows the already loaded
        // channels without a reload.
        _selectedChannel.value = null
        programsJob?.cancel()
        _programsState.value = ProgramsState.Idle
        _selectedDateFilter.value = DateFilter.ALL
    }
    
    /**
     * Load channels with catchup support (filtered by selected category)
     */
    private fun loadChannels() {
        channelsJob?.cancel()
        channelsJob = viewModelScope.launch(Dispatchers.IO) {
            // Loading is emitted on every reload, including after refresh or a category change.
            _channelsState.emit(ChannelsState.Loading)
            try {
                val activeProvider = customProviderDataStore.activeCustomProvider.first()
                
                if (activeProvider == null) {
                    _channelsState.emit(ChannelsState.Error("No active provider"))
                    Log.w(TAG, "No active provider found")
                    return@launch
                }
                
                // Read once at the start; a later category change cancels this job through
                // selectCategory and starts a new one.
                val selectedCategory = _selectedCategoryId.value
                Log.d(TAG, "Loading catchup channels - providerId: ${activeProvider.id}, selectedCategory: $selectedCategory")
                
                // Load channels based on selected category
                val channels = if (selectedCategory.isNullOrEmpty()) {
                    // Both branches ask for at most 500 channels from offset 0 and differ only in
                    // categoryId, so channels beyond the first 500 are never considered.
                    epgRepository.getChannelsFromDatabase(
                        providerId = activeProvider.id,
                        categoryId = null,
                        limit = 500,
                        offset = 0
                    )
                } else {
                    epgRepository.getChannelsFromDatabase(
                        providerId = activeProvider.id,
                        categoryId = selectedCategory,
                        limit = 500,
                        offset = 0
                    )
                }
                
                // Filter channels with catchup and count their past programs
                val catchupChannels = channels.filter { it.hasCatchup }
                Log.d(TAG, "Found ${catchupChannels.size} channels with catchup support")
                
                // Count playable catchup programs for each channel
                val channelsWithCounts = catchupChannels.map { channel ->
                    try {
                        // One repository call per channel, made in sequence. A failure for a
                        // single channel yields a count of 0, which drops only that channel rather
                        // than failing the whole list.
                        val pastPrograms = epgRepository.getPastProgramsForCatchup(
                            providerId = activeProvider.id,
                            channelId = channel.id
                        )
                        // Uses the same playability test as loadProgramsForChannel, so the count
                        // matches that channel's program list under the ALL filter; for example,
                        // 10 past programs with 3 lacking a catch-up URL gives a count of 7.
                        val catchupPrograms = pastPrograms
                            .filter { it.hasCatchup && !it.catchupUrl.isNullOrEmpty() }
                        CatchupChannel(channel, catchupPrograms.size)
                    } catch (e: Exception) {
                        Log.e(TAG, "Error counting programs for ${channel.name}: ${e.message}")
                        CatchupChannel(channel, 0)
                    }
                }
                
                // Only emit channels that have at least 1 past program
                val channelsWithPrograms = channelsWithCounts.filter { it.programCount > 0 }
                Log.d(TAG, "Loaded ${channelsWithPrograms.size} channels with catchup programs")
                // Throws if this job was cancelled during the counting, so a stale list is not
                // published.
                ensureActive()
                _channelsState.emit(ChannelsState.Success(channelsWithPrograms))
                
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Error loading catchup channels", e)
                _channelsState.emit(ChannelsState.Error("Failed to load channels"))
            }
        }
    }
    
    /**
     * Load programs for selected channel
     */
    private fun loadProgramsForChannel(channel: Channel) {
        // Cancels an earlier program load, so rapid channel or filter changes end with the newest
        // result only.
        programsJob?.cancel()
        programsJob = viewModelScope.launch(Dispatchers.IO) {
            _programsState.emit(ProgramsState.Loading)
            try {
                val activeProvider = customProviderDataStore.activeCustomProvider.first()
                
                if (activeProvider == null) {
                    _programsState.emit(ProgramsState.Error("No active provider"))
                    return@launch
                }
                
                Log.d(TAG, "Loading programs for channel: ${channel.name}")
                
                // Get past programs from EPG for this channel
                val pastPrograms = epgRepository.getPastProgramsForCatchup(
                    providerId = activeProvider.id,
                    channelId = channel.id
                )
                
                // Filter programs with catchup and apply date filter
                val catchupPrograms = pastPrograms
                    .filter { it.hasCatchup && !it.catchupUrl.isNullOrEmpty() }
                    .let { programs ->
                        applyDateFilter(programs, _selectedDateFilter.value)
                    }
                    .sortedByDescending { it.startTime }
                
                Log.d(TAG, "Loaded ${catchupPrograms.size} programs for ${channel.name}")
                ensureActive()
                _programsState.emit(ProgramsState.Success(catchupPrograms))
                
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Error loading programs for channel", e)
                _programsState.emit(ProgramsState.Error("Failed to load programs"))
            }
        }
    }
    
    /**
     * Apply date filter to programs
     */
    private fun applyDateFilter(programs: List<Program>, filter: DateFilter): List<Program> {
        // ALL skips all calendar work and returns the list as given.
        if (filter == DateFilter.ALL) return programs
        
        // Uses the default time zone and locale, so day boundaries follow the device's local
        // midnight.
        val calendar = Calendar.getInstance()
        val now = calendar.timeInMillis
        
        // Reset to start of day
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val todayStart = calendar.timeInMillis
        
        return when (filter) {
            DateFilter.TODAY -> {
                programs.filter { program ->
                    val programTime = program.startTime?.time ?: 0L
                    // The upper bound of now drops programs starting later today; for example, at
                    // 14:30 the window is from 00:00 up to 14:30.
                    programTime >= todayStart && programTime < now
                }
            }
            DateFilter.YESTERDAY -> {
                // Starting from today's midnight, this gives the window from yesterday 00:00 up
                // to, but not including, today 00:00; stepping DAY_OF_YEAR lets Calendar handle
                // month and year rollover.
                calendar.add(Calendar.DAY_OF_YEAR, -1)
                val yesterdayStart = calendar.timeInMillis
                programs.filter { program ->
                    val programTime = program.startTime?.time ?: 0L
                    programTime >= yesterdayStart && programTime < todayStart
                }
            }
            DateFilter.LAST_7_DAYS -> {
                calendar.timeInMillis = now
                // The lower bound comes from EpgHistoryPolicy.retentionStart() and there is no
                // upper bound, so today's programs are included as well.
                calendar.timeInMillis = EpgHistoryPolicy.retentionStart()
                val sevenDaysAgo = calendar.timeInMillis
                programs.filter { program ->
                    val programTime = program.startTime?.time ?: 0L
                    programTime >= sevenDaysAgo
                }
            }
            else -> programs
        }
    }
    
    /**
     * Refresh all data
     */
    fun refresh() {
        Log.d(TAG, "refresh() called - reloading categories and channels")
        // Runs on viewModelScope's default dispatcher; loadCategories only launches its own
        // coroutine and is not awaited, so categories and channels reload concurrently.
        viewModelScope.launch {
            // Clear current state
            _selectedChannel.value = null
            programsJob?.cancel()
            _programsState.value = ProgramsState.Idle
            
            // Reload categories first, then channels
            val currentCategoryId = _selectedCategoryId.value
            Log.d(TAG, "Loading fresh categories")
            loadCategories()
            
            // Set a placeholder category, then restore the previous one
            _selectedCategoryId.value = "___temp_refresh___"
            _selectedCategoryId.value = currentCategoryId
            
            Log.d(TAG, "Loading fresh channels")
            // By this point the category flow holds the same value it had before refresh, so
            // channels reload for the category that was already selected.
            loadChannels()
        }
    }
    
    /**
     * Sealed class for UI State management
     */
    sealed class ChannelsState {
        data class Success(val channels: List<CatchupChannel>) : ChannelsState()
        data class Error(val message: String) : ChannelsState()
        data object Loading : ChannelsState()
    }
    
    /**
     * Idle is kept separate from Loading so the UI can tell "no channel chosen" apart from
     * "programs on the way".
     */
    sealed class ProgramsState {
        data class Success(val programs: List<Program>) : ProgramsState()
        data class Error(val message: String) : ProgramsState()
        data object Loading : ProgramsState()
        data object Idle : ProgramsState()
    }
    
    /**
     * Date filter options
     */
    enum class DateFilter {
        ALL,        // All available programs
        TODAY,      // Programs from today
        YESTERDAY,  // Programs from yesterday
        LAST_7_DAYS // Programs since the EPG retention start
    }
    
    /**
     * Category item wrapper (implements the adapters' CategoryItem interface)
     */
    data class CategoryItem(
        override val id: String,
        override val name: String
    ) : com.pridavo.oneplay.adapters.CategoryItem
}
