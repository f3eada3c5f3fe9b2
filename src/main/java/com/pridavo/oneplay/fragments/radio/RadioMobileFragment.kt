/*
 * A radio screen that builds its layout in code, pages through the active custom provider's radio
 * stations, filters them by a search box and plays a tapped station with MediaPlayer. loadPage
 * appends new stations and advances page and hasMore. render then rebuilds visibleStations and the
 * list adapter from stations and the search text. Catalogue fields belong to the fragment instance
 * rather than its view, so a recreated view reuses them. One player is kept at a time; it is
 * replaced on each play and released on Stop, onStop and onDestroyView.
 */
package com.pridavo.oneplay.fragments.radio

import android.graphics.Color
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.pridavo.oneplay.data.repository.B2CLiveStream
import com.pridavo.oneplay.data.repository.CustomProviderRepository
import com.pridavo.oneplay.ui.MobileLibraryDesign
import com.pridavo.oneplay.utils.CustomProviderManager

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

class RadioMobileFragment : Fragment() {
    private val stations = mutableListOf<B2CLiveStream>()
    /**
     * The filtered subset the list shows; item click positions index into it, so it must always
     * match the current adapter.
     */
    private var visibleStations: List<B2CLiveStream> = emptyList()
    /**
     * The next page to request; it advances only after a successful load, so a Retry asks for the
     * same page.
     */
    private var page = 1
    /**
     * Blocks overlapping requests from repeated taps on the load button.
     */
    private var loading = false
    private var hasMore = true
    /**
     * Lets onViewCreated skip fetching when the fragment outlives its view and only the UI must be
     * rebuilt.
     */
    private var catalogueLoaded = false
    private var player: MediaPlayer? = null

    private lateinit var search: EditText
    private lateinit var status: TextView
    private lateinit var list: ListView
    private lateinit var more: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(MobileLibraryDesign.background)
            val p = MobileLibraryDesign.dp(context, 24)
            setPadding(p, p, p, p)
            addView(MobileLibraryDesign.text(context, "Press play. Tune in.", 30f, true))
            search = EditText(context).apply {
                hint = "Search loaded stations"
                setTextColor(Color.WHITE); setHintTextColor(MobileLibraryDesign.muted); setSingleLine(true)
            }
            addView(search, LinearLayout.LayoutParams(-1, MobileLibraryDesign.dp(context, 56)))
            status = MobileLibraryDesign.text(context, "Loading stations…", 16f)
            addView(status, LinearLayout.LayoutParams(-1, -2))
            addView(Button(context).apply { text = "Stop playback"; setOnClickListener { releasePlayer(); status.text = "Playback stopped" } })
            list = ListView(context).apply { divider = null }
            // Zero height with weight 1 makes the list take the space left between the fixed rows.
            addView(list, LinearLayout.LayoutParams(-1, 0, 1f))
            more = Button(context).apply { text = "Load more"; setOnClickListener { loadPage() } }
            addView(more)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = render()
        })
        list.setOnItemClickListener { _, _, position, _ -> play(visibleStations[position]) }
        // When returning with data, the status, button visibility and list are restored from the
        // kept fields instead of refetching.
        if (!catalogueLoaded) loadPage() else {
            status.text = catalogueStatus(); more.visibility = if (hasMore) View.VISIBLE else View.GONE; render()
        }
    }

    private fun loadPage() {
        if (loading || !hasMore) return
        loading = true; more.isEnabled = false; status.text = "Loading stations…"
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // error throws IllegalStateException, which the generic catch turns into the retry
                // message.
                val provider = CustomProviderManager.getActiveProvider() ?: error("No provider")
                val response = CustomProviderRepository().getRadioContent(provider, page)
                // Adult items are dropped, and items whose stream_id is already held are skipped,
                // so pages that overlap don't duplicate rows.
                stations += response.content.filter { it.is_adult == 0 }.filter { item -> stations.none { it.stream_id == item.stream_id } }
                // With pagination, page 3 of total_pages 3 gives false. Without it, a page of 100
                // or more items is taken to mean more may follow.
                hasMore = response.pagination?.let { page < it.total_pages } ?: (response.content.size >= 100)
                page++; catalogueLoaded = true; more.text = "Load more"; status.text = catalogueStatus(); render()
            } catch (ex: CancellationException) {
                throw ex
            } catch (ex: Exception) { status.text = "Couldn’t load radio. Check your connection and retry."; more.text = "Retry" }
            finally { loading = false; more.isEnabled = true; more.visibility = if (hasMore) View.VISIBLE else View.GONE }
        }
    }

    private fun catalogueStatus() = if (stations.isEmpty()) "Your provider has no available radio stations." else "${stations.size} stations loaded"

    private fun render() {
        // An empty search matches every station, because contains("") is true.
        visibleStations = stations.filter { it.name.contains(search.text.toString(), ignoreCase = true) }
        list.adapter = object : ArrayAdapter<B2CLiveStream>(requireContext(), android.R.layout.simple_list_item_1, visibleStations) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = super.getView(position, convertView, parent) as TextView
                row.text = "▶  ${getItem(position)?.name}"; row.setTextColor(Color.WHITE); row.minHeight = MobileLibraryDesign.dp(row.context, 64)
                row.background = MobileLibraryDesign.surface(row.context); return row
            }
        }
    }

    private fun play(station: B2CLiveStream) {
        // Link keys are tried in this order; the first link with an http or https scheme wins, so
        // an m3u8 link is used over an mp3 one.
        val url = listOf("m3u8", "mp3", "aac", "mp4", "ts").mapNotNull { station.links.get(it) }.firstOrNull {
            Uri.parse(it).scheme in listOf("http", "https")
        }
        if (url == null) { status.text = "No supported audio link is available."; return }
        // The old player is released before a new one is made, so two streams never overlap.
        releasePlayer(); status.text = "Connecting to ${station.name}…"
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        mediaPlayer.apply {
            setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
            // The identity check keeps a player that is no longer current from starting.
            setOnPreparedListener { if (player === it) { start(); status.text = "Playing · ${station.name}" } }
            // Returning true marks the error as handled, so MediaPlayer won't also report
            // completion.
            setOnErrorListener { _, _, _ -> status.text = "This station couldn’t play. Try another station."; releasePlayer(); true }
            try { setDataSource(url); prepareAsync() } catch (ex: Exception) { status.text = "This station couldn’t play."; releasePlayer() }
        }
    }

    private fun releasePlayer() { player?.release(); player = null }
    override fun onStop() { releasePlayer(); super.onStop() }
    override fun onDestroyView() { releasePlayer(); super.onDestroyView() }
}
