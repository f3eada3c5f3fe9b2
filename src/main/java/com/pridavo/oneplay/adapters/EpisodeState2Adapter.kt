/*
 * Lays out a show's episodes as image cards, each with a title, a thumbnail loaded through Glide
 * and an optional watch-progress bar. Binding derives a title and a picture URL from the episode,
 * falling back to the show's title and banner. It requests a large cropped image, with a smaller
 * banner copy shown while that loads. Focus paints the title black on white, adds a border
 * foreground and reports the position to onEpisodeFocused. Clicks hand the episode and its card
 * view to onEpisodeClicked. The episode list is fixed at construction, so positions given to the
 * callbacks index straight into it.
 */
package com.pridavo.oneplay.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.pridavo.oneplay.R
import com.pridavo.oneplay.databinding.ItemEpisodeState2Binding
import com.pridavo.oneplay.models.Episode

class EpisodeState2Adapter(
    private val episodes: List<Episode>,
    private val tvShowTitle: String,
    private val tvShowBanner: String?,
    private val onEpisodeFocused: (Int) -> Unit,
    private val onEpisodeClicked: (Episode, android.view.View) -> Unit
) : RecyclerView.Adapter<EpisodeState2Adapter.ViewHolder>() {

    inner class ViewHolder(private val binding: ItemEpisodeState2Binding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Runs on every bind of a recycled holder, so the listeners and the image request are
         * replaced each time. A poster URL like .../w500/x.jpg becomes .../original/x.jpg, and
         * URLs without one of the listed size segments pass unchanged. A null URL makes Glide show
         * the fallback drawable.
         */
        fun bind(episode: Episode, position: Int) {
            // Season fallback
            val seasonNumber = episode.season?.number ?: 1

            // Fallback title
            val displayTitle = episode.title?.takeIf { it.isNotBlank() }
                ?: "${tvShowTitle} S${seasonNumber.toString().padStart(2, '0')}E${episode.number.toString().padStart(2, '0')}"

            // Example: tvShowTitle "Show", no season and episode 3 with a blank title give the
            // fallback "Show S01E03", shown as "E3. Show S01E03". padStart only pads up to two
            // digits, so episode 123 stays "123".
            binding.tvEpisodeTitle.text = "E${episode.number}. $displayTitle"

            // Use episode.poster, fallback to tvShowBanner if poster is null or blank
            val posterUrl = episode.poster?.takeIf { it.isNotBlank() } ?: tvShowBanner

            // Debug logging
            android.util.Log.d("EpisodeState2Adapter", "Episode ${episode.number}: poster=${episode.poster}, tvShowBanner=$tvShowBanner, using=$posterUrl")

            // Replace URL size segments to request the original image
            var betterQualityUrl = posterUrl?.let { url ->
                url.replace("/w185/", "/original/")
                    .replace("/w300/", "/original/")
                    .replace("/w342/", "/original/")
                    .replace("/w500/", "/original/")
                    .replace("/w780/", "/original/")
            }

            // High-resolution request options
            val highQualityOptions = RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(1280, 720)
                .encodeQuality(100)
                .centerCrop()  // Always fill the ImageView entirely (cropping if needed)

            // Thumbnail with lower resolution for instant loading (progressive loading)
            // This shows a blurry version first, then loads the high-res one
            val thumbnailUrl = tvShowBanner?.replace("/w780/", "/w300/")
            // The thumbnail comes from the banner, not the episode poster, and is null when there
            // is no banner; Glide then runs the main request alone. The /w780/ to /w300/ swap only
            // changes URLs that contain that segment.
            val thumbnailRequest = thumbnailUrl?.let {
                Glide.with(binding.root.context)
                    .load(it)
                    .apply(RequestOptions().centerCrop())
            }

            // Load image with Glide
            Glide.with(binding.root.context)
                .load(betterQualityUrl)
                .apply(highQualityOptions)
                .thumbnail(thumbnailRequest)  // Progressive loading: show low-res first
                .priority(Priority.HIGH)
                .placeholder(R.drawable.bg_episode_placeholder)
                .fallback(R.drawable.bg_episode_placeholder)
                .error(R.drawable.bg_episode_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(200))  // Smooth fade-in transition
                .into(binding.ivEpisodeThumbnail)

            // Show watch progress if available
            val watchHistory = episode.watchHistory
            if (watchHistory != null && watchHistory.lastPlaybackPositionMillis > 0 && watchHistory.durationMillis > 0) {
                // Example: 30,000 ms watched of 120,000 ms gives 25. The bar shows only when both
                // values are positive, so unstarted episodes and missing durations hide it.
                val progressPercent = ((watchHistory.lastPlaybackPositionMillis * 100) / watchHistory.durationMillis).toInt()
                binding.pbEpisodeProgress.progress = progressPercent
                binding.pbEpisodeProgress.visibility = android.view.View.VISIBLE
            } else {
                // GONE is set explicitly because a recycled holder may still show the bar from an
                // earlier episode.
                binding.pbEpisodeProgress.visibility = android.view.View.GONE
            }

            // Focus selection
            binding.root.setOnFocusChangeListener { _, hasFocus ->
                binding.tvEpisodeTitle.isSelected = hasFocus

                // Apply focus effect using Drawable Foreground
                if (hasFocus) {
                    // White background with Black Text
                    binding.tvEpisodeTitle.setBackgroundColor(Color.WHITE)
                    binding.tvEpisodeTitle.setTextColor(Color.BLACK)

                    // Remove padding for full image coverage
                    binding.root.setContentPadding(0, 0, 0, 0)

                    // Set Drawable Foreground
                    binding.root.foreground = binding.root.context.getDrawable(R.drawable.bg_episode_focus_border)
                } else {
                    // Default State
                    binding.tvEpisodeTitle.setBackgroundColor(Color.TRANSPARENT)
                    // Both branches set the title's background and text color, so a recycled card
                    // does not keep another row's focus look.
                    binding.tvEpisodeTitle.setTextColor(Color.LTGRAY)

                    // Remove Foreground
                    binding.root.foreground = null
                }

                // Only gaining focus is reported; losing focus notifies no one.
                if (hasFocus) {
                    onEpisodeFocused(position)
                }
            }

            // Click
            binding.root.setOnClickListener {
                onEpisodeClicked(episode, binding.root)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemEpisodeState2Binding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        android.util.Log.d("EpisodeState2Adapter", "Binding episode at position $position")
        holder.bind(episodes[position], position)
    }

    override fun getItemCount(): Int = episodes.size
}
