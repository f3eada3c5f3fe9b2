/*
 * Watches the channel grid's scroll events and, once a downward scroll brings the last laid-out
 * row within ten items of the adapter's end, asks the activity to load more channels into that
 * adapter. The listener keeps no state of its own, so preventing repeated loads is left to the
 * activity, whose loading flag is only logged here.
 */
package com.pridavo.oneplay.activities

import android.util.Log
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView

import com.pridavo.oneplay.adapters.ChannelListAdapter
import com.pridavo.oneplay.epg.repository.EpgRepository

/**
 * Custom scroll listener for channel dialog to trigger load more
 */
class ChannelLoadMoreScrollListener(
    private val channelsGridView: VerticalGridView,
    private val channelsAdapter: ChannelListAdapter,
    private val activity: FullscreenPlayerActivity,
    private val epgRepository: EpgRepository,
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int,
    ) {
        super.onScrolled(recyclerView, dx, dy)

        Log.d("FullscreenPlayerActivity", "Channels dialog scrolled - dx=$dx, dy=$dy")

        // Only check for load more when scrolling down
        if (dy > 0) {
            // Reads the last attached child view and maps it to its adapter position, so the value
            // reflects rows actually laid out; with no children it is -1 and no load is triggered.
            val lastVisibleItemPosition =
                channelsGridView
                    .getChildAt(channelsGridView.childCount - 1)
                    ?.let {
                        channelsGridView.getChildAdapterPosition(it)
                    } ?: -1

            val totalItemCount = channelsAdapter.itemCount
            // Example: with 50 items the threshold is 40, so a last visible position of 40 or more
            // triggers a load; with 8 items it is negative, so any visible row triggers.
            val loadMoreThreshold = totalItemCount - 10 // Load more when user is 10 items from the end

            Log.d(
                "FullscreenPlayerActivity",
                "Scroll check - lastVisible=$lastVisibleItemPosition, total=$totalItemCount, trigger=$loadMoreThreshold, isLoading=${activity.isLoadingMoreChannels}",
            )

            // Check if we need to load more channels
            if (lastVisibleItemPosition >= loadMoreThreshold && lastVisibleItemPosition != -1) {
                Log.d("FullscreenPlayerActivity", "Triggering load more from scroll listener")
                activity.loadMoreChannelsForDialog(channelsAdapter, epgRepository)
            }
        }
    }
}
