/*
 * Builds a fullscreen player screen. setupViews looks up every layout view into lateinit fields,
 * attaches the close, settings-hidden and multiscreen-back listeners, and starts a clock that
 * refreshes every minute. Those fields are unassigned until setupViews runs, so code that reads
 * them must run after it. Within setupViews the order also matters: each helper it calls comes
 * after the fields it would use have been bound. One main-looper Handler, hideControlsHandler,
 * carries both the repeating clock task and any auto-hide work. A removeCallbacksAndMessages(null)
 * on it would therefore stop the clock as well.
 */
package com.pridavo.oneplay.activities

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.fragments.player.settings.PlayerSettingsTvView
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Player screen built on BaseActivity; its views come only from findViewById calls in setupViews,
 * so none of the lateinit fields below can be read before that method has run.
 */
class FullscreenPlayerActivity : BaseActivity() {

    
    companion object {
        /**
         * Log tag used by this activity's debug messages.
         */
        private const val TAG = "FullscreenPlayerActivity"
    }

    
    /**
     * Internal rather than private, so other code in the same module can reach the player view and
     * the title and overlay views marked the same way.
     */
    internal lateinit var playerView: PlayerView
    
    // UI Controls
    private lateinit var controlsRoot: View
    internal lateinit var tvTitle: TextView
    internal lateinit var tvSubtitle: TextView

    
    // Fast action buttons
    private lateinit var btnPrevious: ImageView
    private lateinit var btnNext: ImageView
    
    // Center control buttons
    private lateinit var btnSeekBackward: ImageView
    private lateinit var btnPlayPause: ImageView
    private lateinit var btnSeekForward: ImageView
    private lateinit var btnGoLive: ImageView
    
    // Utility buttons
    private lateinit var btnSettings: ImageView
    private lateinit var btnAudioTrack: ImageView
    private lateinit var btnAspectRatio: ImageView
    private lateinit var btnExternalPlayer: ImageView
    private lateinit var btnFavorite: ImageView
    // Top bar elements
    private lateinit var tvChannelNameTop: TextView
    private lateinit var tvDatetimeTop: TextView
    
    private lateinit var tvChannelInfo: TextView
    
    // Individual badges
    private lateinit var badgeFhd: TextView
    private lateinit var badgeFps: TextView
    private lateinit var badgeAudio: TextView
    // Audio settings component
    private lateinit var audioSettingsView: PlayerSettingsTvView
    private lateinit var seekBar: SeekBar

    /**
     * Nullable, unlike the other views, and written only through safe calls, so a layout without
     * tv_current_time or tv_total_time does not throw here.
     */
    private var tvCurrentTime: TextView? = null
    private var tvTotalTime: TextView? = null
    private lateinit var tvDurationCombined: TextView
    private lateinit var tvProgramTimeRange: TextView
    private lateinit var pbProgramProgressSmall: ProgressBar
    private lateinit var tvProgramDuration: TextView
    
    private lateinit var ivProgramChannelLogo: ImageView
    
    // Channel info overlay views
    private lateinit var channelInfoOverlay: android.view.View
    private lateinit var ivChannelLogoOverlay: ImageView

    private lateinit var tvChannelNameOverlay: TextView
    internal lateinit var tvCurrentTimeOverlay: TextView
    internal lateinit var tvCurrentProgramTitle: TextView
    internal lateinit var tvProgramStartTime: TextView
    internal lateinit var tvProgramEndTime: TextView
    internal lateinit var pbCurrentProgramProgress: ProgressBar
    internal lateinit var tvNextProgramTime: TextView
    internal lateinit var tvNextProgramTitle: TextView
    internal lateinit var currentProgramContainer: View
    internal lateinit var nextProgramContainer: View
    
    // Catchup/Timeshift indicator
    private lateinit var ivCatchupTimeshiftClock: ImageView
    
    // Container views for visibility control
    private lateinit var playbackControlsContainer: android.view.View
    private lateinit var utilityButtonsContainer: android.view.View
    private lateinit var progressContainer: android.view.View
    private lateinit var controlsBackground: android.view.View
    private lateinit var channelOverlay: com.pridavo.oneplay.views.player.ChannelOverlayView
    
    // Multiscreen container
    private lateinit var multiscreenContainer: android.widget.FrameLayout
    private lateinit var btnMultiscreen: ImageView
    private lateinit var btnMultiscreenBack: ImageView
    /**
     * Starts false; the mobile back button only calls exitMultiscreenMode while this is true, so a
     * tap outside multiscreen mode does nothing.
     */
    private var isInMultiscreenMode = false

    // Handler for auto-hiding controls
    private val hideControlsHandler = Handler(Looper.getMainLooper())
    
    
    // Looks up the player views and wires their listeners
    private fun setupViews() {
        playerView = findViewById(R.id.player_view)
        controlsRoot = findViewById(R.id.controls_root)
        // Bound before updateCatchupTimeshiftIndicator is called just below, so the clock icon
        // field is already assigned when that call runs.
        ivCatchupTimeshiftClock = findViewById(R.id.iv_catchup_timeshift_clock)
        
        // Initialize clock visibility
        updateCatchupTimeshiftIndicator()
        
        // Mobile-only close button
        val btnClose = findViewById<ImageView>(R.id.btn_close)
        // The close button is only shown and given a listener on the mobile layout; otherwise it
        // keeps whatever visibility the layout gives it and has no click handling.
        if (isMobileLayout()) {
            btnClose.visibility = View.VISIBLE
            btnClose.setOnClickListener {
                Log.d(TAG, "[PLAYER-DEBUG] Close button clicked - stopping player and finishing")
                // Stops the active player before finishing, so playback is halted in the click
                // itself rather than left to later teardown.
                getActivePlayer().stop()
                finish()
            }
        }
        
        tvChannelNameTop = findViewById(R.id.tv_channel_name_top)
        tvDatetimeTop = findViewById(R.id.tv_datetime_top)

        ivProgramChannelLogo = findViewById(R.id.iv_program_channel_logo)
        tvTitle = findViewById(R.id.tv_title)

        tvProgramTimeRange = findViewById(R.id.tv_program_time_range)
        pbProgramProgressSmall = findViewById(R.id.pb_program_progress_small)
        tvProgramDuration = findViewById(R.id.tv_program_duration)
        tvChannelInfo = findViewById(R.id.tv_channel_info)
        badgeFhd = findViewById(R.id.badge_fhd)
        badgeFps = findViewById(R.id.badge_fps)
        badgeAudio = findViewById(R.id.badge_audio)
        tvSubtitle = findViewById(R.id.tv_subtitle)
        btnPrevious = findViewById(R.id.btn_previous)
       btnSeekBackward = findViewById(R.id.btn_seek_backward)
        btnPlayPause = findViewById(R.id.btn_play_pause)
       btnSeekForward = findViewById(R.id.btn_seek_forward)
        btnNext = findViewById(R.id.btn_next)
        btnGoLive = findViewById(R.id.btn_go_live)
        btnSettings = findViewById(R.id.btn_settings)
        btnAudioTrack = findViewById(R.id.btn_audio_track)
        btnAspectRatio = findViewById(R.id.btn_aspect_ratio)
        btnFavorite = findViewById(R.id.btn_favorite)
        btnExternalPlayer = findViewById(R.id.btn_external_player) // External player button
        
        // Audio settings component
        audioSettingsView = findViewById(R.id.audio_settings)

        // When the settings panel closes, the auto-hide countdown is started again, so the
        // controls do not stay on screen indefinitely after settings are dismissed.
        audioSettingsView.setOnSettingsHidden {
            scheduleHideControls()
        }

        seekBar = findViewById(R.id.progress_seekbar)

        tvCurrentTime = findViewById(R.id.tv_current_time)
        tvTotalTime = findViewById(R.id.tv_total_time)
        tvDurationCombined = findViewById(R.id.tv_duration_combined)
        
        // Initialize time TextViews with default "00:00:00" format
        tvCurrentTime?.text = "00:00:00"
        tvTotalTime?.text = "00:00:00"
        tvDurationCombined.text = "00:00:00 / 00:00:00"
        
        // Channel info overlay views
        channelInfoOverlay = findViewById(R.id.channel_info_overlay)
        ivChannelLogoOverlay = findViewById(R.id.iv_channel_logo_overlay)
        tvChannelNameOverlay = findViewById(R.id.tv_channel_name_overlay)
        tvCurrentProgramTitle = findViewById(R.id.tv_current_program_title)
        tvCurrentTimeOverlay = findViewById(R.id.tv_current_time_overlay)
        tvProgramStartTime = findViewById(R.id.tv_program_start_time)
        tvProgramEndTime = findViewById(R.id.tv_program_end_time)
        pbCurrentProgramProgress = findViewById(R.id.pb_current_program_progress)
        tvNextProgramTime = findViewById(R.id.tv_next_program_time)
        tvNextProgramTitle = findViewById(R.id.tv_next_program_title)
        currentProgramContainer = findViewById(R.id.current_program_container)
        nextProgramContainer = findViewById(R.id.next_program_container)
        
        // Initialize date/time display
        updateDateTimeDisplay()
        
        // Container views for visibility control
        playbackControlsContainer = findViewById(R.id.playback_controls)
        utilityButtonsContainer = findViewById(R.id.utility_buttons)
        progressContainer = findViewById(R.id.progress_container)
        controlsBackground = findViewById(R.id.controls_background)
        channelOverlay = findViewById(R.id.channel_overlay)
        
        // Setup ChannelOverlayView
        setupChannelOverlay()
        
        // Multiscreen views
        multiscreenContainer = findViewById(R.id.multiscreen_container)
        btnMultiscreen = findViewById(R.id.btn_multiscreen)
        btnMultiscreenBack = findViewById(R.id.btn_multiscreen_back)
        
        // Setup multiscreen back button click (mobile only)
        if (isMobileLayout()) {
            btnMultiscreenBack.setOnClickListener {
                if (isInMultiscreenMode) {
                    exitMultiscreenMode()
                }
            }
        }
    }

    private fun updateDateTimeDisplay() {
        // Pattern gives the short weekday and month names, a two-digit day, a bullet, and the time
        // on a 24-hour clock, using the device's default locale.
        val dateFormat = SimpleDateFormat("EEE, MMM dd • HH:mm", java.util.Locale.getDefault())
        tvDatetimeTop.text = dateFormat.format(Date())
        
        // Update every minute
        hideControlsHandler.postDelayed(object : Runnable {
            override fun run() {
                tvDatetimeTop.text = dateFormat.format(Date())
                // Reposts the same runnable instance, which keeps the refresh running for as long
                // as the handler holds it.
                hideControlsHandler.postDelayed(this, 60000) // 60 seconds
            }
        }, 60000)
    }
    
}
