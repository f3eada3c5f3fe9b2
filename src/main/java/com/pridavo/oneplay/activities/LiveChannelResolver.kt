/*
 * Picks the stream URL for a live channel before handing it to the view model's playLiveChannel.
 * With no active custom provider the channel plays as given; otherwise the provider's stored row
 * for this channel, read on the IO dispatcher, supplies the URL when it holds a non-empty one. Any
 * failure other than cancellation falls back to the channel as passed in.
 */
package com.pridavo.oneplay.activities

import android.util.Log
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.pridavo.oneplay.database.AppDatabase

internal suspend fun FullscreenPlayerActivity.resolveAndPlayLive(channel: Channel) {
    try {
        val provider = CustomProviderManager.getActiveProvider()
        if (provider == null) {
            Log.d("FullscreenPlayerActivity", "Calling playLiveChannel with streamUrl: ${channel.streamUrl}")
            viewModel.playLiveChannel(channel)
            return
        }

        // Resolve the full stream URL from DB before preparing playback.
        val dbChannel = withContext(Dispatchers.IO) {
            AppDatabase.getInstance(this@resolveAndPlayLive).channelDao()
                .getByProviderAndChannelId(provider.id, channel.id)
        }
        // A missing row or a null or empty stored URL keeps the channel's own streamUrl.
        if (dbChannel != null && !dbChannel.streamUrl.isNullOrEmpty()) {
            val resolvedChannel = channel.copy(streamUrl = dbChannel.streamUrl)
            // currentChannel is updated only on this path, so the other paths leave it unchanged.
            currentChannel = resolvedChannel
            Log.d("FullscreenPlayerActivity", "Resolved live streamUrl from DB: ${resolvedChannel.streamUrl}")
            viewModel.playLiveChannel(resolvedChannel)
            return
        }

        Log.d("FullscreenPlayerActivity", "Calling playLiveChannel with streamUrl: ${channel.streamUrl}")
        viewModel.playLiveChannel(channel)
    } catch (e: CancellationException) {
        // Rethrown so a cancelled coroutine stops rather than starting playback in the fallback
        // below.
        throw e
    } catch (e: Exception) {
        Log.e("FullscreenPlayerActivity", "Error resolving live stream URL, falling back", e)
        viewModel.playLiveChannel(channel)
    }
}
