/*
 * Requests one channel's short EPG for a day range using query-string authentication, turns each
 * listing into a Program, then normalises the list and fills gaps across the whole requested range
 * before caching and returning it. Listings that fail to convert are dropped one by one; an empty
 * token, an HTTP error or any other exception yields an empty list, while coroutine cancellation
 * is rethrown.
 */
package com.pridavo.oneplay.epg.repository

import android.util.Log
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.utils.CustomProviderManager
import java.util.Date
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches the short EPG for one channel and caches the gap-filled result.
 */
internal class EpgRepositoryShortEpgForChannel(
    private val startDate: String,
    private val endDate: String,
    private val customProvider: CustomProvider?,
    private val repository: EpgRepository,
    private val channelId: String
) {
    suspend operator fun invoke(scope: CoroutineScope): List<Program> {
        return try {
            val sdfRange = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
            val rangeStartMillis = sdfRange.parse(startDate)?.time ?: System.currentTimeMillis()
            // The end date is inclusive, so one day in milliseconds is added: a range ending on a
            // given date covers up to the midnight after it.
            val rangeEndMillis = (sdfRange.parse(endDate)?.time ?: System.currentTimeMillis()) + 86_400_000L

            val provider = customProvider ?: CustomProviderManager.getActiveProvider()
            val authToken = provider?.authToken
            
            // Without a token no request is sent and nothing is cached.
            if (authToken.isNullOrEmpty()) return emptyList()
            
            val api = repository.createEpgService(provider)
            val response = api.getShortEpgForChannelWithQueryAuth(channelId, authToken, startDate, endDate)
            
            if (response.isSuccessful) {
                val epgResponse = response.body()
                val epgListings = epgResponse?.epg_listings ?: emptyList()
                
                val programs = epgListings.mapNotNull { listing ->
                    try {
                        val title = repository.decodeBase64(listing.title)
                        val description = listing.description?.let { repository.decodeBase64(it) }
                        
                        // Inside this lambda startDate and endDate are local Date values that
                        // shadow the string properties; numeric timestamps are in seconds and are
                        // scaled to milliseconds, with the text fields as fallback and the current
                        // time as a last resort.
                        var startDate: Date = if (listing.start_timestamp > 0) {
                            Date(listing.start_timestamp * 1000)
                        } else {
                            repository.parseDate(listing.start) ?: Date()
                        }

                        var endDate: Date = if (listing.end_timestamp > 0) {
                            Date(listing.end_timestamp * 1000)
                        } else {
                            repository.parseDate(listing.end) ?: Date(startDate.time + 3600 * 1000)
                        }

                        // A zero-length or reversed interval is forced to end one hour after the
                        // start, so every Program has a positive duration.
                        if (endDate.time <= startDate.time) {
                            endDate = Date(startDate.time + 3600 * 1000)
                        }
                        
                        Program(
                            id = "${channelId}_${listing.id}",
                            channelId = channelId,
                            title = title,
                            description = description,
                            startTime = startDate,
                            endTime = endDate
                        )
                    } catch (_: Exception) {
                        // Returning null lets mapNotNull skip just this listing rather than
                        // failing the whole response.
                        null
                    }
                }
                
                val normalizedPrograms = repository.normalizePrograms(programs)
                val filledPrograms = repository.fillProgramGaps(normalizedPrograms, channelId, rangeStartMillis, rangeEndMillis)
                
                // The lambda's locals are out of scope here, so the key joins the channel id and
                // the requested start and end strings with underscores, matching the parameters
                // sent in the request.
                val cacheKey = "${channelId}_${startDate}_$endDate"
                val cacheTime = System.currentTimeMillis()
                repository.epgCache[cacheKey] = EpgRepository.CachedEpgData(filledPrograms, cacheTime, startDate, endDate)
                
                filledPrograms
            } else {
                // use closes the error body after reading it, even if reading throws.
                response.errorBody()?.use { errorBody -> Log.e("EpgRepository", "Error fetching short EPG: ${errorBody.string()}") }
                emptyList()
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of being reported as an
            // empty result.
            throw e
        } catch (e: Exception) {
            emptyList()
        }
    }
}
