/*
 * Holds the settings a player screen needs for one piece of content: a content mode, a set of
 * flags for which controls to show, and the text lines and image link to display. The companion's
 * factory functions build presets for the four modes, so callers normally pick one rather than
 * filling every field. Only the live-TV preset turns on previous/next, the live badge, go-live,
 * the channel list, quality badges and program progress. All presets leave favorite, settings and
 * aspect ratio on. As a data class, a preset can be tweaked with copy.
 */
package com.pridavo.oneplay.views.player

/**
 * Player controls configuration to customize UI behavior for different content types.
 */
data class PlayerControlsConfig(
    // Content mode
    val mode: PlayerControlsMode,

    // Button visibility
    val showPreviousNext: Boolean = false,
    val showLiveBadge: Boolean = false,
    val showGoLive: Boolean = false,
    val showChannelList: Boolean = false,
    val showFavorite: Boolean = true,
    val showSettings: Boolean = true,
    val showAspectRatio: Boolean = true,
    val showQualityBadges: Boolean = false,
    val showProgramProgress: Boolean = false,

    // Info display
    val title: String = "",
    val subtitle: String = "",         // Second line (next program info for live, year for movie)
    val channelInfo: String = "",      // Channel number/name, genre, etc.
    val logoUrl: String? = null,

    // Program info (for live TV)
    val programTimeRange: String = "",
    val programDuration: String = "",
    val nextProgramInfo: String = ""
) {
    /**
     * Each factory maps its inputs onto the shared fields differently, so the same field means
     * different things per mode. For live TV, a channelNumber of "5" with channelName "News" gives
     * channelInfo "5 | News". If programTitle is null, the title falls back to "News".
     * nextProgramInfo fills both subtitle and nextProgramInfo. For episodes, season 2 and episode
     * 7 give the subtitle "S2E7", with no zero padding. Null movie years or genres become empty
     * strings. Catchup places its time range in subtitle and leaves the programTimeRange field
     * empty.
     */
    companion object {
        /**
         * Config for Live TV content with full features
         */
        fun forLiveTV(
            channelName: String,
            channelNumber: String? = null,
            channelLogo: String? = null,
            programTitle: String? = null,
            programTimeRange: String = "",
            programDuration: String = "",
            nextProgramInfo: String = ""
        ) = PlayerControlsConfig(
            mode = PlayerControlsMode.LIVE_TV,
            showPreviousNext = true,
            showLiveBadge = true,
            showGoLive = true,
            showChannelList = true,
            showFavorite = true,
            showSettings = true,
            showAspectRatio = true,
            showQualityBadges = true,
            showProgramProgress = true,
            title = programTitle ?: channelName,
            subtitle = nextProgramInfo,
            channelInfo = if (channelNumber != null) "$channelNumber | $channelName" else channelName,
            logoUrl = channelLogo,
            programTimeRange = programTimeRange,
            programDuration = programDuration,
            nextProgramInfo = nextProgramInfo
        )

        /**
         * Config for VOD Movie with simpler controls
         */
        fun forMovie(
            title: String,
            year: String? = null,
            genres: String? = null,
            posterUrl: String? = null
        ) = PlayerControlsConfig(
            mode = PlayerControlsMode.VOD_MOVIE,
            showPreviousNext = false,
            showLiveBadge = false,
            showGoLive = false,
            showChannelList = false,
            showFavorite = true,
            showSettings = true,
            showQualityBadges = false,
            showProgramProgress = false,
            title = title,
            subtitle = year ?: "",
            channelInfo = genres ?: "",
            logoUrl = posterUrl
        )

        /**
         * Config for TV Series Episodes
         */
        fun forEpisode(
            showTitle: String,
            seasonNumber: Int,
            episodeNumber: Int,
            episodeTitle: String,
            posterUrl: String? = null
        ) = PlayerControlsConfig(
            mode = PlayerControlsMode.VOD_EPISODE,
            showPreviousNext = false,
            showLiveBadge = false,
            showGoLive = false,
            showChannelList = false,
            showFavorite = true,
            showSettings = true,
            showQualityBadges = false,
            showProgramProgress = false,
            title = episodeTitle,
            subtitle = "S${seasonNumber}E${episodeNumber}",
            channelInfo = showTitle,
            logoUrl = posterUrl
        )

        /**
         * Config for Catchup/EPG Archive
         */
        fun forCatchup(
            channelName: String,
            programTitle: String,
            programTimeRange: String = "",
            channelLogo: String? = null
        ) = PlayerControlsConfig(
            mode = PlayerControlsMode.CATCHUP,
            showPreviousNext = false,
            showLiveBadge = false,
            showGoLive = false,
            showChannelList = false,
            showFavorite = true,
            showSettings = true,
            showQualityBadges = false,
            showProgramProgress = false,
            title = programTitle,
            subtitle = programTimeRange,
            channelInfo = channelName,
            logoUrl = channelLogo
        )
    }
}
