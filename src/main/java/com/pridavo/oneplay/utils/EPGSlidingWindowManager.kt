/*
 * Keeps electronic program guide data for a sliding band of channel rows and a time window of four
 * hours either side of a centre time. The caller installs a loader and a listener, then feeds
 * scroll positions to updateVisibleChannels, which narrows the channel list, cancels loads for
 * channels that dropped out, starts loads for uncached ones and pushes the current data to the
 * listener. Each load runs the loader on the IO dispatcher, caches the result by channel id and
 * notifies again on the main dispatcher. Readers see only programs that overlap the current time
 * window, and moving the window evicts cached channels with nothing left inside it.
 */
package com.pridavo.oneplay.utils

import android.util.Log
import android.util.LruCache
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import java.util.Calendar
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EPGSlidingWindowManager(private val scope: CoroutineScope) {
    
    companion object {
        private const val TAG = "EPGSlidingWindow"
        private const val MAX_CHANNELS_IN_MEMORY = 50
        private const val VISIBLE_HOURS = 4
        private const val BUFFER_HOURS = 2
        private const val MAX_PROGRAMS_PER_CHANNEL = 100
        private const val CACHE_SIZE_MB = 10
        private const val CLEANUP_INTERVAL_MS = 30000L
    }
    
    private val visibleChannels = mutableListOf<Channel>()
    /**
     * LruCache counts each entry as one unless sizeOf is overridden, so this limit is a number of
     * channel entries, not bytes.
     */
    private val programCache = LruCache<String, List<Program>>(CACHE_SIZE_MB * 1024 * 1024)
    /**
     * Holds one job per channel id while its load runs; it blocks duplicate loads and is what
     * cancelNonVisibleRequests stops.
     */
    private val activeRequests = ConcurrentHashMap<String, Job>()
    
    private var visibleStartIndex = 0
    private var visibleEndIndex = 0
    private var cleanupJob: Job? = null
    
    private var windowStartTime = Date()
    private var windowEndTime = Date()
    
    private var onDataUpdate: ((List<Channel>, Map<String, List<Program>>) -> Unit)? = null
    private var onLoadPrograms: ((String) -> List<Program>)? = null
    
    init {
        updateTimeWindow(Date())
    }
    
    /**
     * With a centre of 12:00 the window becomes 08:00 to 16:00; cached channels with no program
     * overlapping it are then evicted.
     */
    fun updateTimeWindow(centerTime: Date) {
        val calendar = Calendar.getInstance()
        calendar.time = centerTime
        calendar.add(Calendar.HOUR, -VISIBLE_HOURS)
        windowStartTime = calendar.time
        
        calendar.time = centerTime
        calendar.add(Calendar.HOUR, VISIBLE_HOURS)
        windowEndTime = calendar.time
        
        Log.d(TAG, "Time window updated: $windowStartTime to $windowEndTime")
        cleanProgramsOutsideWindow()
    }
    
    /**
     * Pads the requested rows by five on each side: startIndex 10, count 8 and 100 channels give
     * indices 5 until 23, which is 18 channels, and startIndex 2 clamps the start to 0.
     */
    fun updateVisibleChannels(allChannels: List<Channel>, startIndex: Int, count: Int) {
        val bufferSize = 5
        visibleStartIndex = maxOf(0, startIndex - bufferSize)
        visibleEndIndex = minOf(allChannels.size, startIndex + count + bufferSize)
        
        visibleChannels.clear()
        visibleChannels.addAll(allChannels.subList(visibleStartIndex, visibleEndIndex))
        
        Log.d(TAG, "Visible channels: $visibleStartIndex to $visibleEndIndex (${visibleChannels.size} channels)")
        
        // Cancelling runs after the list is replaced so that only loads for channels outside the
        // new band are stopped, before new loads start and the listener gets what is already
        // cached.
        cancelNonVisibleRequests()
        loadVisiblePrograms()
        notifyDataUpdate()
    }
    
    /**
     * A cache miss starts a background load and returns an empty list; the listener receives the
     * programs once the load finishes.
     */
    fun getProgramsForChannel(channelId: String): List<Program> {
        val cached = programCache.get(channelId)
        
        if (cached != null) {
            return filterProgramsToWindow(cached)
        }
        
        loadProgramsAsync(channelId)
        return emptyList() // Повертаємо порожній список поки дані завантажуються
    }
    
    private fun loadProgramsAsync(channelId: String) {
        // A load already running for this channel is reused, so repeated misses do not start
        // parallel loads.
        if (activeRequests.containsKey(channelId)) return
        
        val job = scope.launch {
            try {
                // If no loader is set, the safe call yields null and the coroutine returns without
                // caching; the finally block still clears the request entry.
                val programs = withContext(Dispatchers.IO) {
                    onLoadPrograms?.invoke(channelId)
                } ?: return@launch
                
                // Обмежуємо кількість програм
                val limitedPrograms = programs.take(MAX_PROGRAMS_PER_CHANNEL)
                programCache.put(channelId, limitedPrograms)
                
                Log.d(TAG, "Loaded ${limitedPrograms.size} programs for channel $channelId")
                
                // Повідомляємо про оновлення на UI потоці
                withContext(Dispatchers.Main) {
                    notifyDataUpdate()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error loading programs for $channelId", e)
            } finally {
                // Removing the entry here on success, failure or cancellation lets a later miss
                // retry the channel.
                activeRequests.remove(channelId)
            }
        }
        
        activeRequests[channelId] = job
    }
    
    private fun loadVisiblePrograms() {
        visibleChannels.forEach { channel ->
            if (programCache.get(channel.id) == null) {
                loadProgramsAsync(channel.id)
            }
        }
    }
    
    /**
     * Keeps programs that overlap the window: with a window of 08:00 to 16:00, 07:00 to 09:00 is
     * kept, but 16:00 to 17:00 is dropped because its start is not strictly before the window end.
     */
    private fun filterProgramsToWindow(programs: List<Program>): List<Program> {
        return programs.filter { program ->
            program.startTime.before(windowEndTime) && 
            program.endTime.after(windowStartTime)
        }
    }
    
    private fun cleanProgramsOutsideWindow() {
        val keysToRemove = mutableListOf<String>()
        
        // Iterates a snapshot copy and collects keys first, so the cache is not changed while it
        // is walked.
        programCache.snapshot().forEach { (channelId, programs) ->
            val filteredPrograms = filterProgramsToWindow(programs)
            if (filteredPrograms.isEmpty()) {
                keysToRemove.add(channelId)
            }
        }
        
        keysToRemove.forEach { programCache.remove(it) }
        
        if (keysToRemove.isNotEmpty()) {
            Log.d(TAG, "Removed ${keysToRemove.size} channels with no visible programs")
        }
    }
    
    private fun cancelNonVisibleRequests() {
        val visibleIds = visibleChannels.map { it.id }.toSet()
        
        // Loads started by preloadAdjacentChannels for channels outside the visible band are also
        // stopped here.
        activeRequests.entries.removeIf { (channelId, job) ->
            if (channelId !in visibleIds) {
                job.cancel()
                Log.d(TAG, "Cancelled loading for non-visible channel: $channelId")
                true
            } else {
                false
            }
        }
    }
    
    /**
     * Only channels with a cache entry appear in the map; a cached channel with nothing in the
     * window maps to an empty list.
     */
    private fun notifyDataUpdate() {
        val programsMap = mutableMapOf<String, List<Program>>()
        
        visibleChannels.forEach { channel ->
            programCache.get(channel.id)?.let { cachedPrograms ->
                val filteredPrograms = filterProgramsToWindow(cachedPrograms)
                programsMap[channel.id] = filteredPrograms
            }
        }
        
        onDataUpdate?.invoke(visibleChannels, programsMap)
    }
    
    fun setOnDataUpdateListener(listener: (List<Channel>, Map<String, List<Program>>) -> Unit) {
        onDataUpdate = listener
    }
    
    fun setOnLoadProgramsListener(loader: (String) -> List<Program>) {
        onLoadPrograms = loader
    }
    
    /**
     * Loads are cancelled before the cache is emptied; the stored visible indices and the time
     * window are left as they are.
     */
    fun clear() {
        activeRequests.values.forEach { it.cancel() }
        activeRequests.clear()
        programCache.evictAll()
        visibleChannels.clear()
        Log.d(TAG, "All data cleared")
    }
    
    fun cleanup() {
        cleanupJob?.cancel()
        clear()
        Log.d(TAG, "Manager cleaned up")
    }
    
    fun getMemoryUsage(): String {
        val channels = visibleChannels.size
        val cachedPrograms = programCache.size()
        val activeRequests = activeRequests.size
        
        return "Channels: $channels, Cache: $cachedPrograms, Active: $activeRequests"
    }
    
    /**
     * Covers three channels on each side of the current one: index 10 gives 7 to 13 and index 1
     * gives 0 to 4, and only uncached channels start a load.
     */
    fun preloadAdjacentChannels(currentIndex: Int, allChannels: List<Channel>) {
        // Завантажуємо дані для сусідніх каналів
        val range = 3
        val start = maxOf(0, currentIndex - range)
        val end = minOf(allChannels.size, currentIndex + range + 1)
        
        for (i in start until end) {
            val channel = allChannels[i]
            if (programCache.get(channel.id) == null) {
                loadProgramsAsync(channel.id)
            }
        }
    }
    
    /**
     * Free headroom is the heap limit minus the memory in use, where the memory in use is the
     * current heap size minus its free part; it must exceed 20 MB.
     */
    fun hasEnoughMemory(): Boolean {
        val runtime = Runtime.getRuntime()
        val usedMemory = runtime.totalMemory() - runtime.freeMemory()
        val maxMemory = runtime.maxMemory()
        val availableMemory = maxMemory - usedMemory
        
        // Потрібно мінімум 20MB для роботи
        return availableMemory > 20 * 1024 * 1024
    }
}
