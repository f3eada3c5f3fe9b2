/*
 * Lets the user search for a channel and hands the chosen one back to the activity that started
 * this one. The activity only hosts a leanback search fragment that acts as its own result
 * provider. Each query change cancels the pending search, waits briefly, then asks
 * CustomProviderManager for matches and shows the Channel ones in a single row. Clicking a channel
 * calls returnChannel, which packs its fields into the result intent under the RESULT_ keys and
 * finishes.
 */
package com.pridavo.oneplay.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.SearchSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ObjectAdapter
import androidx.lifecycle.lifecycleScope
import com.pridavo.oneplay.R
import com.pridavo.oneplay.adapters.presenters.ChannelGridPresenter
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MultiscreenSearchActivity : FragmentActivity() {

    companion object {
        /**
         * Callers read the result intent of returnChannel with these keys, and each key carries
         * one Channel field.
         */
        const val RESULT_CHANNEL_ID = "channel_id"
        const val RESULT_CHANNEL_NAME = "channel_name"
        const val RESULT_CHANNEL_LOGO = "channel_logo"
        const val RESULT_CHANNEL_STREAM_URL = "channel_stream_url"
        const val RESULT_CHANNEL_HAS_CATCHUP = "channel_has_catchup"
        const val RESULT_CHANNEL_TV_ARCHIVE_ID = "channel_tv_archive_id"
        private const val TAG = "MultiscreenSearch"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only when there is no saved state, because the fragment manager
        // restores the existing one on recreation and a second would be stacked over it.
        if (savedInstanceState == null) {
            val fragment = MultiscreenSearchFragment()
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit()
        }
    }

    fun returnChannel(channel: Channel) {
        val resultIntent = Intent().apply {
            putExtra(RESULT_CHANNEL_ID, channel.id)
            putExtra(RESULT_CHANNEL_NAME, channel.name)
            putExtra(RESULT_CHANNEL_LOGO, channel.logo)
            putExtra(RESULT_CHANNEL_STREAM_URL, channel.streamUrl)
            putExtra(RESULT_CHANNEL_HAS_CATCHUP, channel.hasCatchup)
            putExtra(RESULT_CHANNEL_TV_ARCHIVE_ID, channel.tvArchiveId)
        }
        // RESULT_OK with these extras, followed by finish, gives the selection to the caller.
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    class MultiscreenSearchFragment : SearchSupportFragment(), SearchSupportFragment.SearchResultProvider {

        /**
         * Holds the search still waiting or running, so that the next query can cancel it before
         * launching its own.
         */
        private var searchJob: Job? = null
        val rowsAdapter = ArrayObjectAdapter(ListRowPresenter())

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Registering itself as provider routes the query callbacks here and makes the search
            // UI show getResultsAdapter.
            setSearchResultProvider(this)
            setupClickListener()
        }

        private fun setupClickListener() {
            // Items that are not Channel are ignored, and the as? cast makes the click do nothing
            // when the host is not a MultiscreenSearchActivity.
            setOnItemViewClickedListener { _, item, _, _ ->
                if (item is Channel) {
                    (activity as? MultiscreenSearchActivity)?.returnChannel(item)
                }
            }
        }

        override fun getResultsAdapter(): ObjectAdapter = rowsAdapter

        override fun onQueryTextChange(newQuery: String?): Boolean {
            searchChannels(newQuery ?: "")
            return true
        }

        override fun onQueryTextSubmit(query: String?): Boolean {
            searchChannels(query ?: "")
            return true
        }

        private fun searchChannels(query: String) {
            searchJob?.cancel()
            // Queries shorter than two characters clear the results and start no search, so "a"
            // shows nothing while "ab" searches.
            if (query.length < 2) {
                rowsAdapter.clear()
                return
            }
            searchJob = lifecycleScope.launch {
                try {
                    // Each keystroke cancels the previous job during this wait, so quick typing of
                    // "news" reaches the provider only once, with the full word.
                    delay(400)
                    val results = CustomProviderManager.search(query)
                    val channels = results.filterIsInstance<Channel>()
                    // Results are cleared only after search returns, so a failing search leaves
                    // the previous rows on screen.
                    rowsAdapter.clear()
                    if (channels.isNotEmpty()) {
                        val channelAdapter = ArrayObjectAdapter(ChannelGridPresenter())
                        channelAdapter.addAll(0, channels)
                        rowsAdapter.add(ListRow(HeaderItem(getString(R.string.live_tv)), channelAdapter))
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Search failed", e)
                }
            }
        }
    }
}
