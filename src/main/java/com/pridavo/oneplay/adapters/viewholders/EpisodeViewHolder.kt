/*
 * Binds an Episode into one of four layouts, chosen by the class of the binding passed in, and
 * makes a tap start playback. bind stores the episode in a field, and every display method and
 * play read it from there. The poster, the progress bar and the remaining-time text come from the
 * shared helpers in ItemViewHelpers. play builds a Video.Type.Episode from the episode, its show
 * and its season, fills in defaults for any missing part, and passes it to playGated with the
 * adult flag off, so no PIN is asked for.
 */
package com.pridavo.oneplay.adapters.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.pridavo.oneplay.databinding.ItemEpisodeContinueWatchingTvBinding
import com.pridavo.oneplay.databinding.ItemEpisodeHomeMobileBinding
import com.pridavo.oneplay.databinding.ItemEpisodeMobileBinding
import com.pridavo.oneplay.databinding.ItemEpisodeTvBinding
import com.pridavo.oneplay.models.Episode
import com.pridavo.oneplay.models.Video
import com.pridavo.oneplay.utils.format

/**
 * An episode in a season row (TV or phone), the phone home shelf or the TV "Continue watching"
 * shelf. A click plays it, from the saved position when there is one.
 */
class EpisodeViewHolder(private val _binding: ViewBinding) : RecyclerView.ViewHolder(_binding.root) {

    /** Read by the click listener when it fires, so after a rebind it plays the new episode. */
    private lateinit var episode: Episode

    fun bind(episode: Episode) {
        // The field is set before the layout branch because every display method reads it.
        this.episode = episode

        // A binding of any other class gets no content, but it still gets the click listener.
        when (_binding) {
            is ItemEpisodeTvBinding -> displayTvItem(_binding)
            is ItemEpisodeMobileBinding -> displayMobileItem(_binding)
            is ItemEpisodeHomeMobileBinding -> displayHomeMobileItem(_binding)
            is ItemEpisodeContinueWatchingTvBinding -> displayContinueWatchingTvItem(_binding)
        }
        // The listener is replaced on each bind.
        _binding.root.setOnClickListener { play(it) }
    }

    private fun displayTvItem(binding: ItemEpisodeTvBinding) {
        binding.ivEpisodePoster.loadPoster(episode.poster)
        // For example, "Episode 5".
        binding.tvEpisodeInfo.text = "Episode ${episode.number}"
        binding.tvEpisodeTitle.text = episode.title ?: ""
        // For example, "2021-03-04"; the text is empty when there is no release date.
        binding.tvEpisodeReleased.text = episode.released?.format("yyyy-MM-dd") ?: ""
        // The bar is hidden when there is no history or the duration is zero.
        binding.pbEpisodeProgress.showWatchProgress(episode.watchHistory)
        // The focus zoom is applied only on devices that are not mobile.
        binding.root.applyTvFocusAnimation()
    }

    private fun displayMobileItem(binding: ItemEpisodeMobileBinding) {
        binding.ivEpisodePoster.loadPoster(episode.poster)
        binding.tvEpisodeInfo.text = "Episode ${episode.number}"
        binding.tvEpisodeTitle.text = episode.title ?: ""
        binding.tvEpisodePlot.text = episode.overview ?: ""
        // The plot is hidden when the overview is null, empty or only whitespace.
        binding.tvEpisodePlot.visibility = if (episode.overview.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.pbEpisodeProgress.showWatchProgress(episode.watchHistory)
    }

    private fun displayHomeMobileItem(binding: ItemEpisodeHomeMobileBinding) {
        // This uses the episode still first and the show poster as the fallback, the opposite
        // order to the TV "Continue watching" card.
        binding.ivEpisodePoster.loadPoster(episode.poster ?: episode.tvShow?.poster)
        // The show title is preferred, so this shelf names the show and the episode title appears
        // only in the info line.
        binding.tvEpisodeTitle.text = episode.tvShow?.title ?: episode.title ?: ""
        binding.tvEpisodeInfo.text = seasonEpisodeText()
        binding.pbEpisodeProgress.showWatchProgress(episode.watchHistory)
    }

    private fun displayContinueWatchingTvItem(binding: ItemEpisodeContinueWatchingTvBinding) {
        // The card shows the show's poster; the episode still is the fallback.
        binding.ivEpisodeTvShowPoster.loadPoster(episode.tvShow?.poster ?: episode.poster)
        binding.tvEpisodeInfo.text = episode.tvShow?.title ?: ""
        binding.tvEpisodeSubtitle.text = seasonEpisodeText()
        // For example, a 45-minute duration with playback at 10 minutes gives "35 min left".
        binding.tvRemainingTime.text = remainingTimeText(episode.watchHistory)
        binding.pbEpisodeProgress.showWatchProgress(episode.watchHistory)
        binding.root.applyTvFocusAnimation()
    }

    /** e.g. "S2 E5 - The Return"; a missing season counts as season 1. */
    private fun seasonEpisodeText(): String =
        "S${episode.season?.number ?: 1} E${episode.number}${episode.title?.let { " - $it" } ?: ""}"

    private fun play(view: View) {
        // The local copy fixes the episode for the rest of this call.
        val episode = episode
        // Episodes loaded with their show carry it; otherwise the season may.
        val tvShow = episode.tvShow ?: episode.season?.tvShow
        // A null season gives a Season with a null id and title and number 1, the same number that
        // seasonEpisodeText shows.
        val season = episode.season
        // Passing false means adult is off, so playGated launches the player directly; a missing
        // show gives an empty title and id.
        view.playGated(
            false,
            episode.id,
            tvShow?.title ?: "",
            seasonEpisodeText(),
            Video.Type.Episode(
                id = episode.id,
                number = episode.number,
                title = episode.title,
                poster = episode.poster,
                tvShow = Video.Type.Episode.TvShow(
                    id = tvShow?.id ?: "",
                    title = tvShow?.title ?: "",
                    poster = tvShow?.poster,
                    banner = tvShow?.banner
                ),
                season = Video.Type.Episode.Season(
                    id = season?.id,
                    number = season?.number ?: 1,
                    title = season?.title
                )
            )
        )
    }
}
