/*
 * Builds a vertical TV show detail list where adapter position 0 is a row of action buttons and
 * each later position shows one season as a horizontal grid of its episodes. Each season row gets
 * its own EpisodeState2Adapter. That adapter's focus callback updates the row's episode counter
 * and the adapter's remembered season and episode indices. Clicks, button focus, row focus and
 * episode focus all go straight to the constructor callbacks, so the host screen decides every
 * action. getFocusedSeasonIndex and getFocusedEpisodePosition let the host read back the last
 * focused episode.
 */
package com.pridavo.oneplay.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.leanback.widget.HorizontalGridView
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.models.Episode
import com.pridavo.oneplay.models.Season

/**
 * Labels and hasTrailer are immutable and read on every bind, so showing different button text
 * means building a new adapter.
 */
class SeasonRowAdapter(
    private val seasons: List<Season>,
    private val tvShowTitle: String,
    private val tvShowBanner: String?,
    private val playButtonText: String,
    private val hasTrailer: Boolean,
    private val myListButtonText: String,
    private val playerButtonText: String,
    private val onPlayClicked: (View) -> Unit,
    private val onTrailerClicked: () -> Unit,
    private val onMyListClicked: (Button) -> Unit,
    private val onPlayerClicked: (Button) -> Unit,
    private val onEpisodeFocused: (Int, Int) -> Unit,
    private val onEpisodeClicked: (Episode, View) -> Unit,
    private val onSeasonRowFocused: (Int) -> Unit,
    private val onButtonsFocused: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_BUTTONS = 0
        private const val VIEW_TYPE_SEASON = 1
    }

    /**
     * Both indices start at 0 and change only through an episode grid's focus callback, never
     * through clicks or button focus.
     */
    private var focusedEpisodePosition = 0
    private var focusedSeasonIndex = 0

    override fun getItemViewType(position: Int): Int {
        // Only position 0 is the buttons row. With three seasons, positions 1 to 3 are bound to
        // seasons[0] to seasons[2] because onBindViewHolder subtracts one.
        return if (position == 0) VIEW_TYPE_BUTTONS else VIEW_TYPE_SEASON
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_BUTTONS) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_buttons_row, parent, false)
            ButtonsViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_season_row, parent, false)
            SeasonRowViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ButtonsViewHolder -> bindButtonsRow(holder)
            is SeasonRowViewHolder -> bindSeasonRow(holder, position - 1)
        }
    }

    private fun bindButtonsRow(holder: ButtonsViewHolder) {
        holder.btnPlay.text = playButtonText
        holder.btnPlay.setOnClickListener { onPlayClicked(it) }

        holder.btnTrailer.setOnClickListener { onTrailerClicked() }

        holder.btnMyList.text = myListButtonText
        holder.btnMyList.setOnClickListener { onMyListClicked(holder.btnMyList) }

        holder.btnPlayer.text = playerButtonText
        holder.btnPlayer.setOnClickListener { onPlayerClicked(holder.btnPlayer) }

        // GONE removes the trailer button from layout, which is why the focus chain below leaves
        // it out when there is no trailer.
        holder.btnTrailer.visibility = if (hasTrailer) View.VISIBLE else View.GONE

        // One shared listener reports focus entering any of the four buttons; focus leaving a
        // button is ignored.
        val focusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) onButtonsFocused()
        }

        holder.btnPlay.onFocusChangeListener = focusChangeListener
        holder.btnTrailer.onFocusChangeListener = focusChangeListener
        holder.btnMyList.onFocusChangeListener = focusChangeListener
        holder.btnPlayer.onFocusChangeListener = focusChangeListener

        // Play names itself as its left neighbour, so D-pad Left at the start of the row keeps
        // focus in place.
        holder.btnPlay.nextFocusLeftId = R.id.btn_play
        
        // Explicit ids form a straight chain Play, Trailer, My List, Player, skipping Trailer when
        // hidden so no button points at a GONE view.
        if (hasTrailer) {
            holder.btnPlay.nextFocusRightId = R.id.btn_trailer
            
            holder.btnTrailer.nextFocusLeftId = R.id.btn_play
            holder.btnTrailer.nextFocusRightId = R.id.btn_my_list
            
            holder.btnMyList.nextFocusLeftId = R.id.btn_trailer
        } else {
            holder.btnPlay.nextFocusRightId = R.id.btn_my_list
            
            holder.btnMyList.nextFocusLeftId = R.id.btn_play
        }
        
        holder.btnMyList.nextFocusRightId = R.id.btn_player
        
        holder.btnPlayer.nextFocusLeftId = R.id.btn_my_list
        // Player points right to itself, so Right at the end of the row stops there.
        holder.btnPlayer.nextFocusRightId = R.id.btn_player
    }

    private fun bindSeasonRow(holder: SeasonRowViewHolder, seasonIndex: Int) {
        val season = seasons[seasonIndex]
        // Episodes are ordered by number whatever their stored order, and every position the
        // episode adapter reports indexes this sorted list.
        val episodes = season.episodes.sortedBy { it.number }
        
        Log.d("SeasonRowAdapter", "Binding season ${season.number} with ${episodes.size} episodes")

        holder.tvSeasonLabel.text = "Season ${season.number}"
        // The counter starts at the first episode, matching selected position 0 set on the grid
        // below.
        holder.tvEpisodeCount.text = "1 / ${episodes.size}"

        holder.hgvEpisodes.apply {
            // Low-edge alignment with zero offsets keeps the selected episode pinned to the grid's
            // left edge as focus moves along the row.
            windowAlignment = HorizontalGridView.WINDOW_ALIGN_LOW_EDGE
            windowAlignmentOffsetPercent = 0f
            windowAlignmentOffset = 0
            itemAlignmentOffset = 0
            itemAlignmentOffsetPercent = 0f
            setSelectedPosition(0)
        }

        Log.d("SeasonRowAdapter", "Creating EpisodeState2Adapter with tvShowBanner=$tvShowBanner")

        val episodeAdapter = EpisodeState2Adapter(
            episodes,
            tvShowTitle,
            tvShowBanner,
            { position: Int ->
                holder.tvEpisodeCount.text = "${position + 1} / ${episodes.size}"
                // Focusing the third episode of the second season row shows 3 / N and stores
                // seasonIndex 1 and position 2.
                focusedSeasonIndex = seasonIndex
                focusedEpisodePosition = position
                onEpisodeFocused(seasonIndex, position)
            },
            { episode: Episode, view: View ->
                onEpisodeClicked(episode, view)
            }
        )

        holder.hgvEpisodes.adapter = episodeAdapter

        // Each time the grid itself gains focus, for example when moving down into it, selection
        // resets to the first episode, so the row does not resume where it was left.
        holder.hgvEpisodes.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                onSeasonRowFocused(seasonIndex)
                holder.hgvEpisodes.setSelectedPosition(0)
            }
        }
    }

    /**
     * One extra item for the buttons row; with no seasons only the buttons row is shown.
     */
    override fun getItemCount(): Int = 1 + seasons.size

    inner class ButtonsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val btnPlay: Button = itemView.findViewById(R.id.btn_play)
        val btnTrailer: Button = itemView.findViewById(R.id.btn_trailer)
        val btnMyList: Button = itemView.findViewById(R.id.btn_my_list)
        val btnPlayer: Button = itemView.findViewById(R.id.btn_player)
    }

    inner class SeasonRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSeasonLabel: TextView = itemView.findViewById(R.id.tv_season_label)
        val tvEpisodeCount: TextView = itemView.findViewById(R.id.tv_episode_count)
        val hgvEpisodes: HorizontalGridView = itemView.findViewById(R.id.hgv_season_episodes)
    }

    /**
     * These return the season index and sorted-list episode position from the latest episode
     * focus, or 0 and 0 if none has happened.
     */
    fun getFocusedEpisodePosition(): Int = focusedEpisodePosition
    fun getFocusedSeasonIndex(): Int = focusedSeasonIndex
}
