package com.pridavo.oneplay.views.player

/**
 * Player controls mode for different content types.
 */
enum class PlayerControlsMode {
    LIVE_TV,        // Full controls: channel list, program progress, quality badges
    /**
     * The factories for this, VOD_EPISODE and CATCHUP build the same reduced control set.
     */
    VOD_MOVIE,
    VOD_EPISODE,
    CATCHUP
}
