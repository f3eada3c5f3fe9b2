/*
 * Runs full-screen playback of on-demand, live and catchup content in a landscape-locked window.
 * onCreate configures the window, inflates the layout and gets the view model, then runs
 * setupViews, setupPlayer, setupControls and hideSystemUI before processIntent reads the launch
 * extras. State lives in plain fields grouped by concern: live and time-shift tracking, queued
 * catchup, channel-list paging, multiscreen cells and error-recovery counters. Many fields are
 * internal, so other code in the same module reads and writes them. Auto-hide timers post to
 * main-thread Handlers, and the companion object defines the intent and result extra keys callers
 * share.
 */
package com.pridavo.oneplay.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.ChangeBounds
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.adapters.ChannelListAdapter
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.fragments.newepg.NewEpgTvFragment
import com.pridavo.oneplay.fragments.player.settings.PlayerSettingsTvView
import com.pridavo.oneplay.fragments.player.settings.PlayerSettingsView
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.player.ActivePlayerManager
import com.pridavo.oneplay.player.MultiscreenManager
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.DebugWindowSettings
import com.pridavo.oneplay.utils.DeviceTypeDetector
import com.pridavo.oneplay.utils.OrientationUtils
import com.pridavo.oneplay.utils.PinManager
import com.pridavo.oneplay.utils.RemoteLogger
import com.pridavo.oneplay.utils.SystemUiUtils
import com.pridavo.oneplay.utils.UserPreferences
import com.pridavo.oneplay.utils.WakeLockManager
import com.pridavo.oneplay.utils.WatchHistoryManager
import com.pridavo.oneplay.viewmodel.FullscreenPlayerViewModel
import com.pridavo.oneplay.views.CatchupPlayerView
import com.pridavo.oneplay.views.player.ChannelOverlayView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

class FullscreenPlayerActivity : BaseActivity() {

    internal lateinit var viewModel: FullscreenPlayerViewModel
    internal lateinit var playerView: PlayerView
    /**
     * Nullable and paired with isUsingSharedPlayer, so a player instance and the flag saying one
     * is in use are tracked separately.
     */
    private var sharedPlayer: SimpleExoPlayer? = null
    internal var isUsingSharedPlayer: Boolean = false
    private var playerListener: Player.Listener? = null
    private lateinit var audioSettingsView: PlayerSettingsTvView
    private lateinit var controlsRoot: View
    private var controlsBackground: View? = null
    internal lateinit var tvTitle: TextView
    internal lateinit var tvSubtitle: TextView
    private lateinit var tvChannelInfo: TextView
    private lateinit var ivChannelLogoOverlay: ImageView
    private var playbackControlsContainer: View? = null
    private var utilityButtonsContainer: View? = null
    private lateinit var multiscreenContainer: FrameLayout
    private lateinit var btnMultiscreenBack: ImageView
    private lateinit var btnMultiscreen: ImageView
    private lateinit var btnExternalPlayer: ImageView

    private var multiscreenManager: MultiscreenManager? = null
    /**
     * Tracks whether the multiscreen layout is active; multiscreenManager may be null even when
     * other multiscreen fields hold values.
     */
    private var isInMultiscreenMode = false

    private lateinit var channelOverlay: ChannelOverlayView
    private lateinit var channelInfoOverlay: View
    private lateinit var tvChannelNameOverlay: TextView
    private var progressContainer: View? = null

    // Top-left channel info
    private lateinit var tvChannelNameTop: TextView
    private lateinit var tvDatetimeTop: TextView
    internal lateinit var currentProgramContainer: View
    internal lateinit var tvCurrentTimeOverlay: TextView
    private lateinit var btnPrevious: ImageView
    private lateinit var btnPlayPause: ImageView
    private lateinit var btnNext: ImageView

    private lateinit var seekBar: SeekBar
    private var tvTotalTime: TextView? = null

    // Stream badges
    private lateinit var badgeAudio: TextView
    private lateinit var badgeFhd: TextView
    private lateinit var badgeFps: TextView
    private lateinit var badgeLive: TextView

    // Overlay program info
    internal lateinit var tvCurrentProgramTitle: TextView
    private var tvCurrentTime: TextView? = null
    private lateinit var pbProgramProgressSmall: ProgressBar
    internal lateinit var nextProgramContainer: View
    internal lateinit var tvNextProgramTitle: TextView
    internal lateinit var tvNextProgramTime: TextView

    // Combined progress
    private lateinit var tvProgramTimeRange: TextView
    private lateinit var tvDurationCombined: TextView

    // Action buttons
    private lateinit var btnFavorite: ImageView
    private lateinit var btnAspectRatio: ImageView
    private lateinit var btnAudioTrack: ImageView
    private lateinit var btnSettings: ImageView
    private lateinit var btnGoLive: ImageView
    internal lateinit var tvProgramStartTime: TextView
    internal lateinit var tvProgramEndTime: TextView
    private lateinit var tvProgramDuration: TextView
    internal lateinit var pbCurrentProgramProgress: ProgressBar
    private lateinit var ivProgramChannelLogo: ImageView
    private lateinit var ivCatchupTimeshiftClock: ImageView
    private var currentToast: Toast? = null
    internal var isFavorite: Boolean = false
    private var currentAspectRatio: Int = 0
    private var isLoadingIndicatorShown: Boolean = false

    // Seek step buttons
    private lateinit var btnSeekBackward: ImageView
    private lateinit var btnSeekForward: ImageView

    // EPG program data (for updating progress)
    internal var currentProgram: Program? = null
    internal var programStartTime: Long = 0
    internal var programEndTime: Long = 0

    // Channel list adapter
    private var channelListAdapter: ChannelListAdapter? = null
    /**
     * Timestamp of the last channel switch; it pairs with CHANNEL_SWITCH_DEBOUNCE_MS (200 ms) in
     * the companion object.
     */
    private var lastChannelSwitchTime: Long = 0
    private var isSwitchingChannel = false
    private var channelListDialog: Dialog? = null
    /**
     * Set false in the search result callback on every result, including a cancelled one, so a new
     * search can be opened afterwards.
     */
    private var multiscreenSearchOpen = false
    private var multiscreenAddingNew = true
    /**
     * -1 marks that no cell is targeted, because 0 is a valid cell index.
     */
    private var multiscreenTargetCellIndex = -1
    /**
     * The launcher is registered as a field initializer because the Activity Result API requires
     * registration before the activity reaches STARTED.
     */
    private val multiscreenSearchLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        multiscreenSearchOpen = false
        // Only a RESULT_OK result that carries data adds a screen; a cancelled search changes
        // nothing else.
        if (result.resultCode == RESULT_OK && result.data != null) {
            val data = result.data!!
            // A missing id becomes an empty string, other missing strings stay null, and catchup
            // defaults to false. The stream URL is read with a literal key rather than a companion
            // constant.
            val channel = Channel(
                id = data.getStringExtra(EXTRA_CHANNEL_ID) ?: "",
                name = data.getStringExtra(EXTRA_CHANNEL_NAME),
                logo = data.getStringExtra(EXTRA_CHANNEL_LOGO),
                streamUrl = data.getStringExtra("channel_stream_url"),
                hasCatchup = data.getBooleanExtra(EXTRA_CHANNEL_HAS_CATCHUP, false),
                tvArchiveId = data.getStringExtra(EXTRA_CHANNEL_TV_ARCHIVE_ID)
            )
            // Remove "+" and "Editar" hints before adding
            removeMultiscreenHintTexts()
            // If multiscreenManager is null, the chosen channel is dropped with no error shown.
            multiscreenManager?.addScreen(multiscreenContainer, channel)
        }
    }

    // Channels available for switching in fullscreen
    private var channelsList: ArrayList<Channel>? = null

    // Track the currently playing channel
    internal var currentChannel: Channel? = null

    // Offset for loading more channels
    internal var channelStartOffset: Int = 0
    /**
     * Together with isLoadingEarlierChannels, this gates loading channels that come before the
     * current offset.
     */
    private var hasEarlierChannels: Boolean = false
    private var isLoadingEarlierChannels: Boolean = false

    /** EPG repository for channel pagination */
    internal var channelsPaginationRepository: EpgRepository? = null

    /** Callback to add newly loaded channels to the main list */
    private var channelsAddedListener: NewEpgTvFragment.OnChannelsAddedListener? = null

    /** True while loading more channels for pagination (avoids duplicate requests) */
    internal var isLoadingMoreChannels: Boolean = false

    /**
     * Forward paging starts at offset 0, fetches 50 channels per page and stops when
     * hasMoreChannels becomes false.
     */
    private var channelsOffset: Int = 0
    private val channelsPageSize: Int = 50
    private var hasMoreChannels: Boolean = true

    // Content data
    internal var contentType: String = TYPE_VOD

    /**
     * Each Handler is bound to the main Looper, so posted runnables run on the UI thread and may
     * touch views directly. A runnable reference is kept so it can be removed before it is posted
     * again.
     */
    private var hideControlsRunnable: Runnable? = null
    private val hideControlsHandler = Handler(Looper.getMainLooper())
    private var hideChannelInfoRunnable: Runnable? = null
    private val hideChannelInfoHandler = Handler(Looper.getMainLooper())
    /**
     * This is declared per instance, unlike CONTROLS_TIMEOUT in the companion object; both are
     * 5000 ms.
     */
    private val CHANNEL_INFO_TIMEOUT = 5000L  // 5 seconds for channel info auto-hide
    private val channelFocusHandler = Handler(Looper.getMainLooper())
    private var channelFocusRunnable: Runnable? = null
    /**
     * A 300 ms wait before acting on focus lets quick scrolling through the list pass over
     * channels without switching to each one.
     */
    private val CHANNEL_FOCUS_DEBOUNCE_MS = 300L  // Delay before switching channel on focus
    /**
     * Three display states follow from these two flags: nothing shown, info only, or full
     * controls.
     */
    private var controlsVisible: Boolean = false
    private var infoOnlyVisible: Boolean = false  // Info shown but controls hidden

    // LIVE mode state - tracks if user is watching in real-time or time-shifted
    internal var isLiveContent: Boolean = false
    private var isCurrentLiveProgramCatchup: Boolean = false
    private var isCatchupFromLive: Boolean = false
    private var currentCatchupStreamUrl: String? = null
    /**
     * These are kept apart from programStartTime and programEndTime, so the live program's bounds
     * survive while the displayed program changes during catchup.
     */
    private var originalProgramStartTime: Long = 0  // Original program start time for continuous progress
    private var originalProgramEndTime: Long = 0    // Original program end time for continuous progress
    private var originalProgramTitle: String = ""   // Original program title to preserve when LIVE
    private var originalLiveProgram: Program? = null
    /**
     * Both values are in milliseconds and start at 0.
     */
    internal var livePausedAtTime: Long = 0L
    internal var liveTotalPausedMs: Long = 0L
    private var catchupOffsetSeconds: Long = 0L
    private var catchupLiveReferenceTimeMs: Long = 0L
    /**
     * This is an absolute position in milliseconds. It applies only while hasPendingCatchupSeek is
     * true, so a position of 0 is not ambiguous.
     */
    internal var pendingCatchupSeekPositionMs: Long = 0L  // Absolute position (ms) to seek to on STATE_READY for catchup
    internal var hasPendingCatchupSeek: Boolean = false   // Whether to seek to pendingCatchupSeekPositionMs on first READY

    // Recording playback state
    private var isRecordingPlayback: Boolean = false  // Playing local recording vs live stream

    // Preview-to-fullscreen transition
    private var hasPreviewToReturnTo: Boolean = false
    private var isReturningToPreview: Boolean = false

    // Standalone catchup: playback buttons are hidden in onCreate
    private var isStandaloneCatchup: Boolean = false

    // Queued catchup state
    private var catchupPrograms = listOf<Program>()
    /**
     * -1 is the sentinel for "no queued program"; valid indexes into catchupPrograms start at 0.
     */
    private var currentCatchupProgramIndex: Int = -1  // -1 means not playing a queued catchup program
    internal var isLoadingCatchupProgram: Boolean = false
    /**
     * Long.MIN_VALUE is used as the sentinel because it cannot be confused with any real position,
     * including 0.
     */
    private var catchupDisplayPositionOverrideMs: Long = Long.MIN_VALUE  // MIN_VALUE = no override
    /**
     * Defaults to 60 minutes until a queued program supplies its own length.
     */
    private var catchupDurationMinutes: Int = 60  // Duration of current queued catchup program

    // Overlay programs loading job
    private var overlayProgramsJob: Job? = null

    // Repeating progress update task posted on hideControlsHandler
    private var progressUpdateRunnable: Runnable? = null

    // Error recovery state — tracks mid-stream playback errors for retry/reconnect
    internal var errorRetryCount = 0
    internal var lastErrorTimeMs = 0L
    internal val maxErrorRetries = 3
    internal val errorWindowMs = 10_000L
    internal var recoveryDialog: AlertDialog? = null

    /**
     * Multiplies by display density and truncates toward zero rather than rounding. For example, 3
     * dp at density 1.5 gives 4.5, which becomes 4 px.
     */
    private fun Int.dpToPx(): Int = (this * resources.displayMetrics.density).toInt()

    /**
     * An explicit MOBILE or TV preference wins. AUTO, or no saved preference, falls back to device
     * detection, and tablets get the mobile layout too.
     */
    private fun isMobileLayout(): Boolean {
        return when (UserPreferences.layoutMode) {
            UserPreferences.LayoutMode.MOBILE -> true
            UserPreferences.LayoutMode.TV -> false
            UserPreferences.LayoutMode.AUTO, null ->
                DeviceTypeDetector.isMobile(this) || DeviceTypeDetector.isTablet(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        RemoteLogger.launch("fullscreen_player_on_create", timeoutMs = 45_000L)
        RemoteLogger.player("activity_on_create")
        // Edge-to-edge is enabled before super.onCreate, so it is in place before the base class
        // sets anything up.
        SystemUiUtils.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        OrientationUtils.lockLandscapeForPlayer(this)

        // requestFeature must run before setContentView; Android throws if a window feature is
        // requested after content is added.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        // Shared-element enter and exit transitions both animate bounds over 150 ms.
        window.sharedElementEnterTransition = ChangeBounds().apply { duration = 150L }
        window.sharedElementExitTransition = ChangeBounds().apply { duration = 150L }
        // FLAG_KEEP_SCREEN_ON holds the screen on only while this window is visible. The wake lock
        // below is acquired separately.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_fullscreen_player)

        // ViewModelProvider returns the same view model instance for this activity across
        // configuration changes.
        viewModel = ViewModelProvider(this)[FullscreenPlayerViewModel::class.java]
        activityRef = java.lang.ref.WeakReference(this)

        // Views are bound first, then the player, then controls, and processIntent runs only after
        // all three.
        setupViews()
        setupPlayer()
        setupControls()
        hideSystemUI()

        WakeLockManager.acquireFireOSWakeLock(this, "FullscreenPlayer-Active")

        processIntent()
        // Re-checks app access every minute while a live channel plays over P2P.
        lifecycleScope.launch { periodicUpdateChecks(this@FullscreenPlayerActivity) }

        // findViewById may return null here, and the safe call below tolerates a layout without
        // this view.
        val peerCount = findViewById<TextView>(R.id.tv_p2p_seeders)
        val debugWindowSettings = DebugWindowSettings(this)
        lifecycleScope.launch {
            // repeatOnLifecycle re-runs the block on every resume, so a debug setting changed
            // elsewhere takes effect when the user comes back.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                peerCount?.visibility = if (debugWindowSettings.isVisible()) View.VISIBLE else View.GONE
                peerCount?.let { pollPeerStats(debugWindowSettings, it) }
            }
        }

        Log.d(TAG, "[PLAYER-DEBUG] onCreate: isStandaloneCatchup=$isStandaloneCatchup, hiding buttons=$isStandaloneCatchup")
        // This is checked after processIntent has run. It hides settings, audio, go-live,
        // previous/next and multiscreen controls together.
        if (isStandaloneCatchup) {
            btnSettings.visibility = View.GONE
            btnAudioTrack.visibility = View.GONE
            audioSettingsView.hide()
            btnGoLive.visibility = View.GONE
            btnPrevious.visibility = View.GONE
            btnNext.visibility = View.GONE
            btnMultiscreen.visibility = View.GONE
        }

        // A second launch event marks the end of onCreate, with its own 30-second timeout.
        RemoteLogger.launch("fullscreen_player_on_create_complete", timeoutMs = 30_000L)
    }

    /*
     * Builds a fullscreen player screen. setupViews looks up every layout view into lateinit fields,
     * attaches the close, settings-hidden and multiscreen-back listeners, and starts a clock that
     * refreshes every minute. Those fields are unassigned until setupViews runs, so code that reads
     * them must run after it. Within setupViews the order also matters: each helper it calls comes
     * after the fields it would use have been bound. One main-looper Handler, hideControlsHandler,
     * carries both the repeating clock task and any auto-hide work. A removeCallbacksAndMessages(null)
     * on it would therefore stop the clock as well.
     */

    /**
     * Player screen built on BaseActivity; its views come only from findViewById calls in setupViews,
     * so none of the lateinit fields below can be read before that method has run.
     */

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

    /*
     * Wires the fullscreen player's channel overlay so that each pick from it becomes either a
     * multiscreen grid change or single-player playback, live or catchup. In multiscreen mode,
     * multiscreenAddingNew and multiscreenTargetCellIndex decide whether a pick adds a screen or
     * replaces a cell, and both are reset after every pick. Outside that mode, a finished program with
     * catchup rewrites the content, catchup and current-program fields before playing its catchup URL,
     * and every other pick goes through switchToChannel. Paging requests from the overlay go to the
     * channel loaders, and channels appended by the EPG fragment are merged into the overlay and
     * channelsList after duplicates are dropped by id.
     */

    private fun setupChannelOverlay() {
        // Overlay listener
        channelOverlay.setListener(object : ChannelOverlayView.OverlayListener {
            override fun onChannelSelected(channel: Channel, program: Program?) {
                Log.d(TAG, "Channel selected from overlay: ${channel.name}")
                // If the target index is negative and no new screen is being added, the pick
                // changes nothing in the grid, but the state below is still reset.
                if (isInMultiscreenMode && multiscreenManager != null) {
                    if (multiscreenAddingNew) {
                        removeMultiscreenHintTexts()
                        multiscreenManager?.addScreen(multiscreenContainer, channel)
                    } else if (multiscreenTargetCellIndex >= 0) {
                        multiscreenManager?.replaceChannel(multiscreenTargetCellIndex, channel)
                    }
                    multiscreenAddingNew = true
                    multiscreenTargetCellIndex = -1
                } else {
                    switchToChannel(channel)
                }
            }
            
            override fun onProgramSelected(channel: Channel, program: Program) {
                Log.d(TAG, "Program selected from overlay: ${program.title}")
                if (isInMultiscreenMode && multiscreenManager != null) {
                    // Program picks in multiscreen mode pass a channel built from the program
                    // rather than the raw channel, and the return below keeps them out of
                    // single-player handling.
                    val streamChannel = buildMultiscreenChannelForProgram(channel, program)
                    if (multiscreenAddingNew) {
                        removeMultiscreenHintTexts()
                        multiscreenManager?.addScreen(multiscreenContainer, streamChannel)
                    } else if (multiscreenTargetCellIndex >= 0) {
                        multiscreenManager?.replaceChannel(multiscreenTargetCellIndex, streamChannel)
                    }
                    multiscreenAddingNew = true
                    multiscreenTargetCellIndex = -1
                    return
                }
                val currentTime = System.currentTimeMillis()
                
                // Catchup needs the program to have ended strictly before now and catchup on both
                // the channel and the program, plus a URL; e.g. a program ending 10:30 picked at
                // 10:29 plays live instead.
                if (program.endTime.time < currentTime && channel.hasCatchup && program.hasCatchup && program.catchupUrl != null) {
                    // Past program with catchup - play it
                    Log.d(TAG, "Playing catchup for past program: ${program.title}")
                    contentType = "catchup"
                    isLiveContent = false
                    isCatchupFromLive = true
                    originalProgramStartTime = 0
                    originalProgramEndTime = 0
                    originalProgramTitle = ""
                    originalLiveProgram = null
                    currentProgram = program
                    currentChannel = channel
                    programStartTime = program.startTime.time
                    programEndTime = program.endTime.time
                    // Example: a program from 10:00 to 10:30 spans 1,800,000 ms, and dividing by
                    // 60,000 gives 30 minutes; a 20-second program gives 0, raised to 1.
                    catchupDurationMinutes = ((programEndTime - programStartTime) / (1000 * 60)).toInt().coerceAtLeast(1)
                    isCurrentLiveProgramCatchup = false
                    // Runs after every catchup field above has been set, with a label naming this
                    // path.
                    resetCatchupLiveReferenceToNow("overlayProgramCatchup")
                    // The null check on catchupUrl in the branch condition is what the !! relies
                    // on.
                    playCatchupUrl(program.catchupUrl!!)
                    tvTitle.text = program.title ?: "Catchup"
                    tvSubtitle.text = channel.name
                    updateProgramInfoCard(
                        channelName = channel.name,
                        channelLogo = channel.logo,
                        programTitle = program.title
                    )
                    // Catchup playback shows the side seek buttons, the seek bar and every time
                    // label; the live path leaves these to switchToChannel.
                    btnSeekBackward.visibility = View.VISIBLE
                    btnSeekForward.visibility = View.VISIBLE
                    seekBar.visibility = View.VISIBLE
                    tvCurrentTime?.visibility = View.VISIBLE
                    tvTotalTime?.visibility = View.VISIBLE
                    tvDurationCombined.visibility = View.VISIBLE
                    ActivePlayerManager.updateChannelInfo(channel, program)
                } else {
                    // Future/current program or no catchup - play live channel
                    Log.d(TAG, "Playing live channel: ${channel.name}")
                    // Reached for programs still airing or upcoming, and for past ones lacking
                    // catchup on the channel or program or lacking a URL.
                    switchToChannel(channel)
                }
            }
            
            override fun onOverlayClosed() {
                overlayProgramsJob?.cancel()
                Log.d(TAG, "Channel overlay closed")
                // Let focus reach the controls root again once the overlay is dismissed.
                (controlsRoot as? ViewGroup)?.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
                controlsRoot.isFocusable = true
            }

            override fun onLoadMoreChannels() {
                Log.d(TAG, "Load more channels requested")
                loadMoreChannelsForOverlay()
            }

            override fun onLoadProgramsForChannel(channel: Channel, callback: (List<Program>) -> Unit) {
                // Load all programs for the selected channel
                Log.d(TAG, "Loading ALL programs for channel: ${channel.name}")
                loadProgramsForOverlay(channel, callback)
            }
        })
        // This callback and onLoadMoreChannels both call the same loader, so either trigger from
        // the overlay pages forward.
        channelOverlay.setOnLoadMore {
            Log.d(TAG, ">>> OVERLAY: onLoadMore callback triggered")
            loadMoreChannelsForOverlay()
        }
        channelOverlay.setOnLoadEarlier {
            Log.d(TAG, ">>> OVERLAY: onLoadEarlier callback triggered - hasEarlier=$hasEarlierChannels, startOffset=$channelStartOffset")
            loadEarlierChannelsForOverlay()
        }

        // Listen for new channels added from NewEpgTvFragment
        val epgFragment = NewEpgTvFragment.currentInstance
        // Registration happens only when an EPG fragment instance exists at setup time; otherwise
        // EPG additions never reach the overlay.
        epgFragment?.let { fragment ->
            channelsAddedListener = object : NewEpgTvFragment.OnChannelsAddedListener {
                override fun onChannelsAdded(newChannels: List<Channel>) {
                    Log.d(TAG, "Received ${newChannels.size} new channels from EPG")
                    // The filtering and every change to the overlay view and channelsList run on
                    // the UI thread.
                    runOnUiThread {
                        // Filter duplicates by channel ID before adding to overlay
                        val existingIds = channelOverlay.getChannelIds()
                        // Example: overlay ids {1, 2} and incoming [2, 3] leave [3]; the overlay
                        // and list get one channel and channelsOffset grows by 1.
                        val uniqueChannels = newChannels.filter { it.id !in existingIds }
                        
                        if (uniqueChannels.isNotEmpty()) {
                            Log.d(TAG, "Adding ${uniqueChannels.size} unique channels to overlay (${newChannels.size - uniqueChannels.size} duplicates filtered)")
                            channelOverlay.addMoreChannels(uniqueChannels)
                            channelsList?.addAll(uniqueChannels)
                            channelsOffset += uniqueChannels.size
                        } else {
                            Log.d(TAG, "All ${newChannels.size} channels already in overlay, skipping")
                        }
                    }
                }
            }
            // The listener is kept in a field, which was assigned just above, so the !! cannot
            // fail here.
            fragment.addChannelsAddedListener(channelsAddedListener!!)
            Log.d(TAG, "Registered for EPG channel updates")
        }
    }

    /*
     * Pages channels into the player's channel overlay in both directions. Data is fetched from an
     * EpgRepository on the IO dispatcher, and the results are applied back on the lifecycle scope's
     * main thread. Forward loading appends channels, skips ones the overlay already shows, grows a
     * running offset and hands the batch to the current EPG grid fragment. Backward loading prepends
     * channels and moves a start offset down toward zero. Each direction has its own in-flight flag
     * and has-more flag, so a second request in the same direction is refused until the first one
     * finishes.
     */

    private fun loadMoreChannelsForOverlay() {
        if (isLoadingMoreChannels || !hasMoreChannels) {
            Log.d(TAG, "Skip load more: loading=$isLoadingMoreChannels, hasMore=$hasMoreChannels")
            return
        }

        // Set synchronously so that a second call made before the coroutine starts is also
        // refused.
        isLoadingMoreChannels = true
        lifecycleScope.launch {
            try {
                val repo = channelsPaginationRepository
                if (repo == null) {
                    return@launch
                }

                // Returning here leaves hasMoreChannels unchanged, so a later call tries again
                // once a provider is active.
                val provider = CustomProviderManager.getActiveProvider()
                if (provider == null) {
                    return@launch
                }

                val categoryId = NewEpgTvFragment.selectedCategoryId
                Log.d(TAG, "Loading more channels for overlay - offset: $channelsOffset, category: $categoryId")

                // Only the repository call runs on IO; execution resumes on the main thread, so
                // the overlay and fragment updates that follow run on the UI thread.
                val result = withContext(Dispatchers.IO) {
                    repo.loadMoreChannels(provider.id, categoryId, currentProgramsOnly = true)
                }

                if (result.channels.isNotEmpty()) {
                    // Attach programs to channels for display
                    val channelsWithPrograms = attachCurrentProgramsToChannels(result.channels, result.programsMap)
                    
                    // Filter out any duplicates that might already be in the overlay
                    val existingOverlayIds = channelOverlay.getChannelIds()
                    // For example, a page of 20 channels with 5 already in the overlay adds 15
                    // channels and advances channelsOffset by 15.
                    val uniqueChannels = channelsWithPrograms.filter { it.id !in existingOverlayIds }
                    
                    if (uniqueChannels.isNotEmpty()) {
                        // Add to overlay
                        channelOverlay.addMoreChannels(uniqueChannels)
                        channelsOffset += uniqueChannels.size
                        Log.d(TAG, "Loaded ${uniqueChannels.size} unique channels (${result.channels.size - uniqueChannels.size} duplicates filtered), offset: $channelsOffset")
                    } else {
                        Log.d(TAG, "All ${result.channels.size} channels already in overlay, skipping")
                    }
                    
                    // Taken from the result even when every channel was a duplicate, so a page
                    // made up only of duplicates does not stop paging.
                    hasMoreChannels = result.hasMore

                    // Sync channels with EPG grid fragment
                    // Pass all channels, including duplicates
                    val fragment = NewEpgTvFragment.currentInstance
                    if (fragment != null) {
                        Log.d(TAG, "Syncing ${result.channels.size} overlay channels with EPG")
                        // The fragment receives the whole page with programs attached, including
                        // channels the overlay skipped as duplicates.
                        fragment.rememberChannelsFromPlayer(channelsWithPrograms)
                    } else {
                        Log.w(TAG, "No EPG fragment instance available for sync")
                    }
                } else {
                    // An empty page ends forward paging; only setting the flag back to true
                    // resumes it.
                    hasMoreChannels = false
                    Log.d(TAG, "No more channels to load")
                }
            } catch (e: Exception) {
                // Errors are only logged and the has-more flag is left as it was, so the next
                // trigger retries the same load.
                Log.e(TAG, "Error loading more channels", e)
            } finally {
                isLoadingMoreChannels = false
            }
        }
    }

    /**
     * Load earlier channels (prepend at beginning) for the channel overlay.
     */
    private fun loadEarlierChannelsForOverlay() {
        Log.d(TAG, "loadEarlierChannelsForOverlay called - loading=$isLoadingEarlierChannels, hasEarlier=$hasEarlierChannels, startOffset=$channelStartOffset")
        
        // A start offset of zero or less means the overlay already begins at the first channel.
        if (isLoadingEarlierChannels || !hasEarlierChannels || channelStartOffset <= 0) {
            Log.d(TAG, "SKIP load earlier: loading=$isLoadingEarlierChannels, hasEarlier=$hasEarlierChannels, startOffset=$channelStartOffset")
            // Runs on every skip so the overlay is released from its pending load-earlier state
            // even though no request is made.
            channelOverlay.resetLoadEarlierState()
            return
        }

        isLoadingEarlierChannels = true
        Log.d(TAG, ">>> STARTING load earlier channels for overlay")
        
        lifecycleScope.launch {
            try {
                val repo = channelsPaginationRepository
                if (repo == null) {
                    Log.e(TAG, "loadEarlierChannelsForOverlay: epgRepository is null!")
                    return@launch
                }

                val provider = CustomProviderManager.getActiveProvider()
                if (provider == null) {
                    Log.e(TAG, "loadEarlierChannelsForOverlay: activeProvider is null!")
                    return@launch
                }

                val categoryId = NewEpgTvFragment.selectedCategoryId
                Log.d(TAG, "Loading earlier channels for overlay - startOffset: $channelStartOffset, category: $categoryId, provider: ${provider.id}")

                val result = withContext(Dispatchers.IO) {
                    repo.loadEarlierChannels(provider.id, categoryId, channelStartOffset, currentProgramsOnly = true)
                }
                
                Log.d(TAG, "loadEarlierChannels result: ${result.channels.size} channels, hasMore=${result.hasMore}")

                if (result.channels.isNotEmpty()) {
                    // Attach programs to channels for display
                    val channelsWithPrograms = attachCurrentProgramsToChannels(result.channels, result.programsMap)
                    
                    // Uses the raw page size with no duplicate filtering; for example, a start
                    // offset of 30 and 20 returned channels gives 10.
                    val newStartOffset = channelStartOffset - result.channels.size
                    Log.d(TAG, "Prepending ${result.channels.size} channels to overlay, newStartOffset=$newStartOffset")
                    
                    // Prepend to overlay
                    channelOverlay.prependChannels(channelsWithPrograms)
                    channelStartOffset = newStartOffset
                    hasEarlierChannels = result.hasMore
                    // Keeps the overlay's own flag in step, so it knows whether to ask for earlier
                    // channels again.
                    channelOverlay.setHasEarlierChannels(hasEarlierChannels)
                    
                    Log.d(TAG, "DONE: Loaded ${result.channels.size} earlier channels, new startOffset: $channelStartOffset, hasEarlier: $hasEarlierChannels")
                } else {
                    // An empty result stops backward paging in both the activity and the overlay.
                    hasEarlierChannels = false
                    channelOverlay.setHasEarlierChannels(false)
                    Log.d(TAG, "No earlier channels to load (empty result)")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error loading earlier channels for overlay", e)
            } finally {
                // Cleared in all cases, including an early return or an exception, so backward
                // loading can be triggered again.
                isLoadingEarlierChannels = false
                Log.d(TAG, "loadEarlierChannelsForOverlay finished, isLoadingEarlierChannels=$isLoadingEarlierChannels")
            }
        }
    }

    /**
     * Hosts the fullscreen player. setupPlayer either takes over the player held by
     * ActivePlayerManager when the intent names the same channel, together with its catchup state and
     * P2P loader, or plays through the view model's player, then wires that player into playerView.
     * Overlay program lists are loaded lazily per channel through an offline-created EpgRepository.
     */

    /**
     * Attach current programs to channels based on the current time.
     */
    private fun attachCurrentProgramsToChannels(
        channels: List<com.pridavo.oneplay.models.Channel>,
        programsMap: Map<String, List<com.pridavo.oneplay.models.Program>>
    ): List<com.pridavo.oneplay.models.Channel> {
        // One timestamp is taken for all channels so every channel is judged against the same
        // instant.
        val now = java.util.Date()

        channels.forEach { channel ->
            val programs = programsMap[channel.id]
            // A channel with no entry in the map, or with nothing airing now, gets currentProgram
            // set to null, which clears any earlier value.
            channel.currentProgram = programs?.find { it.isCurrentlyAiring(now) }
        }

        // The channel objects are changed in place and the same list is returned.
        return channels
    }

    /**
     * Load programs for the overlay using lazy loading.
     */
    private fun loadProgramsForOverlay(channel: com.pridavo.oneplay.models.Channel, callback: (List<com.pridavo.oneplay.models.Program>) -> Unit) {
        // Cancel any ongoing program loading
        overlayProgramsJob?.cancel()

        // lifecycleScope ties the load to the activity's lifecycle, and the coroutine runs on the
        // main thread except inside withContext.
        overlayProgramsJob = lifecycleScope.launch {
            try {
                // Initialize repository if needed
                if (channelsPaginationRepository == null) {
                    // The repository is created on the first overlay load and kept for later ones.
                    val database = com.pridavo.oneplay.database.AppDatabase.getInstance(this@FullscreenPlayerActivity)
                    channelsPaginationRepository = com.pridavo.oneplay.epg.repository.EpgRepository
                        .offline(database)
                }

                // This is non-null here because the block above assigns it whenever it was null.
                val repository = channelsPaginationRepository!!
                val provider = com.pridavo.oneplay.utils.CustomProviderManager.getActiveProvider()
                // Without an active provider there is nothing to look up, so the callback gets an
                // empty list and the repository is never queried.
                if (provider == null) {
                    callback(emptyList())
                    return@launch
                }

                // Fetch programs in background
                val programs = withContext(kotlinx.coroutines.Dispatchers.IO) {
                    // The overlay's repository is the offline one, so programs come from the
                    // stored guide over its retention window.
                    repository.getAllProgramsForChannelFromDatabase(provider.id, channel.id)
                }

                // Call callback on main thread
                callback(programs)

                // This is logged after the callback, so the count matches the list the callback
                // received.
                android.util.Log.d(TAG, "Loaded ${programs.size} programs for ${channel.name}")
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Rethrow CancellationException to properly cancel
                throw e
            } catch (e: Exception) {
                // Other failures are logged and the overlay still receives an empty list.
                android.util.Log.e(TAG, "Error loading programs for overlay", e)
                callback(emptyList())
            }
        }
    }

    /**
     * Reads intent extras, chooses the player, attaches it to playerView and starts progress
     * updates. viewModel and playerView are lateinit and are used here, so both must be set before
     * this runs.
     */
    private fun setupPlayer() {
        // Check if a preview is playing behind us
        hasPreviewToReturnTo = intent.getBooleanExtra("has_preview", false)

        // Check if we should use the shared player from ActivePlayerManager
        val useSharedPlayer = intent.getBooleanExtra(EXTRA_USE_SHARED_PLAYER, false)
        // Null when the extra is absent, which fails the same-channel check and sends a
        // shared-player request down the different-channel branch.
        val intentChannelId = intent.getStringExtra(EXTRA_CHANNEL_ID)

        // DEBUG: Log player state at start of setupPlayer
        val hasSharedPlayerBefore = ActivePlayerManager.hasSharedPlayer()
        // Captured only for the debug log below.
        val sharedPlayerHashBefore = ActivePlayerManager.getSharedPlayer()?.hashCode()
        android.util.Log.d(TAG, "[PLAYER-DEBUG] setupPlayer: useSharedPlayer=$useSharedPlayer, " +
                "intentChannelId=$intentChannelId, hasSharedPlayer=$hasSharedPlayerBefore, " +
                "sharedPlayerHash=$sharedPlayerHashBefore")

        if (useSharedPlayer) {
            // Null when ActivePlayerManager has no current channel, which is also treated as a
            // different channel.
            val storedChannelId = ActivePlayerManager.getCurrentChannel()?.id
            
            // Only use shared player if we're returning to the SAME channel
            // If entering a DIFFERENT channel, we should create a new player
            if (intentChannelId != null && storedChannelId != null && 
                intentChannelId == storedChannelId) {
                // Same channel - use the shared player for seamless transition
                sharedPlayer = ActivePlayerManager.consumeSharedPlayer()
                // If the consumed player is null, sharedPlayer stays null and getActivePlayer
                // falls back to the view model's player.
                if (sharedPlayer != null) {
                    android.util.Log.d(TAG, "[PLAYER-DEBUG] setupPlayer: SAME channel - using sharedPlayer=${sharedPlayer.hashCode()}, isPlaying=${sharedPlayer?.isPlaying}")
                    // Marks that playback runs on the player taken from ActivePlayerManager rather
                    // than on the view model's own player.
                    isUsingSharedPlayer = true
                    // Pass shared player to ViewModel so it knows which player to use
                    viewModel.setExternalPlayer(sharedPlayer)

                    // Consume P2P loader if available — only accept if it's for the
                    // same channel we're playing.
                    val (p2pLoader, p2pUrl, p2pChannelId) = ActivePlayerManager.consumeP2PLoader()
                    // The loader is accepted only when its url is present and its channel matches
                    // the intent. For example, a loader for channel "a" with intent "a" is
                    // accepted, while a loader for "b" is stopped.
                    if (p2pLoader != null && p2pUrl != null && p2pChannelId == intentChannelId) {
                        android.util.Log.d(TAG, "setupPlayer: accepting P2P loader from transition for channel=$p2pChannelId")
                        viewModel.acceptP2PLoader(p2pLoader, p2pUrl, p2pChannelId)
                    } else if (p2pLoader != null) {
                        // P2P loader for a different channel - stop it
                        android.util.Log.d(TAG, "setupPlayer: P2P loader is for different channel ($p2pChannelId vs $intentChannelId), stopping")
                        // The stop call runs on the IO dispatcher in a scope not tied to this
                        // activity, so setup does not wait for it.
                        kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) {
                            p2pLoader.stop()
                        }
                    }

                    // Check if we're in catchup mode (must be same channel)
                    if (ActivePlayerManager.isCatchupMode()) {
                        android.util.Log.d(TAG, "Restoring catchup state from shared player")
                        isCatchupFromLive = true
                        catchupDurationMinutes = ActivePlayerManager.getCatchupDurationMinutes()
                        currentCatchupProgramIndex = ActivePlayerManager.getCatchupProgramIndex()
                        catchupOffsetSeconds = ActivePlayerManager.getCatchupOffsetSeconds()
                        programStartTime = ActivePlayerManager.getProgramStartTime()
                        programEndTime = ActivePlayerManager.getProgramEndTime()
                        // Determine if this catchup is for the current live program
                        val now = System.currentTimeMillis()
                        // True only when now lies in [start, end). With start 10:00 and end 11:00,
                        // now 10:30 gives true and now 11:00 gives false. A start of 0 always
                        // gives false.
                        isCurrentLiveProgramCatchup = programStartTime > 0 &&
                            programStartTime <= now &&
                            programEndTime > now
                        // Restored catchup counts as non-live content with contentType "catchup".
                        isLiveContent = false
                        contentType = "catchup"

                        android.util.Log.d(TAG, "Restored: duration=${catchupDurationMinutes}m, index=$currentCatchupProgramIndex, start=$programStartTime, end=$programEndTime, isCurrentLiveProgramCatchup=$isCurrentLiveProgramCatchup")
                    }
                } else {
                    // Shouldn't happen, but fallback to ViewModel player
                    android.util.Log.w(TAG, "Shared player flag set but no player available, falling back to ViewModel")
                }
            } else {
                // Different channel - release old player and create new one
                android.util.Log.d(TAG, "[PLAYER-DEBUG] setupPlayer: DIFFERENT channel ($intentChannelId vs $storedChannelId) - NOT using shared player")
                // Even on a channel change, any leftover shared player is taken out of
                // ActivePlayerManager, then stopped and released because this activity will not
                // use it.
                val oldPlayer = ActivePlayerManager.consumeSharedPlayer()
                if (oldPlayer != null) {
                    android.util.Log.d(TAG, "[PLAYER-DEBUG] setupPlayer: releasing old sharedPlayer=${oldPlayer.hashCode()}, wasPlaying=${oldPlayer.isPlaying}")
                    oldPlayer.stop()
                    oldPlayer.release()
                }
                ActivePlayerManager.clear()
                
                // Reset catchup state so the new channel starts fresh
                isCatchupFromLive = false
                catchupDurationMinutes = 60
                currentCatchupProgramIndex = -1
                catchupOffsetSeconds = 0
                clearPendingCatchupSeek()
                isCurrentLiveProgramCatchup = false
                
                // Ensure we are NOT using the shared player
                isUsingSharedPlayer = false
                // With sharedPlayer null, getActivePlayer returns the view model's player.
                sharedPlayer = null
            }
        }

        // Get the active player (shared player if available, otherwise ViewModel's player)
        val player = getActivePlayer()

        // Add listener to track player state changes
        playerListener = PlayerEventListener(player, this)
        // The reference is kept in playerListener so it can be removed before a hand-over.
        player.addListener(playerListener!!)

        playerView.player = player
        // The built-in controls and the buffering indicator are both turned off, leaving all
        // on-screen UI to this activity.
        playerView.useController = false // Hide default controls
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)

        // Keep last frame visible when switching channels
        playerView.setKeepContentOnPlayerReset(true)

        // Load saved aspect ratio mode from user preferences
        currentAspectRatio = UserPreferences.getFullscreenPlayerAspectRatioMode()
        // The saved mode is an Int that getResizeModeForAspectRatio turns into a PlayerView resize
        // mode. It is also kept in currentAspectRatio.
        playerView.resizeMode = getResizeModeForAspectRatio(currentAspectRatio)

        // Always keep screen on while fullscreen player is visible,
        // even when UI overlay is hidden.
        playerView.keepScreenOn = true

        // Ensure surface is ready for video rendering
        playerView.post {
            // Posted so the layout request runs on the UI thread after the current work, once the
            // player has been attached to the view.
            playerView.requestLayout()
        }

        // Start progress update 
        startProgressUpdates()
    }

    /**
     * Get the active player - shared player from ActivePlayerManager if available,
     * otherwise ViewModel's player.
     */
    private fun getActivePlayer(): Player {
        // A non-null sharedPlayer, which only the same-channel branch of setupPlayer sets, always
        // takes precedence over the view model's player.
        return sharedPlayer ?: viewModel.player
    }

    /*
     * Sets up the fullscreen player's on-screen controls: setupControls attaches click, seek bar,
     * D-pad key, focus and touch listeners that call the activity's playback, navigation and dialog
     * methods and the view model. The fields isLiveContent, contentType, isCatchupFromLive and
     * currentChannel are read each time a listener fires, so they pick the branch: live, catchup or
     * regular seeking. Seek bar progress runs 0–1000 and is scaled to the player's duration, or to the
     * catchup display duration for catchup. While dragging, catchup only updates the display, and the
     * real seek happens when the drag is released.
     */

    /**
     * Every lateinit view above must be bound before this runs, or the first access throws
     * UninitializedPropertyAccessException.
     */
    private fun setupControls() {
        // Previous, next, Go Live, multiscreen and the seek bar keep their focusability even on
        // mobile.
        if (DeviceTypeDetector.isMobile(this)) {
            // Mobile: controls are touch-only, so the buttons are not focusable.
            btnPlayPause.isFocusable = false
            btnSeekBackward.isFocusable = false
            btnSeekForward.isFocusable = false
            btnAspectRatio.isFocusable = false
            btnSettings.isFocusable = false
            btnAudioTrack.isFocusable = false
            btnFavorite.isFocusable = false
            btnExternalPlayer.isFocusable = false
        }
        
        btnPlayPause.setOnClickListener { togglePlayPause() }
        btnSeekBackward.setOnClickListener { seekBackward() }
        btnSeekForward.setOnClickListener { seekForward() }
        btnAspectRatio.setOnClickListener { cycleAspectRatio() }
        btnSettings.setOnClickListener {
            // Mobile shows the channel list dialog, other devices the channel overlay
            if (DeviceTypeDetector.isMobile(this)) {
                showChannelListDialog()
            } else {
                showChannelOverlay()
            }
        }
        btnAudioTrack.setOnClickListener { showAudioTrackDialog() }
        btnFavorite.setOnClickListener { toggleFavorite() }
        // Only logs; no player is launched here.
        btnExternalPlayer.setOnClickListener {
            Log.d(TAG, "External player button clicked")
        }
        
        // Previous channel/program button
        btnPrevious.setOnClickListener {
            // Content that is neither live nor catchup, such as VOD, makes this button a no-op.
            if (isLiveContent) {
                // Live: switch to previous channel
                switchToPreviousChannel()
            } else if (contentType == "catchup") {
                // Catchup: navigate to previous program
                navigateToPreviousCatchupProgram()
            }
        }
        
        // Next channel/program button
        btnNext.setOnClickListener {
            if (isLiveContent) {
                // Live: switch to next channel
                switchToNextChannel()
            } else if (contentType == "catchup") {
                // Catchup: navigate to next program
                navigateToNextCatchupProgram()
            }
        }
        
        // Go to live button
        btnGoLive.setOnClickListener {
            Log.d(TAG, "Live button clicked: isCatchupFromLive=$isCatchupFromLive, isLiveContent=$isLiveContent, contentType=$contentType")
            // The order matters: a catchup opened from live returns to live even if isLiveContent
            // is also set. Only plain live content seeks to the edge, and every other case calls
            // returnToLive.
            if (isCatchupFromLive) {
                // Opened from Live TV: return to live
                Log.d(TAG, "Calling returnToLive()")
                returnToLive()
            } else if (isLiveContent) {
                // Already on live content, seek to live edge
                Log.d(TAG, "Seeking to live edge")
                viewModel.seekToLiveEdge()
                showToast("Live")
            } else {
                // Catchup/VOD: return to live
                Log.d(TAG, "Catchup/VOD mode - returning to live")
                returnToLive()
            }
            // Runs after every branch, so the controls auto-hide whichever action was taken.
            scheduleHideControls()
        }

        // Multiscreen button (live only)
        btnMultiscreen.setOnClickListener {
            // Both conditions must hold; otherwise the tap is ignored.
            if (isLiveContent && currentChannel != null) {
                enterMultiscreenMode()
            }
        }
        
        // Seek bar - for VOD/Catchup only
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // fromUser filters out progress changes the code sets itself, and live content
                // never previews.
                if (fromUser && !isLiveContent) {
                    // Calculate time from seekbar progress (0-1000 range)
                    // For catchup, use the catchup display duration for a UI-only preview
                    val duration = if (isCatchupPlayback()) {
                        getCatchupDisplayDuration(getActivePlayer().duration)
                    } else {
                        getActivePlayer().duration
                    }
                    if (duration > 0) {
                        // Example: progress 250 with a duration of 7,200,000 ms gives 0.25 ×
                        // 7,200,000 = 1,800,000 ms.
                        val seekPosition = (progress.toFloat() / 1000f * duration).toLong()
                        // During the drag, catchup only stores the override and refreshes its
                        // progress display, and other content only updates the time text. No
                        // seekTo happens until the touch ends.
                        if (isCatchupPlayback()) {
                            catchupDisplayPositionOverrideMs = seekPosition
                            logCatchupTimeshiftSeek(seekPosition, "seekbar-preview")
                            updateCatchupProgress()
                        } else {
                            // Update the time display with the preview position
                            tvCurrentTime?.text = formatTime(seekPosition)
                            tvDurationCombined.text = "${formatTime(seekPosition)} / ${formatTime(duration)}"
                        }
                    }
                }
            }
            
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Live returns before cancelHideControls, so a pending auto-hide is not cancelled.
                if (isLiveContent) {
                    // Disable seeking for live content
                    Log.d(TAG, "Seeking disabled for live content")
                    return
                }
                cancelHideControls()
            }
            
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Live content skips the seek but still reaches scheduleHideControls below.
                if (!isLiveContent && seekBar != null) {
                    val duration = getActivePlayer().duration
                    // Use same duration source as during drag: for catchup use the catchup display duration
                    val seekDuration = if (isCatchupPlayback())
                        getCatchupDisplayDuration(duration)
                    else
                        duration
                    Log.d(TAG, "[CATCHUP-DEBUG] onStopTrackingTouch: duration=$seekDuration, progress=${seekBar.progress}, isLiveContent=$isLiveContent, isCatchupFromLive=$isCatchupFromLive")
                    if (seekDuration > 0) {
                        val seekPosition = (seekBar.progress.toFloat() / 1000f * seekDuration).toLong()
                        if (isCatchupPlayback()) {
                            // A target at the live edge switches back to live and returns early,
                            // which skips both the override and seekTo.
                            if (shouldReturnToLiveForCatchupSeek(seekPosition)) {
                                Log.d(TAG, "[CATCHUP-DEBUG] SeekBar target reached live edge, returning to live: position=${seekPosition}ms")
                                returnToLive()
                                scheduleHideControls()
                                return
                            }
                            catchupDisplayPositionOverrideMs = seekPosition
                            logCatchupTimeshiftSeek(seekPosition, "seekbar-stop")
                        }
                        // Receives the same scaled value that was stored as the override for
                        // catchup.
                        getActivePlayer().seekTo(seekPosition)
                        Log.d(TAG, "Seeked to: ${formatTime(seekPosition)}")
                    } else {
                        Log.d(TAG, "[CATCHUP-DEBUG] onStopTrackingTouch: SEEK SKIPPED - duration not valid")
                    }
                }
                scheduleHideControls()
            }
        })
        
        // D-pad key handling on SeekBar for live TV catchup navigation
        seekBar.setOnKeyListener { _, keyCode, event ->
            Log.d(TAG, "[CATCHUP-DEBUG] SeekBar key: $keyCode, isLive=$isLiveContent, isCatchupFromLive=$isCatchupFromLive, hasCatchup=${currentChannel?.hasCatchup}, channel=${currentChannel?.name}, seekBarFocused=${seekBar.isFocused}")
            // Check if we're in catchup navigation mode:
            // 1. isCatchupFromLive - came from Live TV
            // 2. isLiveContent - currently playing live with catchup available
            val currentChannel = this.currentChannel
            // The property is copied into a local val so the check and the log use one snapshot.
            // Comparing hasCatchup with == true also treats a null channel as having no catchup.
            if (isCatchupFromLive || (isLiveContent && currentChannel?.hasCatchup == true)) {
                Log.d(TAG, "Catchup navigation mode - handling key $keyCode")
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // Only ACTION_DOWN is handled. The matching ACTION_UP falls through to
                        // false at the end and is not consumed.
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            Log.d(TAG, "Seeking catchup back")
                            seekCatchupBack()
                            return@setOnKeyListener true
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            Log.d(TAG, "Seeking catchup forward")
                            seekCatchupForward()
                            return@setOnKeyListener true
                        }
                    }
                }
            } else if (isLiveContent) {
                // Live without catchup: disable seeking
                Log.d(TAG, "Live without catchup - seeking disabled")
                // Returns false for every key so none is consumed and default handling applies.
                return@setOnKeyListener false
            } else {
                // Regular seeking mode for VOD/playlist
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            // Each left or right press moves one minute, 60,000 ms, in either
                            // direction.
                            seekByAmount(-PROGRESS_SEEK_INCREMENT)
                            return@setOnKeyListener true
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            seekByAmount(PROGRESS_SEEK_INCREMENT)
                            return@setOnKeyListener true
                        }
                    }
                }
            }
            // Keys not handled above, such as up and down, are left unconsumed so they can move
            // focus away from the seek bar.
            false
        }
        
        // Swap SeekBar drawables when focus changes
        seekBar.setOnFocusChangeListener { _, hasFocus ->
            // Preserve current progress when changing focus state
            val currentProgress = seekBar.progress
            // Progress is saved before the drawables are swapped and written back afterwards.
            if (hasFocus) {
                // Highlight SeekBar when focused
                seekBar.progressDrawable = resources.getDrawable(R.drawable.seekbar_progress_focused, null)
                seekBar.thumb = resources.getDrawable(R.drawable.seekbar_thumb_focused, null)
            } else {
                // Normal state when not focused
                seekBar.progressDrawable = resources.getDrawable(R.drawable.seekbar_progress, null)
                seekBar.thumb = resources.getDrawable(R.drawable.seekbar_thumb, null)
            }
            // Restore progress after changing drawables
            seekBar.progress = currentProgress
        }
        
        // Tap/touch to toggle controls on player for mobile/tablet
        if (DeviceTypeDetector.isMobile(this) || DeviceTypeDetector.isTablet(this)) {
            // Only on mobile and tablet. Each ACTION_DOWN toggles the controls and is consumed;
            // move and up events return false.
            playerView.setOnTouchListener { _, event ->
                if (event.action == android.view.MotionEvent.ACTION_DOWN) {
                    Log.d(TAG, "Touch detected - toggling controls")
                    if (controlsVisible) {
                        // Controls are visible - hide them
                        hideControls()
                    } else {
                        // Controls are hidden - show them
                        showControls()
                    }
                    true  // Consume the event
                } else {
                    false
                }
            }
        }
        
        // Hide all controls initially
        hideControls(false)
    }

    /*
     * Reads the fullscreen player's launch intent and turns its extras into channel, program, timing
     * and resume-seek state, then sets the title bar and the info card. After that it either starts
     * playback for live, catchup or VOD content, or, when an already running shared player is reused,
     * only syncs the UI. The flags isCatchupFromLive and isStandaloneCatchup decide whether a new
     * intent overwrites the current content type, program times and live flag or keeps them. The view
     * fields and viewModel must be initialised before processIntent runs, since it writes to them
     * directly. updateProgramInfoCard refreshes time info last, so it depends on processIntent having
     * set the program times first.
     */

    /**
     * Activity that holds the playback state of the fullscreen player. Most fields are filled from the
     * intent in processIntent and are partly kept across later intents when a catchup runs inside the
     * same player.
     */

    /**
     * Reads all extras first, then builds the channel and program, then updates the UI, and only
     * after that starts playback. The order matters because the playback branches read
     * currentChannel, contentType and isUsingSharedPlayer as set above them.
     */
    private fun processIntent() {
        Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] processIntent: isUsingSharedPlayer=$isUsingSharedPlayer, sharedPlayer=${sharedPlayer?.hashCode()}, sharedPlayerIsPlaying=${sharedPlayer?.isPlaying}, viewModelPlayer=${viewModel.player.hashCode()}")

        // Track if this is a standalone catchup launch
        isStandaloneCatchup = intent.getBooleanExtra("standalone_catchup", false)
        isRecordingPlayback = intent.getBooleanExtra("recording_playback", false)
        Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] processIntent: isStandaloneCatchup=$isStandaloneCatchup, isRecordingPlayback=$isRecordingPlayback")

        // Get content type from intent, default to vod if not set
        val contentTypeFromIntent = intent.getStringExtra("content_type")

        // Whether the intent carries catchup content
        val isCurrentContentCatchup = contentTypeFromIntent == "catchup"

        // Update contentType only if:
        // - Cold start (isCatchupFromLive = false), OR
        // - Standalone catchup launch
        // Otherwise keep the current contentType
        if (!isCatchupFromLive || isStandaloneCatchup) {
            // Example: with isCatchupFromLive true, isStandaloneCatchup false and an intent
            // content_type of "live", contentType stays "catchup".
            contentType = contentTypeFromIntent ?: "vod"
        }
        // Logged after contentType is decided, so the report shows the kept type. A missing
        // channel name is reported as "unknown".
        RemoteLogger.player("process_intent", mapOf(
            "content_type" to contentType,
            "channel_name" to ((intent.getStringExtra("channel_name")) ?: "unknown"),
            "using_shared_player" to isUsingSharedPlayer,
            "standalone_catchup" to isStandaloneCatchup
        ))
        val contentUrl = intent.getStringExtra("content_url")

        // ALWAYS store catchup stream URL (used by both shared player and fallback paths)
        if (isCurrentContentCatchup && !contentUrl.isNullOrEmpty()) {
            currentCatchupStreamUrl = contentUrl
        }

        // Get channel data for both live and catchup
        val channelId = intent.getStringExtra("channel_id")
        val channelName = intent.getStringExtra("channel_name")
        val channelLogoUrl = intent.getStringExtra("channel_logo")
        val intentChannelIsAdult = intent.getBooleanExtra("channel_is_adult", false)
        // When true, the PIN dialog is skipped for adult live and catchup content.
        val adultPinVerified = intent.getBooleanExtra("adult_pin_verified", false)

        // Get program data for EPG display
        val programTitle = intent.getStringExtra("program_title")
        val programDescription = intent.getStringExtra("program_description")

        // Update programStartTime/programEndTime only if:
        // - Cold start (isCatchupFromLive = false), OR
        // - LIVE→CATCHUP switch (isCatchupFromLive = true, isStandaloneCatchup = true), OR
        // - Catchup channel change (isCatchupFromLive = true, new intent is catchup content)
        // This preserves original program data when switching between lives in player
        val preserveOriginalProgramData = isCatchupFromLive && !isStandaloneCatchup && !isCurrentContentCatchup
        // Program times are kept only when a catchup started from live receives a non-catchup,
        // non-standalone intent. Even then, a still-zero start time lets the intent fill them in.
        if (!preserveOriginalProgramData || programStartTime == 0L) {
            programStartTime = intent.getLongExtra("program_start_time", 0)
            programEndTime = intent.getLongExtra("program_end_time", 0)
        }

        // Check if this is a catchup of a currently airing live program
        if (contentType == "catchup" && programStartTime > 0 && programEndTime > 0) {
            // The window is half-open: the start counts as airing and the exact end time does not.
            val currentTime = System.currentTimeMillis()
            // Program is currently airing if now is between start and end
            isCurrentLiveProgramCatchup = programStartTime <= currentTime && programEndTime > currentTime
        }
        val channelHasCatchup = intent.getBooleanExtra("channel_has_catchup", false)
        val intentTvArchiveId = intent.getStringExtra("channel_tv_archive_id")

        // Get catchup resume position
        pendingCatchupSeekPositionMs = intent.getLongExtra("playback_position", 0L)
        // hasExtra is needed because getLongExtra returns 0 both when the extra is absent and when
        // the saved position really is 0.
        hasPendingCatchupSeek = contentType == "catchup"
                && intent.hasExtra("playback_position")

        // Displayed catchup position override while a resume seek is pending
        catchupDisplayPositionOverrideMs =
            if (hasPendingCatchupSeek) pendingCatchupSeekPositionMs else Long.MIN_VALUE

        Log.d("FullscreenPlayerActivity", "processIntent: pendingCatchupSeekPositionMs=$pendingCatchupSeekPositionMs")

        // Get channels list for dialog - handle Serializable to ArrayList<Channel>
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        val serializableList = intent.getSerializableExtra("channels_list")
        // The generic element type is not checked at runtime, so only the ArrayList itself is
        // verified by this cast.
        channelsList = serializableList as? ArrayList<Channel>
        Log.d("FullscreenPlayerActivity", "Received ${channelsList?.size ?: 0} channels")

        // ALWAYS lookup full channel object from channelsList to ensure isAdult, hasCatchup, tvArchiveId are correct
        val fullChannel = channelsList?.firstOrNull { it.id == channelId }
        // The channel is adult if either the intent flag or the list entry says so. A channel that
        // is not in the list relies on the intent flag alone.
        val channelIsAdult = intentChannelIsAdult || (fullChannel?.isAdult == true)

        channelsList?.let { channelsOffset = it.size }

        // Create Channel object
        if (channelId != null && channelName != null) {
            // Merges the intent with the list entry. The intent wins for tvArchiveId, either
            // source can set hasCatchup, and category, number, epgChannelId, favourite status and
            // provider come only from the list, defaulting to null, 0 or false.
            currentChannel = Channel(
                id = channelId,
                name = channelName,
                logo = channelLogoUrl ?: "",
                streamUrl = contentUrl ?: "",
                category = fullChannel?.category,
                number = fullChannel?.number ?: 0,
                isAdult = channelIsAdult,  // Intent flag or channels list lookup
                hasCatchup = channelHasCatchup || (fullChannel?.hasCatchup == true),
                tvArchiveId = intentTvArchiveId ?: fullChannel?.tvArchiveId,
                epgChannelId = fullChannel?.epgChannelId,  // Preserve epgChannelId for EPG data
                isFavorite = fullChannel?.isFavorite ?: false,
                providerId = fullChannel?.providerId
            )
            Log.d("FullscreenPlayerActivity", "Created channel with hasCatchup=${currentChannel?.hasCatchup}, tvArchiveId=${currentChannel?.tvArchiveId}, isAdult=${currentChannel?.isAdult}")

            // Create Program object for EPG display if we have program data
            if (programTitle != null && programStartTime > 0 && programEndTime > 0) {
                // The id joins channel id and start time. For example, channel "42" starting at
                // 1700000000000 gives "42_1700000000000". hasCatchup here uses only the intent
                // flag.
                currentProgram = Program(
                    id = "${channelId}_$programStartTime",
                    channelId = channelId,
                    title = programTitle,
                    description = programDescription,
                    startTime = Date(programStartTime),
                    endTime = Date(programEndTime),
                    hasCatchup = channelHasCatchup
                )
                Log.d("FullscreenPlayerActivity", "Created currentProgram: ${currentProgram?.title}, description=${programDescription?.take(50)}")
            }

            // Load favorite status
            loadFavoriteStatus()
        }

        // Log for debugging
        Log.d("FullscreenPlayerActivity", "Content type: $contentType, URL: $contentUrl")

        // Preserve catchup state for seamless LIVE→CATCHUP switch within player
        if (!isCatchupFromLive || isStandaloneCatchup) {
            // Cold start AND LIVE→CATCHUP switch: only live content counts as live
            isLiveContent = contentType == "live"
        }
        // else: preserve isLiveContent + channel + program data (seamless LIVE→CATCHUP switch)

        when (contentType) {
            "live" -> {
                // Title = channel name, Subtitle = program title
                tvTitle.text = channelName ?: "Live TV"
                // The fallback texts apply when the intent lacks a channel name or program title.
                tvSubtitle.text = programTitle ?: "Live Stream"
            }
            "catchup" -> {
                // Title = program title, Subtitle = channel name (Title-Subtitle swap)
                tvTitle.text = programTitle ?: "Catchup"
                tvSubtitle.text = channelName ?: ""
            }
            "vod" -> {
                tvTitle.text = programTitle ?: "Video"
                tvSubtitle.text = ""
            }
        }

        // Update program info card
        // Pass fresh channel data (not preserved) since player is about to display new channel
        updateProgramInfoCard(channelName, channelLogoUrl, programTitle)

        // Show seek buttons, seek bar and combined duration
        btnSeekBackward.visibility = View.VISIBLE
        btnSeekForward.visibility = View.VISIBLE
        seekBar.visibility = View.VISIBLE
        // Any other contentType value leaves the titles unchanged and starts no playback below.
        tvDurationCombined.visibility = View.VISIBLE

        // Skip loading indicator if using shared player (already playing content)
        if (!isUsingSharedPlayer) {
            // A fresh player is about to load, so the spinner is shown. The shared path hides it
            // again right away.
            showLoadingIndicator(true)
        }

        // Check if we're using shared player (seamless transition)
        if (isUsingSharedPlayer) {
            // Seamless transition - player already playing, skip all initialization
            // Just sync UI state
            Log.d("FullscreenPlayerActivity", "Seamless transition: skipping playback initialization, player already playing")

            // Set catchup flag for shared player seamless transitions
            if (contentType == "catchup") {
                // This is the only place isCatchupFromLive is set. From here on, non-standalone,
                // non-catchup intents keep contentType, program times and isLiveContent.
                isCatchupFromLive = true
                isLiveContent = false

                // Set catchupDurationMinutes for seamless instant switch
                if (programStartTime > 0 && programEndTime > 0) {
                    catchupDurationMinutes = ((programEndTime - programStartTime) / (60 * 1000)).toInt()
                        .coerceAtLeast(1)
                }

                // Update isCurrentLiveProgramCatchup for Live Chasing on seamless switch
                val currentTime = System.currentTimeMillis()
                // Unlike the earlier airing check, this also runs when the end time is 0, and then
                // evaluates to false.
                isCurrentLiveProgramCatchup = programStartTime > 0 && programStartTime <= currentTime && programEndTime > currentTime
                Log.d("FullscreenPlayerActivity", "[CATCHUP-DEBUG] Shared player catchup init: isCatchupFromLive=true, duration=${catchupDurationMinutes}m, start=$programStartTime, end=$programEndTime, isCurrentLiveProgramCatchup=$isCurrentLiveProgramCatchup")
            }

            // Update UI based on player's actual state
            showLoadingIndicator(false)
            updatePlayPauseButton()
            // No new playback starts on this path, so the resume seek read from the intent is
            // dropped.
            clearPendingCatchupSeek()

            // Show channel info banner with program details
            showInfoOnly()

            // Upgrade to P2P streaming for live channels
            if (!viewModel.isP2PActive && contentType == "live") {
                // Only live content is moved to P2P, and only when the view model reports no
                // active P2P session.
                currentChannel?.let { channel ->
                    Log.d("FullscreenPlayerActivity", "Seamless transition: upgrading to P2P for live channel=${channel.name}")
                    viewModel.upgradeToP2P(currentChannel!!)
                }
            }

            // The return skips the playback switch and the final showInfoOnly, which was already
            // called above.
            return
        }

        // Normal player initialization (not using shared player)

        // Play based on content type
        when (contentType) {
            "live" -> {
                if (contentUrl != null && channelId != null) {
                    // currentChannel is reused when set. The fallback covers an intent without a
                    // channel name and uses intent data only.
                    val channel = currentChannel ?: Channel(
                        id = channelId,
                        name = channelName ?: "Unknown",
                        logo = channelLogoUrl ?: "",
                        streamUrl = contentUrl,
                        isAdult = channelIsAdult,
                        isFavorite = false,
                        providerId = null,
                        hasCatchup = channelHasCatchup,
                        tvArchiveId = intentTvArchiveId
                    )

                    // Fetch EPG data for player display
                    if (currentProgram == null) {
                        // EPG is fetched only when the intent did not supply enough program data
                        // to build currentProgram.
                        fetchCurrentProgramForChannel(channel)
                    }

                    // Check if channel requires PIN (adult channel)
                    if (channel.isAdult && PinManager.isPinSet() && !adultPinVerified) {
                        // Adult channel - show PIN dialog before playing
                        showPinEntryDialogForInitialChannel(channel)
                    } else {
                        // Play immediately (non-adult or already verified)
                        viewModel.playLiveChannel(channel)
                    }
                }
            }
            "catchup" -> {
                // With a null currentChannel, the adult check is false and the catchup URL plays
                // directly.
                if (contentUrl != null) {
                    // Check if channel requires PIN (adult channel)
                    if (currentChannel?.isAdult == true && PinManager.isPinSet() && !adultPinVerified) {
                        // Adult channel - show PIN dialog before playing
                        showPinEntryDialogForCatchup(contentUrl)
                    } else {
                        playCatchupUrl(contentUrl)
                    }
                }
            }
            "vod" -> {
                // VOD has no PIN gate and ignores the channel data.
                if (contentUrl != null) viewModel.playVOD(contentUrl)
            }
        }

        // Always show the channel info card on entry (live, catchup, or VOD)
        showInfoOnly()
    }

    /**
     * Update the program info card with the channel name and logo.
     */
    fun updateProgramInfoCard(
        channelName: String?,
        channelLogo: String?,
        programTitle: String?
    ) {
        // Channel name at top
        tvChannelNameTop.text = channelName ?: "Channel"

        // Load channel logo
        if (!channelLogo.isNullOrEmpty()) {
            // With a null or empty logo, no load is started and the image view keeps whatever it
            // last showed.
            Glide.with(this)
                .load(channelLogo)
                .placeholder(R.drawable.notfound)
                .error(R.drawable.notfound)
                .into(ivProgramChannelLogo)
        }

        // Channel info line
        tvChannelInfo.text = channelName ?: ""

        // Hide technical badges
        badgeFhd.visibility = View.GONE
        badgeFps.visibility = View.GONE
        // The badges are hidden on every call, regardless of the stream being played.
        badgeAudio.visibility = View.GONE

        // Update time info once processIntent() has set programStartTime and programEndTime
        updateProgramTimeInfo()
    }

    /*
     * Shows one channel, program or catchup item fullscreen and routes remote-control keys by what is
     * on screen and what kind of content is playing. The flags for visible controls, info bar, content
     * type, catchup origin and multiscreen mode are shared between the key handler and the time-info
     * updater, and they pick the branch each key takes. updateProgramTimeInfo turns the program's
     * start and end times into a time range, a progress bar and a remaining-time label. On BACK, the
     * activity returns the channel, program start and playback position as a result. When a preview is
     * waiting, it hands its shared player and catchup state to ActivePlayerManager before finishing.
     */

    /**
     * Plays content fullscreen on top of BaseActivity. It keeps the player, overlay and catchup state
     * that its key handling and time display read.
     */

    /**
     * Refreshes the time range, progress bar, remaining-time label and live seek bar from
     * programStartTime, programEndTime and the wall clock. It should be called repeatedly to keep
     * live progress current, because nothing here schedules it.
     */
    fun updateProgramTimeInfo() {

        val start = programStartTime

        val end = programEndTime

        // Unknown times reset the views to placeholders and stop before any division by the
        // duration.
        if (start <= 0 || end <= 0) {
            tvProgramTimeRange.text = "--:-- - --:--"
            tvProgramDuration.text = ""
            pbProgramProgressSmall.progress = 0
            return
        }

        val totalDuration = end - start

        // Catchup content shows only the clock range and hides the progress and remaining-time
        // views. Only the live path below shows them again.
        if (isCatchupFromLive || isStandaloneCatchup || contentType == "catchup") {
            // Just show fixed time range for catchup
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            val startStr = sdf.format(Date(start))
            val endStr = sdf.format(Date(end))

            tvProgramTimeRange.isVisible = true
            tvProgramTimeRange.text = "$startStr - $endStr"
            pbProgramProgressSmall.isVisible = false
            tvProgramDuration.isVisible = false
            return
        } else {
            // Shows these views again, because a previous catchup call may have hidden them.
            tvProgramTimeRange.isVisible = true
            pbProgramProgressSmall.isVisible = true
            tvProgramDuration.isVisible = true
        }

        // Standard logic for live content
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        val startStr = sdf.format(Date(start))
        val endStr = sdf.format(Date(end))
        tvProgramTimeRange.text = "$startStr - $endStr"

        val currentTime = System.currentTimeMillis()
        // Moves "now" back by the total time live playback has been paused. For example, at 20:30
        // with 10 minutes paused, progress is measured as if it were 20:20.
        val adjustedTime = currentTime - liveTotalPausedMs
        val elapsed = (adjustedTime - start).coerceAtLeast(0)

        // Clamped to zero, so a program that has already ended shows "Ending" rather than a
        // negative time.
        val remainingMs = (end - adjustedTime).coerceAtLeast(0)
        // Integer division rounds down. For example, 59,999 ms gives 0 minutes and shows "Ending",
        // and 90 minutes gives 1h 30m.
        val remainingMin = (remainingMs / 60000).toInt()
        val remainingH = remainingMin / 60
        val remainingM = remainingMin % 60

        if (totalDuration > 0) {
            // For example, with start 20:00, end 21:00 and an adjusted time of 20:15, the bar
            // shows 25. The result is clamped to 0–100 in case the adjusted time falls outside the
            // program.
            val pct = ((elapsed.toFloat() / totalDuration) * 100).toInt().coerceIn(0, 100)
            pbProgramProgressSmall.progress = pct
        }

        tvProgramDuration.text = when {
            remainingMin <= 0 -> "Ending"
            remainingH > 0 -> "${remainingH}h ${remainingM}m left"
            else -> "${remainingM}m left"
        }

        // Update SeekBar
        if (isLiveContent && !isCatchupFromLive && totalDuration > 0) {
            // The seek bar uses a 0–1000 scale, so the same 20:15 example gives 250 here. Only
            // live content moves it.
            val seekProgress = ((elapsed.toFloat() / totalDuration) * 1000).toInt().coerceIn(0, 1000)
            seekBar.progress = seekProgress
        }
    }

     /**
      * Routes keys by priority: audio settings dialog, then multiscreen grid, then channel
      * overlay, then single-player controls. Each step either consumes the key or hands it to
      * default dispatch, so the later steps never see it.
      */
     override fun dispatchKeyEvent(event: KeyEvent): Boolean {

        // If audio settings dialog is showing, let it handle ALL keys first
        if (::audioSettingsView.isInitialized) {
            // The isInitialized check guards this lateinit view, because keys can arrive before it
            // has been set up.
            val view = audioSettingsView
            if (view.isVisible) {
                // Only handle BACK key to close, let everything else pass through to the view
                if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
                    // BACK closes only the dialog. Every other key goes to the dialog's own views
                    // through default dispatch.
                    view.hide()
                    return true
                }
                // Let the dialog's children handle arrow keys and center for selection
                return super.dispatchKeyEvent(event)
            }
        }

        // Handle keys for multiscreen mode
        if (isInMultiscreenMode && multiscreenManager != null) {
            // Allow channel overlay to take priority
            if (channelOverlay.isVisible) {
                // Fall through to handle small overlay
            } else {
                // Direction keys are consumed only when navigateSelection reports a move.
                // Otherwise they fall through to default dispatch, as do key-up events.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (event.keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER,
                        KeyEvent.KEYCODE_ENTER -> {
                            showMultiscreenContextMenu()
                            return true
                        }
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            if (multiscreenManager?.navigateSelection(View.FOCUS_DOWN) == true) return true
                        }
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            if (multiscreenManager?.navigateSelection(View.FOCUS_UP) == true) return true
                        }
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            if (multiscreenManager?.navigateSelection(View.FOCUS_LEFT) == true) return true
                        }
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            if (multiscreenManager?.navigateSelection(View.FOCUS_RIGHT) == true) return true
                        }
                        KeyEvent.KEYCODE_BACK -> {
                            exitMultiscreenMode()
                            return true
                        }
                    }
                }
                // Any multiscreen key not handled above skips the single-player handling below.
                return super.dispatchKeyEvent(event)
            }
        }

        // While the channel list is open, it gets all keys except channel up and down.
        if (channelOverlay.isShowing()) {
            // Detailed logging for Overlay
            if (event.action == KeyEvent.ACTION_DOWN) {
                android.util.Log.d(
                    "FullscreenPlayerActivity",
                    "Overlay KEY: keyCode=${event.keyCode}"
                )
            }


            // Explicitly suppress Channel Up/Down if passed here.
            if (event.keyCode == KeyEvent.KEYCODE_CHANNEL_UP || event.keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                // Consumed for both key-down and key-up, so channel up and down do nothing while
                // the list is open.
                return true
            }

            return super.dispatchKeyEvent(event)
        }

        // Only key-down events are handled here, and key-up events go to default dispatch. Cases
        // that do not return fall through to default dispatch, so visible controls get their own
        // focus handling.
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    // While buffering, BACK exits even when controls are showing.
                    val isBuffering = getActivePlayer().playbackState == Player.STATE_BUFFERING
                    if ((!controlsVisible && !infoOnlyVisible) || isBuffering) {
                        val channelId = currentChannel?.id
                        val playerHash = sharedPlayer?.hashCode()
                        val isPlaying = sharedPlayer?.isPlaying
                        android.util.Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] BACK pressed: finishing with channelId=$channelId, sharedPlayer=$playerHash, isPlaying=$isPlaying")

                        // The result carries the channel id, the program start (only when known)
                        // and the current position, so the caller can resume.
                        val resultIntent = Intent()
                        currentChannel?.let { resultIntent.putExtra(RESULT_CHANNEL_ID, it.id) }
                        if (programStartTime > 0) resultIntent.putExtra(RESULT_PROGRAM_START_TIME, programStartTime)
                        resultIntent.putExtra(RESULT_PLAYBACK_POSITION, getActivePlayer().currentPosition)
                        setResult(RESULT_OK, resultIntent)

                        // The mobile layout always stops the player and finishes without a
                        // shared-element transition or a handoff.
                        if (isMobileLayout()) {
                            android.util.Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] BACK: mobile layout - stopping player and finishing")
                            getActivePlayer().stop()
                            finish()
                            return true
                        }

                        val previewActive = hasPreviewToReturnTo
                        if (previewActive && isUsingSharedPlayer && sharedPlayer != null) {
                            sharedPlayer?.let { player ->
                                val hash = player.hashCode()
                                val playing = player.isPlaying
                                android.util.Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] BACK: preparing sharedPlayer=$hash for return transition, isPlaying=$playing")
                            }
                            
                            // The listener is detached before the handoff, so this activity's
                            // callbacks do not fire on a player it no longer owns.
                            playerListener?.let {
                                sharedPlayer?.removeListener(it)
                                android.util.Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] BACK: removed listener from sharedPlayer")
                            }
                            
                            // Takes the loader, manifest URL and P2P channel id out of the view
                            // model. A null channel id falls back to the current channel's id.
                            val (loader, manifestUrl, p2pChannelId) = viewModel.transferP2POut()
                            // Unlinks the player from the view model after the transfer.
                            viewModel.setExternalPlayer(null)
                            
                            // Hands the live player and all catchup and program state to
                            // ActivePlayerManager, so the preview can pick up playback where
                            // fullscreen left it.
                            ActivePlayerManager.prepareForReturnTransition(
                                sharedPlayer!!, currentChannel, currentProgram,
                                isCatchupFromLive, catchupDurationMinutes,
                                currentCatchupProgramIndex, catchupOffsetSeconds,
                                programStartTime, programEndTime,
                                loader, manifestUrl, p2pChannelId ?: currentChannel?.id
                            )
                            // Drops this activity's reference after the handoff, so nothing here
                            // touches that player again.
                            sharedPlayer = null
                            isUsingSharedPlayer = false
                        } else if (!previewActive) {
                            // When a preview exists but no shared player is in use, neither branch
                            // runs and the player is neither handed off nor stopped here.
                            android.util.Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] BACK: no preview to return to, stopping player")
                            getActivePlayer().stop()
                        }
                        isReturningToPreview = previewActive
                        // Finishes the activity and runs the exit transition, if there is one,
                        // instead of a plain finish.
                        supportFinishAfterTransition()
                        return true
                    } else {
                        // While controls or the info bar are showing, BACK only hides them.
                        hideControls()
                        return true
                    }
                }
                KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_ENTER -> {
                    // When controls are already visible, the key falls through to default
                    // dispatch, so the focused control receives the press.
                    if (!controlsVisible) {
                        showControls()
                        btnPlayPause.requestFocus()
                        return true
                    }
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (!controlsVisible) {
                        // Seekable or live content puts focus on the seek bar, and other content
                        // puts it on the play/pause button.
                        val focusTarget = if (isLiveContent || isCatchupFromLive || isStandaloneCatchup || contentType == "catchup") seekBar else btnPlayPause
                        showControls(focusTarget)
                        return true
                    }
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (!controlsVisible) {
                        // For catchup mode, only show controls (no channel overlay)
                        if (isCatchupFromLive || isStandaloneCatchup || contentType == "catchup") {
                            // Catchup opens controls with focus on the seek bar and never opens
                            // the channel list.
                            showControls(seekBar)
                        } else if (isLiveContent) {
                            // For live content, show channel list overlay
                            hideInfoOnly()
                            // The info bar is hidden first, so it does not stay on screen behind
                            // the channel list.
                            showChannelOverlay()
                        } else {
                            // For VOD content, just show controls
                            showControls(btnPlayPause)
                        }
                        return true
                    }
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (!controlsVisible) {
                        // DPAD_DOWN goes to the previous channel, which mirrors DPAD_UP and
                        // CHANNEL_DOWN.
                        if (isLiveContent && !isStandaloneCatchup) {
                            // Live content logic: Switch to previous channel
                            switchToPreviousChannel()
                            // Show info for new channel
                            if (infoOnlyVisible) {
                                // If the info bar is already up, only its hide timer is restarted.
                                // Otherwise the info bar is shown for the new channel.
                                scheduleHideControls()
                            } else {
                                showInfoOnly()
                            }
                            return true
                        } else {
                            showControls()
                            btnPlayPause.requestFocus()
                            return true
                        }
                    }
                }
                KeyEvent.KEYCODE_DPAD_UP -> {
                    if (!controlsVisible) {
                        if (isLiveContent && !isStandaloneCatchup) {
                            // Live content logic: Switch to next channel
                            switchToNextChannel()
                            // Show info for new channel
                            if (infoOnlyVisible) {
                                scheduleHideControls()
                            } else {
                                showInfoOnly()
                            }
                            return true
                        } else {
                            showControls()
                            btnPlayPause.requestFocus()
                            return true
                        }
                    }
                }
                // Always consumed, whatever overlay or content state applies, once the earlier
                // checks have passed.
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    togglePlayPause()
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    // Pausing also stops progress updates and brings up the controls, so the
                    // paused state is visible.
                    getActivePlayer().pause()
                    stopProgressUpdates()
                    updatePlayPauseButton()
                    showControls() // Show controls when paused
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                    // Only allow seeking in VOD content
                    if (!isLiveContent) {
                        // Live content leaves this key unhandled, and it falls through to default
                        // dispatch.
                        seekForward()
                        return true
                    }
                }
                KeyEvent.KEYCODE_MEDIA_REWIND -> {
                    // Only allow seeking in VOD content
                    if (!isLiveContent) {
                        seekBackward()
                        return true
                    }
                }
                // Always consumed. Live switches channel, catchup that is not standalone moves to
                // the next program, and anything else does nothing.
                KeyEvent.KEYCODE_CHANNEL_UP -> {
                    // For live content, switch to next channel and show info
                    if (isLiveContent && !isStandaloneCatchup) {
                        switchToNextChannel()
                        if (infoOnlyVisible) {
                            scheduleHideControls()
                        } else {
                            showInfoOnly()
                        }
                    } else if (contentType == "catchup" && !isStandaloneCatchup) {
                        // Navigate to next catchup program
                        navigateToNextCatchupProgram()
                    }
                    return true
                }
                KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                    // For live content, switch to previous channel and show info
                    if (isLiveContent && !isStandaloneCatchup) {
                        switchToPreviousChannel()
                        if (infoOnlyVisible) {
                            scheduleHideControls()
                        } else {
                            showInfoOnly()
                        }
                    } else if (contentType == "catchup" && !isStandaloneCatchup) {
                        // Navigate to previous catchup program
                        navigateToPreviousCatchupProgram()
                    }
                    return true
                }
            }
        }
        // Keys not consumed above get the activity's default dispatch, which includes focus
        // movement within visible controls.
        return super.dispatchKeyEvent(event)
    }

    /*
     * Drives the overlay over fullscreen playback through three states: hidden, info only
     * (controlsRoot shown with its control containers gone) and full controls. showInfoOnly and
     * showControls set the two visibility flags and views, then arm a five-second timer on a
     * main-thread handler. When the timer fires it calls hideControls, which waits while the player
     * buffers, then restores the containers, dismisses the channel list dialog and fades the root out.
     * toggleFavorite flips the flag in the database inside lifecycleScope, then updates isFavorite,
     * the icon and a single reused toast on the main thread.
     */

    /**
     * Show only the channel info overlay without full controls
     */
    private fun showInfoOnly() {
        // This guard keeps the full controls from being downgraded to info only, and stops a
        // second fade-in while info is already visible.
        if (infoOnlyVisible || controlsVisible) return

        Log.d("FullscreenPlayerActivity", "Showing info only")
        infoOnlyVisible = true

        // The root becomes visible but every control container is gone, so only the root's other
        // children appear.
        controlsRoot.visibility = View.VISIBLE
        controlsBackground?.visibility = View.GONE
        playbackControlsContainer?.visibility = View.GONE
        utilityButtonsContainer?.visibility = View.GONE
        progressContainer?.visibility = View.GONE
        tvDurationCombined.visibility = View.GONE

        // Fade in info overlay
        val fadeIn = AlphaAnimation(0f, 1f)
        fadeIn.duration = 300
        controlsRoot.startAnimation(fadeIn)

        // Start auto-hide timer for info
        scheduleHideControls()
    }

    /**
     * Hide only the info overlay
     */
    private fun hideInfoOnly() {
        if (!infoOnlyVisible) return

        Log.d("FullscreenPlayerActivity", "Hiding info only")
        infoOnlyVisible = false

        // The root is hidden at once with no fade, and the pending auto-hide is dropped.
        controlsRoot.visibility = View.GONE
        cancelHideControls()
    }

    /**
     * Show playback controls and channel info
     */
    internal fun showControls(focusTarget: View = btnSettings) {
        // Upgrading from info only: the root is already visible, so this path only reveals the
        // containers and skips the fade-in.
        if (infoOnlyVisible) {
            Log.d("FullscreenPlayerActivity", "Transitioning from info only to full controls")
            infoOnlyVisible = false
            controlsVisible = true
            controlsBackground?.visibility = View.VISIBLE
            playbackControlsContainer?.visibility = View.VISIBLE
            utilityButtonsContainer?.visibility = View.VISIBLE
            progressContainer?.visibility = View.VISIBLE
            tvDurationCombined.visibility = View.VISIBLE
            // Do not auto-focus controls on mobile
            if (!DeviceTypeDetector.isMobile(this)) {
                // Posting defers focus until after the visibility change is laid out; the
                // controlsVisible check skips focusing if the controls were hidden before the post
                // ran.
                focusTarget.post { if (controlsVisible) focusTarget.requestFocus() }
            }
            scheduleHideControls()
            return
        }

        // With full controls already up, this returns without restarting the auto-hide timer.
        if (controlsVisible) return

        Log.d("FullscreenPlayerActivity", "Showing controls")
        controlsVisible = true

        controlsRoot.visibility = View.VISIBLE
        controlsBackground?.visibility = View.VISIBLE
        playbackControlsContainer?.visibility = View.VISIBLE
        utilityButtonsContainer?.visibility = View.VISIBLE
        progressContainer?.visibility = View.VISIBLE
        tvDurationCombined.visibility = View.VISIBLE

        // Fade in controls
        val fadeIn = AlphaAnimation(0f, 1f)
        fadeIn.duration = 300
        controlsRoot.startAnimation(fadeIn)

        // Set focus to the target view when controls appear
        // Do not auto-focus controls on mobile
        if (!DeviceTypeDetector.isMobile(this)) {
            focusTarget.post { if (controlsVisible) focusTarget.requestFocus() }
        }

        // Start auto-hide timer
        scheduleHideControls()
    }

    /**
     * Hide playback controls and channel info
     */
    private fun hideControls(animate: Boolean = true) {
        // Nothing to hide when neither state is active.
        if (!controlsVisible && !infoOnlyVisible) return

        // While buffering, hiding is postponed by five seconds and checked again, so the overlay
        // stays until buffering ends.
        if (getActivePlayer().playbackState == Player.STATE_BUFFERING) {
            Log.d("FullscreenPlayerActivity", "Not hiding controls - player is buffering")
            scheduleHideControls()
            return
        }

        Log.d("FullscreenPlayerActivity", "Hiding controls")
        // Captured before the flags are cleared, so the reset below runs only when the full
        // controls were showing.
        val wasControlsVisible = controlsVisible
        controlsVisible = false
        infoOnlyVisible = false
        cancelHideControls()

        // Reset all control components to normal state
        if (wasControlsVisible) {
            controlsBackground?.visibility = View.VISIBLE
            playbackControlsContainer?.visibility = View.VISIBLE
            playbackControlsContainer?.alpha = 1f
            playbackControlsContainer?.translationY = 0f
            utilityButtonsContainer?.visibility = View.VISIBLE
            utilityButtonsContainer?.alpha = 1f
            utilityButtonsContainer?.translationY = 0f
            progressContainer?.visibility = View.VISIBLE
            progressContainer?.alpha = 1f
            progressContainer?.translationY = 0f
            tvDurationCombined.visibility = View.VISIBLE
            tvDurationCombined.alpha = 1f
            tvDurationCombined.translationY = 0f
        }

        channelListDialog?.let { dialog ->
            if (dialog.isShowing) {
                Log.d("FullscreenPlayerActivity", "Dismissing channel list dialog with controls")
                dialog.dismiss()
            }
        }

        if (channelInfoOverlay.visibility == View.VISIBLE) {
            hideChannelInfo()
        }

        // With animation, the root becomes GONE only when the 300 ms fade ends; without it, the
        // root is hidden immediately.
        if (animate) {
            // Fade out controls
            val fadeOut = AlphaAnimation(1f, 0f)
            fadeOut.duration = 300
            fadeOut.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    controlsRoot.visibility = View.GONE
                }
                override fun onAnimationRepeat(animation: Animation?) {}
            })
            controlsRoot.startAnimation(fadeOut)
        } else {
            controlsRoot.visibility = View.GONE
        }
    }

    /**
     * Schedule auto-hide of controls after 5 seconds
     */
    private fun scheduleHideControls() {
        // Cancelling first keeps a single pending task, so each call restarts the window: calls at
        // 0 s and 3 s hide the overlay at 8 s.
        cancelHideControls()
        hideControlsRunnable = Runnable {
            hideControls()
        }
        hideControlsHandler.postDelayed(hideControlsRunnable!!, CONTROLS_TIMEOUT)
    }

    /**
     * Cancel scheduled hide controls
     */
    private fun cancelHideControls() {
        hideControlsRunnable?.let {
            hideControlsHandler.removeCallbacks(it)
            hideControlsRunnable = null
        }
    }

    /**
     * Toggle play/pause
     */
    private fun togglePlayPause() {
        // ExoPlayer reports isPlaying as false while paused or not ready, so both of those cases
        // call play().
        val activePlayer = getActivePlayer()
        if (activePlayer.isPlaying) {
            activePlayer.pause()
        } else {
            activePlayer.play()
            startProgressUpdates()
        }
        // Any playback toggle keeps the controls up for another five seconds.
        scheduleHideControls()
    }

    /**
     * Toggle favorite status
     */
    private fun toggleFavorite() {
        // Without a current channel this logs and returns without touching the timer.
        val channel = currentChannel ?: run {
            Log.w("FullscreenPlayerActivity", "No current channel to toggle favorite")
            return
        }

        // The coroutine is tied to the activity's lifecycle, so the database work is cancelled if
        // the activity is destroyed.
        lifecycleScope.launch {
            try {
                val db = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                val dao = db.channelDao()
                val activeProvider = CustomProviderManager.getActiveProvider()
                
                // Get the channel from the database by providerId and channelId
                val providerId = activeProvider?.id ?: return@launch
                val dbChannel = dao.getByProviderAndChannelId(providerId, channel.id)

                if (dbChannel != null) {
                    // The new value is derived from the stored row, not from isFavorite. For
                    // example, a stored false writes true, sets isFavorite to true, shows the
                    // enabled icon and shows "Added to favorites".
                    val newFavoriteStatus = !dbChannel.isFavorite
                    Log.d("FullscreenPlayerActivity", "Updating channel favorite: ${dbChannel.id}, isFavorite=${newFavoriteStatus}, providerId=${dbChannel.providerId}")
                    dao.updateFavorite(dbChannel.id, newFavoriteStatus)

                    // UI updates are made on the main dispatcher.
                    withContext(Dispatchers.Main) {
                        isFavorite = newFavoriteStatus
                        updateFavoriteButton()
                        showToast(if (newFavoriteStatus) "Added to favorites" else "Removed from favorites")
                    }
                } else {
                    Log.d("FullscreenPlayerActivity", "Channel not found in database: ${channel.id}")
                    withContext(Dispatchers.Main) {
                        showToast("Channel not found")
                    }
                }
            } catch (e: Exception) {
                Log.e("FullscreenPlayerActivity", "Error toggling favorite: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    showToast("Error updating favorite")
                }
            }
        }

        // This runs right after the coroutine is launched, before the database work finishes.
        scheduleHideControls()
    }

    fun updateFavoriteButton() {
        btnFavorite.setImageResource(
            if (isFavorite) R.drawable.ic_favorite_enable
            else R.drawable.ic_favorite_disable
        )
    }

    fun showToast(message: String) {
        // Cancelling the previous toast makes rapid messages replace one another instead of
        // queuing.
        currentToast?.cancel()
        currentToast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        currentToast?.show()
    }

    /*
     * Handles seeking and favorite lookup for a fullscreen player that plays live, on-demand and
     * catchup content. Every seek handler follows the same path. It reads the active player, works out
     * a target in milliseconds and clamps it to the display duration. It then either hands off to
     * returnToLive or seeks the player. In catchup it also stores the target in
     * catchupDisplayPositionOverrideMs, refreshes the catchup progress and finally reschedules the
     * control auto-hide. The catchup fields are shared state: the program list with its index, the
     * pending-seek pair, the live reference snapshot and the override sentinel.
     */

    /**
     * Mode flags isLiveContent and isStandaloneCatchup gate what the seek handlers may do.
     * isLiveContent blocks all three plain seek methods outright.
     */

    /**
     * Looks up the channel by the active provider id and the channel id, then hands the row to
     * LoadFavoriteStatusUpdate. It does nothing when currentChannel is null. It skips the update when
     * no provider is active, and only logs if the lookup throws.
     */
    private fun loadFavoriteStatus() {
        currentChannel?.let { channel ->
            lifecycleScope.launch {
                try {
                    val database = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                    val channelDao = database.channelDao()
                    val providerId = CustomProviderManager.getActiveProvider()?.id ?: return@launch
                    val favoriteChannel = channelDao.getByProviderAndChannelId(providerId, channel.id)
                    // Switches to the main dispatcher so LoadFavoriteStatusUpdate runs on the main
                    // thread after the DAO call.
                    withContext(Dispatchers.Main) {
                        LoadFavoriteStatusUpdate(this@FullscreenPlayerActivity, favoriteChannel)()
                    }
                } catch (e: Exception) {
                    Log.e("FullscreenPlayerActivity", "Error loading favorite status: ${e.message}", e)
                }
            }
        }
    }

    /**
     * Moves back 30 seconds, never below 0. For example, 20000 ms becomes 0 and 95000 ms becomes
     * 65000. Live content returns before the hide timer is rescheduled.
     */
    private fun seekBackward() {
        if (isLiveContent) return // No seeking for live streams
        
        val player = getActivePlayer()
        val currentPosition = player.currentPosition
        val newPosition = max(0L, currentPosition - SEEK_INCREMENT) // 30 seconds backward
        Log.d("FullscreenPlayerActivity", "Seeking backward to: ${formatTime(newPosition)}")
        player.seekTo(newPosition)
        // Catchup records the target as the display override and refreshes progress, so the UI
        // reflects the seek before the player reports the new position.
        if (isCatchupPlayback()) {
            catchupDisplayPositionOverrideMs = newPosition
            logCatchupTimeshiftSeek(newPosition, "seekBackward")
            updateCatchupProgress()
        }
        scheduleHideControls()
    }

    /**
     * Moves forward 30 seconds, capped at the duration. With a 3600000 ms duration, 3590000
     * becomes 3600000. It does not seek when the duration is 0 or less, but it still reschedules
     * hiding.
     */
    private fun seekForward() {
        if (isLiveContent) return // No seeking for live streams
        
        val player = getActivePlayer()
        val duration = if (isCatchupPlayback()) getCatchupDisplayDuration(player.duration) else player.duration
        if (duration > 0) {
            // In catchup the reference is clamped into the display window first, so a player
            // position past the display duration can't produce a target beyond it.
            val currentReference = if (isCatchupPlayback()) {
                player.currentPosition.coerceIn(0L, duration)
            } else {
                player.currentPosition
            }
            val newPosition = min(duration, currentReference + SEEK_INCREMENT) // 30 seconds forward
            Log.d("FullscreenPlayerActivity", "Seeking forward to: ${formatTime(newPosition)}")
            // The live-edge check comes before seekTo. If it passes, returnToLive replaces the
            // seek and the method returns early, after scheduling the hide itself.
            if (shouldReturnToLiveForCatchupSeek(newPosition)) {
                Log.d("FullscreenPlayerActivity", "[CATCHUP-DEBUG] seekForward: target reached live edge, returning to live: target=${newPosition}ms")
                returnToLive()
                scheduleHideControls()
                return
            }
            player.seekTo(newPosition)
            if (isCatchupPlayback()) {
                catchupDisplayPositionOverrideMs = newPosition
                logCatchupTimeshiftSeek(newPosition, "seekForward")
                updateCatchupProgress()
            }
        }
        scheduleHideControls()
    }

    /**
     * amountMs may be negative, and the target is clamped on both sides. For example, -10000 from
     * 5000 gives 0, and +30000 from 3590000 with a 3600000 duration gives 3600000.
     */
    private fun seekByAmount(amountMs: Long) {
        if (isLiveContent) return // No seeking for live streams

        val player = getActivePlayer()
        val duration = if (isCatchupPlayback()) getCatchupDisplayDuration(player.duration) else player.duration
        // The reference is clamped only when a positive duration exists, because coerceIn with a 0
        // or negative upper bound would be an invalid range here.
        val currentReference = if (isCatchupPlayback() && duration > 0) {
            player.currentPosition.coerceIn(0L, duration)
        } else {
            player.currentPosition
        }
        if (duration > 0) {
            val newPosition = (currentReference + amountMs).coerceIn(0L, duration)
            Log.d("FullscreenPlayerActivity", "Seeking by ${amountMs/1000}s to: ${formatTime(newPosition)}")
            if (shouldReturnToLiveForCatchupSeek(newPosition)) {
                Log.d("FullscreenPlayerActivity", "[CATCHUP-DEBUG] seekByAmount: target reached live edge, returning to live: target=${newPosition}ms")
                returnToLive()
            } else {
                player.seekTo(newPosition)
                if (isCatchupPlayback()) {
                    catchupDisplayPositionOverrideMs = newPosition
                    logCatchupTimeshiftSeek(newPosition, "seekByAmount")
                    updateCatchupProgress()
                } else {
                    // The seek bar runs on a 0–1000 scale. Position 900000 of 3600000 gives (0.25
                    // × 1000) = 250.
                    seekBar.progress = ((newPosition.toFloat() / duration) * 1000).toInt()
                    tvCurrentTime?.text = formatTime(newPosition)
                    tvDurationCombined.text = "${formatTime(newPosition)} / ${formatTime(duration)}"
                }
            }
        }
        scheduleHideControls()
    }

    /**
     * A negative target is stored as 0. It is also copied into the display override, so the UI
     * shows the target while the player is still preparing.
     */
    private fun setPendingCatchupSeek(positionMs: Long) {
        val clampedTarget = positionMs.coerceAtLeast(0L)
        pendingCatchupSeekPositionMs = clampedTarget
        hasPendingCatchupSeek = true
        catchupDisplayPositionOverrideMs = clampedTarget
    }

    /**
     * Restores the unset state, including the Long.MIN_VALUE sentinel, so later seeks fall back to
     * player.currentPosition.
     */
    private fun clearPendingCatchupSeek() {
        pendingCatchupSeekPositionMs = 0L
        hasPendingCatchupSeek = false
        catchupDisplayPositionOverrideMs = Long.MIN_VALUE
    }

    private fun startOrKeepCatchupLiveReference(reason: String) {
        if (catchupLiveReferenceTimeMs <= 0L) {
            catchupLiveReferenceTimeMs = System.currentTimeMillis()
        }
    }

    /**
     * Unlike startOrKeepCatchupLiveReference, this always overwrites the existing snapshot.
     */
    private fun resetCatchupLiveReferenceToNow(reason: String) {
        catchupLiveReferenceTimeMs = System.currentTimeMillis()
    }

    /**
     * Zero marks the reference unset, so the next timeshift seek takes a fresh snapshot.
     */
    private fun clearCatchupLiveReference(reason: String) {
        catchupLiveReferenceTimeMs = 0L
    }

    /**
     * Outside catchup it does nothing. Inside catchup it makes sure a live reference exists once
     * any timeshift seek has happened.
     */
    private fun logCatchupTimeshiftSeek(positionMs: Long, reason: String) {
        if (!isCatchupPlayback()) return
        startOrKeepCatchupLiveReference(reason)
    }

    /**
     * LEFT button = seek backward 1 minute, or go to an older catchup program
     * when already at the start of the current one.
     */
    private fun seekCatchupBack() {
        val channel = currentChannel ?: run {
            Log.d("FullscreenPlayerActivity", "[CATCHUP-DEBUG] seekCatchupBack: ABORTED - currentChannel is null")
            return
        }
        if (!channel.hasCatchup) {
            Log.d("FullscreenPlayerActivity", "[CATCHUP-DEBUG] seekCatchupBack: ABORTED - hasCatchup=false")
            return
        }
        // Ignores LEFT while a program load is in flight, so presses can't stack loads or move the
        // index twice.
        if (isLoadingCatchupProgram) {
            Log.d("FullscreenPlayerActivity", "[CATCHUP-DEBUG] seekCatchupBack: ABORTED - already loading")
            return
        }

        val player = getActivePlayer()
        val duration = getCatchupDisplayDuration(player.duration)
        // The reference is taken in this order: the override clamped to the window, else the
        // player position clamped, else the raw position when the duration is unknown.
        val rawReference = if (catchupDisplayPositionOverrideMs != Long.MIN_VALUE) {
            if (duration > 0) catchupDisplayPositionOverrideMs.coerceIn(0L, duration) else catchupDisplayPositionOverrideMs.coerceAtLeast(0L)
        } else if (duration > 0) {
            player.currentPosition.coerceIn(0L, duration)
        } else {
            player.currentPosition
        }

        Log.d("FullscreenPlayerActivity", "[CATCHUP-DEBUG] seekCatchupBack: position=${rawReference}ms, duration=${duration}ms, programIndex=$currentCatchupProgramIndex, isCatchupFromLive=$isCatchupFromLive")

        // If catchup wasn't started from live TV,
        // LEFT should load current catchup program instead of seeking back within it
        if (!isCatchupFromLive) {
            // Returns without scheduleHideControls, unlike the other paths.
            loadCurrentProgramCatchup(channel)
            return
        }

        // Try seeking back 1 minute (60 seconds)
        val seekAmount = 60 * 1000L // 1 minute in ms
        // From 45000 ms the target is -15000. That is below 0 and the reference is above 1000, so
        // it falls to the final clamp-to-0 branch. From 800 ms, outside standalone catchup, it
        // navigates to an older program instead.
        val targetPos = rawReference - seekAmount

        // A target of exactly 0 is taken here as an in-program seek, not a move to the previous
        // program.
        if (targetPos >= 0) {
            // Can still seek back within current program
            catchupDisplayPositionOverrideMs = targetPos
            player.seekTo(targetPos)
            logCatchupTimeshiftSeek(targetPos, "seekCatchupBack")
            Log.d("FullscreenPlayerActivity", "Player seek back to ${targetPos}ms")
            updateCatchupProgress()
        } else if (!isStandaloneCatchup && rawReference <= 1000L) {
            // At the start of the program - navigate to older catchup program

            if (currentCatchupProgramIndex == -1) {
                // Catchup list has not been loaded yet
                loadPastProgramsAndNavigate(channel)
            } else if (catchupPrograms.isEmpty() && currentCatchupProgramIndex >= 0) {
                // After a state restore the list can be empty while the index is still set;
                // re-fetch the list before navigating.
                Log.d("FullscreenPlayerActivity", "Catchup programs list empty after state restore (index=$currentCatchupProgramIndex), reloading...")
                // This branch must come before the plain empty-list branch; otherwise the restored
                // index would be lost by loading from the beginning.
                reloadCatchupProgramsAndContinue(channel)
            } else if (catchupPrograms.isEmpty()) {
                // List is empty - load from the beginning
                Log.d("FullscreenPlayerActivity", "Catchup programs list empty, loading from beginning...")
                loadPastProgramsAndNavigate(channel)
            } else if (currentCatchupProgramIndex < catchupPrograms.size - 1) {
                // Navigate to older program (index + 1 because list is newest→oldest)
                currentCatchupProgramIndex++
                val olderProgram = catchupPrograms[currentCatchupProgramIndex]
                // The guard on size - 1 ensures the incremented index is still valid before it is
                // read.
                Log.d("FullscreenPlayerActivity", "Loading older program at index $currentCatchupProgramIndex: ${olderProgram.title}")

                // Start the older program with a 60s offset
                catchupOffsetSeconds = 60
                // The offset is set before loadCatchupProgramDirectly is called, so it is already
                // in place when that call starts.
                loadCatchupProgramDirectly(olderProgram)
            } else {
                // Already at oldest program - clamp to start
                catchupDisplayPositionOverrideMs = 0L
                player.seekTo(0)
                logCatchupTimeshiftSeek(0L, "seekCatchupBack-oldest-start")
                Log.d("FullscreenPlayerActivity", "At oldest program, seeking to start")
            }
        } else {
            // Clamp to start of program
            catchupDisplayPositionOverrideMs = 0L
            // This branch covers standalone catchup and references between 1000 and 59999 ms. Both
            // jump straight to the program start.
            player.seekTo(0)
            logCatchupTimeshiftSeek(0L, "seekCatchupBack-clamp-start")
            Log.d("FullscreenPlayerActivity", "[CATCHUP-DEBUG] seekCatchupBack: clamped to start")
            updateCatchupProgress()
        }

        // This also runs after a program load has started, so the controls still auto-hide while
        // loading.
        scheduleHideControls()
    }

    /*
     * Switches the fullscreen player from a live channel to archive (catchup) playback, and builds the
     * list of earlier programs the viewer can step through. loadCurrentProgramCatchup saves the live
     * program's title and times, builds an archive URL for the program now airing, and asks for a seek
     * one minute behind live before starting playback. A nested coroutine then fills catchupPrograms
     * from the offline EPG. loadPastProgramsAndNavigate fills the same list and plays its first entry
     * directly. Both loaders keep only catchup-enabled programs that ended no later than the live
     * start, sorted newest first, and clear isLoadingCatchupProgram on every early exit or caught
     * failure.
     */

    /**
     * Saves the live state, then plays the current program from its archive start with a pending
     * seek near the live edge.
     */
    private fun loadCurrentProgramCatchup(channel: Channel) {
        isLoadingCatchupProgram = true
        originalLiveProgram = currentProgram
        originalProgramStartTime = programStartTime
        originalProgramEndTime = programEndTime
        originalProgramTitle = tvTitle.text?.toString() ?: currentProgram?.title ?: ""

        Log.d(
            "FullscreenPlayerActivity",
            "Saved original live program: title=$originalProgramTitle, start=$originalProgramStartTime, end=$originalProgramEndTime"
        )

        lifecycleScope.launch {
            try {
                val provider = CustomProviderManager.getActiveProvider()
                if (provider == null) {
                    isLoadingCatchupProgram = false
                    return@launch
                }
                
                val currentTime = System.currentTimeMillis()
                
                // Example: a start of 10:00 and an end of 11:00 give 3,600,000 ms; missing or
                // inverted times fall back to one hour.
                val fullProgramDuration = if (programStartTime > 0 && programEndTime > programStartTime) {
                    programEndTime - programStartTime
                } else {
                    60 * 60 * 1000L
                }
                
                // If the start is unknown or in the future, elapsed becomes the whole duration, so
                // the seek lands one minute before the end.
                val elapsedSinceStart = if (programStartTime > 0 && programStartTime < currentTime) {
                    currentTime - programStartTime
                } else {
                    fullProgramDuration
                }
                
                // Integer division floors, so a 90-second program gives 1; coerceAtLeast keeps a
                // 20-second program from producing duration_0.
                val durationMinutes = (fullProgramDuration / (60 * 1000)).toInt().coerceAtLeast(1)
                catchupDurationMinutes = durationMinutes
                // Uses the channel id when the channel has no separate archive id.
                val archiveId = channel.tvArchiveId ?: channel.id
                val authToken = provider.authToken
                if (authToken == null) {
                    isLoadingCatchupProgram = false
                    return@launch
                }

                val baseUrl = if (provider.baseUrl.endsWith("/")) provider.baseUrl else "${provider.baseUrl}/"
                // Minute precision in UTC: a start at 10:00:45 UTC renders with hour and minute
                // 10-00, and the seconds are dropped.
                val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm").withLocale(Locale.US)
                // When programStartTime is 0, elapsedSinceStart equals the one-hour fallback, so
                // the start becomes one hour before now.
                val startTime = if (programStartTime > 0) programStartTime else currentTime - elapsedSinceStart
                val zonedStart = ZonedDateTime.ofInstant(Instant.ofEpochMilli(startTime), ZoneOffset.UTC)
                val formattedStart = zonedStart.format(formatter)

                val catchupUrl = "${baseUrl}play/link_archive/$archiveId/$authToken/$formattedStart/duration_${durationMinutes}.m3u8"

                // The archive starts at the program start; seek to one minute behind the live position.
                val startPositionMs = (elapsedSinceStart - 60_000L).coerceAtLeast(0L)

                Log.d("FullscreenPlayerActivity", "=== LOADING CURRENT PROGRAM CATCHUP ===")
                Log.d("FullscreenPlayerActivity", "Program start: $formattedStart")
                Log.d("FullscreenPlayerActivity", "Full program duration: ${durationMinutes}m")
                Log.d("FullscreenPlayerActivity", "Elapsed: ${elapsedSinceStart / 60000}m")
                Log.d("FullscreenPlayerActivity", "Seek to: ${startPositionMs}ms (${startPositionMs / 1000 / 60}m from start)")
                // The token is masked so it never appears in the log.
                Log.d("FullscreenPlayerActivity", "URL: ${catchupUrl.replace(authToken, "***")}")

                // Stays -1 until the nested list load below finds earlier programs.
                currentCatchupProgramIndex = -1
                // Example: 25 minutes elapsed gives a seek of 1,440,000 ms (24 min); under one
                // minute elapsed gives 0.
                setPendingCatchupSeek(startPositionMs)
                startOrKeepCatchupLiveReference("loadCurrentProgramCatchup")
                isCurrentLiveProgramCatchup = true
                isCatchupFromLive = true
                
                // These flags are set before updateCatchupProgress and playCatchupUrl run.
                isLiveContent = false
                contentType = CATCHUP_CONTENT_TYPE
                updateCatchupProgress()
                playCatchupUrl(catchupUrl)
                
                withContext(Dispatchers.Main) {
                    // Stops if this activity has been replaced, destroyed or is finishing.
                    if (activityRef.get() != this@FullscreenPlayerActivity || isDestroyed || isFinishing) return@withContext
                    // Reads currentChannel rather than the channel argument; if it is null, the
                    // list is not loaded.
                    val ch = currentChannel ?: run {
                        isLoadingCatchupProgram = false
                        return@withContext
                    }

                    launch {
                        try {
                            val provider = CustomProviderManager.getActiveProvider()
                            // Activity state is checked again because getActiveProvider suspends.
                            if (provider != null && activityRef.get() == this@FullscreenPlayerActivity && !isDestroyed && !isFinishing) {
                                val db = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                                val epgRepository = EpgRepository.offline(db)
                                val channelPrograms = epgRepository.getPastProgramsForCatchup(provider.id, ch.id)
                                val allProgramsWithCatchup =
                                    channelPrograms.filter { p -> p.hasCatchup }
                                val originalStart = originalProgramStartTime
                                
                                // Keeps programs that ended at or before the saved live start. A
                                // program ending exactly at that start is included, and a start of
                                // 0 or less keeps every catchup program.
                                catchupPrograms = allProgramsWithCatchup
                                    .filter { p ->
                                        if (originalStart <= 0) true
                                        else p.endTime.time <= originalStart
                                    }
                                    .sortedByDescending { it.endTime.time }
                                
                                if (catchupPrograms.isNotEmpty()) {
                                    val firstProgram = catchupPrograms[0]
                                    // Example: a first program that ended 30 minutes ago gives
                                    // 1800; anything older than a day is capped at 86400.
                                    val offsetSeconds = ((System.currentTimeMillis() - firstProgram.endTime.time) / 1000).coerceAtMost(86400)
                                    catchupOffsetSeconds = offsetSeconds
                                    currentCatchupProgramIndex = 0
                                } else {
                                    currentCatchupProgramIndex = -1
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("FullscreenPlayerActivity", "Error loading past programs for current program catchup", e)
                        }
                    }
                }

                showToast("-1m from live")
            } catch (e: Exception) {
                Log.e("FullscreenPlayerActivity", "Error loading current program catchup", e)
                isLoadingCatchupProgram = false
            }
        }
    }

    /**
     * Loads earlier catchup programs for the given channel and immediately plays the newest one,
     * or shows a toast when there are none.
     */
    private fun loadPastProgramsAndNavigate(channel: Channel) {
        isLoadingCatchupProgram = true
        lifecycleScope.launch {
            try {
                val provider = CustomProviderManager.getActiveProvider()
                if (provider == null) {
                    isLoadingCatchupProgram = false
                    return@launch
                }
                val database = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                val epgRepository = EpgRepository.offline(database)
                // Prefers the saved live start, then the current program start; 0 turns off the
                // end-time filter.
                val originalStart = if (originalProgramStartTime > 0) originalProgramStartTime else if (programStartTime > 0) programStartTime else 0L
                catchupPrograms = epgRepository.getPastProgramsForCatchup(provider.id, channel.id)
                    .filter { it.hasCatchup }
                    .filter { originalStart <= 0 || it.endTime.time <= originalStart }
                    .sortedByDescending { it.endTime.time }
                Log.d("FullscreenPlayerActivity", "Loaded ${catchupPrograms.size} past catchup programs before current live start=$originalStart")
                if (catchupPrograms.isNotEmpty()) {
                    currentCatchupProgramIndex = 0
                    val firstProgram = catchupPrograms[0]
                    // A fixed 60 seconds here, unlike the live path, which measures the gap from
                    // now.
                    catchupOffsetSeconds = 60
                    // Plays index 0, the program with the latest end time before the cutoff.
                    loadCatchupProgramDirectly(firstProgram)
                } else {
                    // The loading flag is cleared here because nothing will be played.
                    showToast("No earlier programs available")
                    isLoadingCatchupProgram = false
                }
            } catch (e: Exception) {
                Log.e("FullscreenPlayerActivity", "Error loading past programs", e)
                isLoadingCatchupProgram = false
            }
        }
    }

    /*
     * Handles catchup navigation in the fullscreen player: it seeks one minute forward within a
     * catchup stream and steps between past programs of the current channel. Past programs with
     * catchup come from the offline EPG repository for the active provider and are kept newest first.
     * As a result, currentCatchupProgramIndex grows toward older programs and shrinks toward newer
     * ones. isLoadingCatchupProgram is set before each asynchronous load and blocks seeks and
     * previous-program requests until it is cleared. A forward seek past the end of the effective
     * duration falls through to loading a newer program, auto-advancing, or returning to live.
     */

    /**
     * Rebuilds the list and moves one program older, reusing the existing index against the fresh
     * list. Example: with five programs, index 3 becomes 4 and that program loads; at index 4 a
     * toast is shown instead.
     */
    private fun reloadCatchupProgramsAndContinue(channel: Channel) {
        isLoadingCatchupProgram = true

        lifecycleScope.launch {
            try {
                val provider = CustomProviderManager.getActiveProvider()
                if (provider == null) {
                    // Every early exit clears the flag so that later requests are not blocked.
                    isLoadingCatchupProgram = false
                    return@launch
                }

                val db = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                val offlineRepo = EpgRepository.offline(db)
                val programs = offlineRepo.getPastProgramsForCatchup(provider.id, channel.id)
                catchupPrograms = programs.filter { it.hasCatchup }.sortedByDescending { it.startTime }

                Log.d(TAG, "Reloaded ${catchupPrograms.size} past catchup programs, current index=$currentCatchupProgramIndex")

                if (catchupPrograms.isNotEmpty()) {
                    if (currentCatchupProgramIndex + 1 < catchupPrograms.size) {
                        currentCatchupProgramIndex++
                        val program = catchupPrograms[currentCatchupProgramIndex]
                        Log.d(TAG, "Continuing to older program at index $currentCatchupProgramIndex: ${program.title}")
                        catchupOffsetSeconds = 60
                        // The loading flag stays set on this path; only the dead-end and failure
                        // branches in this method clear it.
                        loadCatchupProgramDirectly(program)
                    } else {
                        Log.d(TAG, "Already at oldest program after reload")
                        showToast("No earlier programs available")
                        isLoadingCatchupProgram = false
                    }
                } else {
                    showToast("No earlier programs available")
                    isLoadingCatchupProgram = false
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error reloading catchup programs", e)
                isLoadingCatchupProgram = false
            }
        }
    }

    private fun seekCatchupForward() {
        val channel = currentChannel
        if (channel == null) {
            Log.d(TAG, "[CATCHUP-DEBUG] seekCatchupForward: ABORTED - currentChannel is null")
            return
        }

        if (!channel.hasCatchup) {
            Log.d(TAG, "[CATCHUP-DEBUG] seekCatchupForward: ABORTED - hasCatchup=false")
            return
        }

        if (isLoadingCatchupProgram) {
            Log.d(TAG, "[CATCHUP-DEBUG] seekCatchupForward: ABORTED - already loading")
            return
        }

        val player = getActivePlayer()
        val playerDuration = player.duration
        val fullProgramDurationMs = getCatchupFullProgramDuration()
        val effectiveDurationMs = getCatchupDisplayDuration(playerDuration)
        val displayOverrideMs = catchupDisplayPositionOverrideMs
        // Example: an override of 90 000 ms with an effective duration of 60 000 ms yields 60 000.
        // Without an override, the player position is clamped the same way. With no known
        // duration, the value is used as is, and a negative override becomes 0.
        val position = when {
            displayOverrideMs != Long.MIN_VALUE && effectiveDurationMs > 0 -> {
                displayOverrideMs.coerceIn(0, effectiveDurationMs)
            }
            displayOverrideMs != Long.MIN_VALUE -> displayOverrideMs.coerceAtLeast(0)
            effectiveDurationMs > 0 -> player.currentPosition.coerceIn(0, effectiveDurationMs)
            else -> player.currentPosition
        }

        Log.d(
            TAG,
            "[CATCHUP-DEBUG] seekCatchupForward: " +
                "position=${position}ms, playerDuration=${playerDuration}ms, " +
                "fullDuration=${fullProgramDurationMs}ms, effectiveDuration=${effectiveDurationMs}ms, " +
                "programIndex=$currentCatchupProgramIndex, isCurrentLiveProgramCatchup=$isCurrentLiveProgramCatchup"
        )

        // Only catchup started from live goes on to seek; every other mode stops here after
        // logging.
        if (!isCatchupFromLive) return

        // Each forward step is one minute past the position chosen above.
        val targetPositionMs = position + 60_000L
        if (shouldReturnToLiveForCatchupSeek(targetPositionMs)) {
            Log.d(
                TAG,
                "[CATCHUP-DEBUG] seekCatchupForward: target reached live edge, returning to live: target=${targetPositionMs}ms"
            )
            returnToLive()
            scheduleHideControls()
            return
        }

        // Leaves a one-second margin before the end. Example: an effective duration of 3 600 000
        // ms and a position of 3 500 000 give a target of 3 560 000, which is below 3 599 000, so
        // it seeks. From 3 550 000, the target 3 610 000 falls through to the boundary handling.
        val canSeekWithinEffectiveDuration = effectiveDurationMs > 0 && targetPositionMs < (effectiveDurationMs - 1_000)

        if (canSeekWithinEffectiveDuration) {
            // Writing the override before seeking means the next forward seek starts from this
            // target rather than from player.currentPosition.
            catchupDisplayPositionOverrideMs = targetPositionMs
            player.seekTo(targetPositionMs)
            logCatchupTimeshiftSeek(targetPositionMs, "seekCatchupForward")
            Log.d(TAG, "[CATCHUP-DEBUG] seekCatchupForward: SEEKED to ${targetPositionMs}ms")
            updateCatchupProgress()
            scheduleHideControls()
            return
        }

        // A standalone catchup never leaves its own stream: it parks one second before the end, or
        // stays where it is when the duration is 1 000 ms or less.
        if (isStandaloneCatchup) {
            Log.d(TAG, "[CATCHUP-DEBUG] seekCatchupForward: standalone catchup clamped to end")
            if (effectiveDurationMs > 1_000) {
                val targetClamped = effectiveDurationMs - 1_000
                catchupDisplayPositionOverrideMs = targetClamped
                player.seekTo(targetClamped)
                logCatchupTimeshiftSeek(targetClamped, "seekCatchupForward-clamp-end")
                updateCatchupProgress()
            }
            scheduleHideControls()
            return
        }

        Log.d(
            TAG,
            "[CATCHUP-DEBUG] seekCatchupForward: at boundary - effectiveDuration=$effectiveDurationMs, " +
                "newPosition=$targetPositionMs, programIndex=$currentCatchupProgramIndex"
        )

        // Past the end of the current program, index -1 and index 0 either auto-advance while
        // still in archive playback or return to live, and a higher index steps to the next newer
        // program. Any index below -1 also takes the last branch.
        when {
            currentCatchupProgramIndex == -1 -> {
                if (isPastArchivePlayback(System.currentTimeMillis())) {
                    Log.d(TAG, "[CATCHUP-DEBUG] seekCatchupForward: archive boundary reached, auto-advancing instead of returning live")
                    autoAdvanceCatchupAfterEnd()
                } else {
                    returnToLive()
                }
            }
            currentCatchupProgramIndex > 0 && currentCatchupProgramIndex <= catchupPrograms.size -> {
                currentCatchupProgramIndex--
                val program = catchupPrograms[currentCatchupProgramIndex]

                Log.d(TAG, "Loading more recent program at index $currentCatchupProgramIndex: ${program.title}")

                // Full program length in seconds; for example, a 30-minute program gives 1 800.
                catchupOffsetSeconds = (program.endTime.time - program.startTime.time) / 1000
                loadCatchupProgramDirectly(program)
            }
            else -> {
                if (isPastArchivePlayback()) {
                    Log.d(TAG, "At most recent indexed archive, auto-advancing instead of returning live")
                    autoAdvanceCatchupAfterEnd()
                } else {
                    Log.d(TAG, "At most recent past program, returning to live")
                    returnToLive()
                }
            }
        }
        scheduleHideControls()
    }

    /**
     * Moves one program older. Unlike the loaders, it does not set isLoadingCatchupProgram itself.
     * From index -1 it goes to 0, the most recent past program.
     */
    private fun navigateToPreviousCatchupProgram() {
        if (isLoadingCatchupProgram) {
            Log.d(TAG, "Already loading catchup program, ignoring previous request")
            return
        }

        val channel = currentChannel ?: return

        Log.d(TAG, "Navigate to previous catchup program: currentIndex=$currentCatchupProgramIndex, programsCount=${catchupPrograms.size}")

        // With no list in memory, the programs are fetched and the playing program is located
        // before stepping back.
        if (catchupPrograms.isEmpty()) {
            Log.d(TAG, "Catchup programs list empty, loading and navigating to previous...")
            loadProgramsAndNavigateToPrevious(channel)
            return
        }

        if (currentCatchupProgramIndex < catchupPrograms.size - 1) {
            currentCatchupProgramIndex++
            val program = catchupPrograms[currentCatchupProgramIndex]

            Log.d(TAG, "Loading previous (older) program at index $currentCatchupProgramIndex: ${program.title}")

            catchupOffsetSeconds = (program.endTime.time - program.startTime.time) / 1000
            loadCatchupProgramDirectly(program)
        } else {
            showToast("No earlier programs available")
            Log.d(TAG, "At oldest catchup program, no earlier programs available")
        }
    }

    /**
     * Loads the list, finds the playing program by its start time, then steps one program older;
     * if the playing program is not found, the most recent past program is played instead.
     */
    private fun loadProgramsAndNavigateToPrevious(channel: Channel) {
        isLoadingCatchupProgram = true

        lifecycleScope.launch {
            try {
                val provider = CustomProviderManager.getActiveProvider()
                if (provider == null) {
                    isLoadingCatchupProgram = false
                    return@launch
                }

                val db = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                val offlineRepo = EpgRepository.offline(db)
                val programs = offlineRepo.getPastProgramsForCatchup(provider.id, channel.id)
                catchupPrograms = programs.filter { it.hasCatchup }.sortedByDescending { it.startTime }

                Log.d(TAG, "Loaded ${catchupPrograms.size} past catchup programs for navigation")

                if (catchupPrograms.isEmpty()) {
                    showToast("No earlier programs available")
                    isLoadingCatchupProgram = false
                    return@launch
                }

                // Locate the currently playing program by its start time (within one minute)
                var foundIndex = -1
                // The first match in newest-first order wins. Example: a programStartTime of
                // 10:00:30 matches a program starting at 10:00, a 30 000 ms difference.
                if (programStartTime > 0) {
                    for (i in catchupPrograms.indices) {
                        val prog = catchupPrograms[i]
                        val timeDiff = Math.abs(prog.startTime.time - programStartTime)
                        if (timeDiff < 60_000) {
                            foundIndex = i
                            break
                        }
                    }
                    Log.d(TAG, "Found current program at index $foundIndex (startTime=$programStartTime)")
                }

                if (foundIndex >= 0) {
                    currentCatchupProgramIndex = foundIndex
                    // At the oldest entry there is nothing earlier, so the flag is cleared and a
                    // toast is shown.
                    if (currentCatchupProgramIndex < catchupPrograms.size - 1) {
                        currentCatchupProgramIndex++
                        val program = catchupPrograms[currentCatchupProgramIndex]

                        Log.d(TAG, "Loading previous (older) program at index $currentCatchupProgramIndex: ${program.title}")

                        catchupOffsetSeconds = (program.endTime.time - program.startTime.time) / 1000
                        loadCatchupProgramDirectly(program)
                    } else {
                        showToast("No earlier programs available")
                        isLoadingCatchupProgram = false
                    }
                } else {
                    Log.d(TAG, "Couldn't find current program, going to most recent past program")
                    currentCatchupProgramIndex = 0
                    val program = catchupPrograms[currentCatchupProgramIndex]
                    catchupOffsetSeconds = (program.endTime.time - program.startTime.time) / 1000
                    loadCatchupProgramDirectly(program)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error loading programs for navigation", e)
                isLoadingCatchupProgram = false
            }
        }
    }

    /*
     * Decides where catchup (archive) playback goes next in the fullscreen player: to a newer archived
     * programme, back to live, or nowhere, and converts programme times into durations and live-edge
     * positions for display and seeking. Manual navigation walks catchupPrograms, which is kept
     * newest-first, by lowering currentCatchupProgramIndex. When an archive ends,
     * autoAdvanceCatchupAfterEnd queries the offline EPG database for the channel, rebuilds that list
     * and picks the next programme. Both paths set catchupOffsetSeconds to the target programme's
     * length in seconds before calling loadCatchupProgramDirectly. isLoadingCatchupProgram is set
     * before the asynchronous lookup and checked at both entry points, so overlapping requests are
     * dropped.
     */

    /**
     * Steps one programme newer. With the index at 2, it becomes 1 and that programme loads; at 0
     * it either returns to live, auto-advances or shows a toast.
     */
    private fun navigateToNextCatchupProgram() {
        // Prevent spam-clicking: if already loading, ignore this request
        if (isLoadingCatchupProgram) {
            Log.d(TAG, "Already loading catchup program, ignoring next request")
            return
        }

        // Without a channel nothing can be loaded, so the request is dropped silently.
        val channel = currentChannel ?: return

        Log.d(
            TAG,
            "Navigate to next catchup program: currentIndex=$currentCatchupProgramIndex, programsCount=${catchupPrograms.size}, isCatchupFromLive=$isCatchupFromLive"
        )

        // If we don't have catchup programs loaded, try to load them
        if (catchupPrograms.isEmpty()) {
            Log.d(TAG, "Catchup programs list empty, loading and navigating to next...")
            loadProgramsAndNavigateToNext(channel)
            return
        }

        // List is sorted by startTime DESC (newest first), so "NEWER" = lower index in the list
        if (currentCatchupProgramIndex > 0) {
            // Decrement before reading, so the last reachable entry is index 0; the index never
            // goes below 0 on this path.
            currentCatchupProgramIndex--
            val nextProgram = catchupPrograms[currentCatchupProgramIndex]
            Log.d(TAG, "Loading next (newer) program at index $currentCatchupProgramIndex: ${nextProgram.title}")

            // Catchup offset covers the whole program duration
            catchupOffsetSeconds = (nextProgram.endTime.time - nextProgram.startTime.time) / 1000

            loadCatchupProgramDirectly(nextProgram)
        } else if (isCatchupFromLive) {
            // A finished archive at index 0 is handed to auto-advance, which searches the EPG for
            // any later programme that has started, instead of jumping straight to live.
            if (isPastArchivePlayback()) {
                Log.d(TAG, "At most recent archive, auto-advancing instead of returning live")
                autoAdvanceCatchupAfterEnd()
                return
            }
            Log.d(TAG, "At most recent program, returning to live")
            returnToLive()
        } else {
            // At the most recent catchup program - already at newest
            showToast("No newer programs available")
            Log.d(TAG, "At most recent catchup program, no newer programs available")
        }
    }

    /**
     * Uses the same condition as isCatchupPlayback but always answers false during recording
     * playback, so an ended recording never chains into archives.
     */
    internal fun shouldAutoAdvanceCatchupOnEnded(): Boolean {
        if (isRecordingPlayback) {
            return false
        }
        return contentType == "catchup" || isCatchupFromLive
    }

    private fun isCatchupPlayback(): Boolean {
        return contentType == "catchup" || isCatchupFromLive
    }

    private fun updateCatchupTimeshiftIndicator() {
        if (!::ivCatchupTimeshiftClock.isInitialized) {
            return
        }
        // Shown only for catchup that is neither live nor a recording; every other state hides it
        // with GONE, which frees its layout space.
        ivCatchupTimeshiftClock.visibility =
            if (isCatchupPlayback() && !isLiveContent && !isRecordingPlayback) View.VISIBLE else View.GONE
    }

    private fun getCatchupFullProgramDuration(): Long {
        // For example, 120 minutes gives 7,200,000 ms.
        return catchupDurationMinutes * 60 * 1000L
    }

    // EPG program length in milliseconds, or 0 when the program times are unknown
    private fun getCatchupEpgProgramDuration(): Long {
        // takeIf yields null when the start is unknown or the span is not positive, and the elvis
        // turns that into 0; 10:00–10:30 gives 1,800,000.
        return (programEndTime - programStartTime).takeIf { programStartTime > 0L && it > 0L } ?: 0L
    }

    /**
     * Non-recordings, and recordings without a known player length, prefer the EPG length, then
     * the full catchup duration. If both are 0, a catchup of the current live programme still
     * returns 0, and anything else falls back to the player's duration. The default argument reads
     * the active player on each call.
     */
    private fun getCatchupDisplayDuration(playerDuration: Long = getActivePlayer().duration): Long {
        if (!isRecordingPlayback || playerDuration <= 0L) {
            var epgDuration = getCatchupEpgProgramDuration()
            if (epgDuration <= 0L) {
                epgDuration = getCatchupFullProgramDuration()
            }
            if (isCurrentLiveProgramCatchup || epgDuration > 0L) {
                return epgDuration
            }
        }
        return playerDuration
    }

    // Position of the live edge within the current live program, or 0 when not applicable
    private fun getCurrentLiveProgramEdgePosition(now: Long = System.currentTimeMillis()): Long {
        if (isCurrentLiveProgramCatchup && programStartTime > 0L) {
            // Clamped to the programme span: with a start at 10:00, a time of 10:20 and a
            // 60-minute duration it gives 1,200,000; before the start it gives 0, and past the end
            // it gives the full duration.
            return (now - programStartTime).coerceIn(0L, getCatchupFullProgramDuration())
        }
        return 0L
    }

    // Seeking to within a second of the live edge of the current live program returns to live
    private fun shouldReturnToLiveForCatchupSeek(targetPositionMs: Long): Boolean {
        if (isRecordingPlayback) {
            return false
        }
        if (isCurrentLiveProgramCatchup && !isStandaloneCatchup) {
            val liveEdge = getCurrentLiveProgramEdgePosition()
            if (liveEdge <= 0L) {
                return false
            }
            // One second of slack: with a live edge of 1,200,000, any target from 1,199,000 upward
            // returns to live.
            if (targetPositionMs >= liveEdge - 1000L) {
                return true
            }
        }
        return false
    }

    private fun isPastArchivePlayback(now: Long = System.currentTimeMillis()): Boolean {
        // An unknown end time (0) never counts as past, so such programmes are not treated as
        // finished archives.
        return contentType == "catchup" && programEndTime > 0L && programEndTime <= now
    }

    internal fun autoAdvanceCatchupAfterEnd() {
        // Shares the loading flag with manual navigation, so an end event during a manual load is
        // ignored.
        if (isLoadingCatchupProgram) {
            Log.d(TAG, "Catchup ended while another catchup program is loading; ignoring auto-advance")
            return
        }

        val channel = currentChannel
        if (channel == null) {
            Log.d(TAG, "Cannot auto-advance catchup: currentChannel is null")
            showControls()
            return
        }

        // Prefers the activity's own timestamps and falls back to currentProgram's; both are
        // needed to place the ended programme on the timeline.
        val endedStart = if (programStartTime > 0L) programStartTime else currentProgram?.startTime?.time ?: 0L
        val endedEnd = if (programEndTime > 0L) programEndTime else currentProgram?.endTime?.time ?: 0L

        if (endedStart <= 0L) {
            Log.d(TAG, "Cannot auto-advance catchup: no current program start time")
            showControls()
            return
        }

        // Set before the coroutine starts so a second end event during the database lookup hits
        // the guard above.
        isLoadingCatchupProgram = true

        lifecycleScope.launch {
            try {
                val provider = CustomProviderManager.getActiveProvider()
                if (provider == null) {
                    Log.d(TAG, "Cannot auto-advance catchup: no active provider")
                    showControls()
                    isLoadingCatchupProgram = false
                    return@launch
                }

                val db = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                val repository = EpgRepository.offline(db)
                val metadataChannelId = channel.id
                val now = System.currentTimeMillis()

                // The window runs from one hour before the ended programme's start (never below 0)
                // to 12 hours after now.
                val timelineWindowStart = (endedStart - java.util.concurrent.TimeUnit.HOURS.toMillis(1)).coerceAtLeast(0L)
                val timelineWindowEnd = now + java.util.concurrent.TimeUnit.HOURS.toMillis(12)

                val programs = repository.getProgramsForChannelFromDatabase(
                    provider.id,
                    metadataChannelId,
                    timelineWindowStart,
                    timelineWindowEnd
                )

                // Only EPG entries with catchup that have already ended count as archives.
                catchupPrograms = programs
                    .filter { it.hasCatchup }
                    .filter { it.endTime.time < now }
                    .sortedByDescending { it.startTime.time }

                // Earliest real programme that starts after the ended one, has already begun, and
                // starts no more than a minute before the ended end. For an archive from 10:00 to
                // 10:30, a programme starting at 10:29:30 qualifies and one starting at 10:15 does
                // not.
                val nextProgram = programs
                    .filter { it.title != "No Information" }
                    .filter { it.startTime.time > endedStart }
                    .filter { it.startTime.time <= now }
                    .filter { endedEnd <= 0L || it.startTime.time >= endedEnd - 60_000L }
                    .minByOrNull { it.startTime.time }

                // EPG programme covering the point where the ended archive stopped; used when no newer
                // archive is found.
                val coveringProgram = programs
                    .filter { it.title != "No Information" }
                    .filter {
                        // Uses the end time when it is known, otherwise the start; the programme
                        // must contain that instant, with its start included and its end excluded.
                        val compareAt = maxOf(endedEnd, endedStart)
                        it.startTime.time <= compareAt && it.endTime.time > compareAt
                    }
                    .minByOrNull { it.startTime.time }

                Log.d(
                    TAG,
                    "Catchup auto-advance candidates=${programs.size}, endedStart=$endedStart, endedEnd=$endedEnd, now=$now, next=${nextProgram?.title}, covering=${coveringProgram?.title}"
                )

                if (nextProgram != null) {
                    // A programme still airing cannot be in catchupPrograms, which holds only
                    // ended entries, so it gets -1. Otherwise the match allows up to 60 s of drift
                    // in the start time, and indexOfFirst also yields -1 when nothing matches.
                    val isCurrent = nextProgram.startTime.time <= now && nextProgram.endTime.time > now
                    currentCatchupProgramIndex = if (!isCurrent) {
                        catchupPrograms.indexOfFirst {
                            kotlin.math.abs(it.startTime.time - nextProgram.startTime.time) < 60_000L
                        }
                    } else {
                        -1
                    }
                    // Clamped so that EPG rows with reversed times give an offset of 0 rather than
                    // a negative one.
                    val archiveDuration = ((nextProgram.endTime.time - nextProgram.startTime.time) / 1000).coerceAtLeast(0L)
                    catchupOffsetSeconds = archiveDuration

                    Log.d(
                        TAG,
                        "Auto-advancing catchup to next archive: ${nextProgram.title}, index=$currentCatchupProgramIndex, isCurrent=$isCurrent, archiveDuration=${archiveDuration}s, offset=${catchupOffsetSeconds}s"
                    )
                    loadCatchupProgramDirectly(nextProgram)
                } else {
                    Log.d(TAG, "No next archive found after ended program; standalone=$isStandaloneCatchup")
                    // Standalone playback has no live context to fall back on, so it stops here
                    // and clears the flag. Otherwise the computed segment after the ended
                    // programme is played, with the covering programme if one was found.
                    if (isStandaloneCatchup) {
                        isLoadingCatchupProgram = false
                        showControls()
                    } else {
                        playCalculatedCatchupSegmentAfterEnd(channel, endedStart, endedEnd, now, coveringProgram)
                    }
                }
            } catch (e: Exception) {
                // Any failure in the lookup clears the flag so later requests are not blocked, and
                // shows the controls.
                Log.e(TAG, "Error auto-advancing catchup after program end", e)
                isLoadingCatchupProgram = false
                showControls()
            }
        }
    }

    /*
     * Turns an ended live broadcast into a playable archive segment, and steps through a channel's
     * past catch-up programs in the fullscreen player. Both loaders read past programs for the active
     * provider from the offline EPG repository. They keep only programs with catch-up, sort them
     * newest first into catchupPrograms, and pass the chosen program to loadCatchupProgramDirectly.
     * The state they share is catchupPrograms, currentCatchupProgramIndex and catchupOffsetSeconds.
     * isLoadingCatchupProgram is raised before each async load and lowered on every exit that does not
     * hand off a program.
     */

    // Loads catch-up programs for a channel, navigates between them, and builds a calculated
    // archive segment when live playback has ended.

    /**
     * Builds a synthetic Program running from the end of the ended program up to now, rounded up
     * to whole minutes, so it can be played as catch-up instead of live.
     */
    private fun playCalculatedCatchupSegmentAfterEnd(
        channel: Channel,
        endedProgramStart: Long,
        endedProgramEnd: Long,
        now: Long,
        coveringProgram: Program?,
    ) {
        // The start is the ended program's end if its range is valid, otherwise its start,
        // otherwise one minute ago. It is capped at one second before now so the duration is never
        // zero or negative.
        val segmentStart = when {
            endedProgramEnd > endedProgramStart -> endedProgramEnd
            endedProgramStart > 0L -> endedProgramStart
            else -> now - TimeUnit.MINUTES.toMillis(1)
        }.coerceAtMost(now - 1000L)

        // Rounds up to whole minutes, with at least one. For example, now - segmentStart = 90_000
        // ms gives (90_000 + 59_999) / 60_000 = 2 minutes, so segmentEnd lies 120 s after
        // segmentStart.
        val durationMinutes = ((now - segmentStart + 59_999L) / 60_000L)
            .toInt()
            .coerceAtLeast(1)
        val segmentEnd = segmentStart + TimeUnit.MINUTES.toMillis(durationMinutes.toLong())
        val segment = Program(
            id = "${channel.id}_${segmentStart}_calculated_archive",
            channelId = channel.id,
            title = coveringProgram?.title
                ?: currentProgram?.title?.takeIf { it != "No Information" }
                ?: channel.name
                ?: "Archive",
            description = coveringProgram?.description ?: currentProgram?.description,
            startTime = Date(segmentStart),
            endTime = Date(segmentEnd),
            hasCatchup = true,
        )

        Log.d(
            TAG,
            "Playing calculated catchup segment instead of live: start=$segmentStart, duration=${durationMinutes}m, channel=${channel.name}, title=${segment.title}"
        )
        // Index -1 marks that this segment does not come from catchupPrograms. The offset is the
        // full segment length, e.g. 2 minutes gives 120 s.
        currentCatchupProgramIndex = -1
        catchupOffsetSeconds = TimeUnit.MINUTES.toSeconds(durationMinutes.toLong())
        loadCatchupProgramDirectly(segment)
    }

    /**
     * The list is sorted newest first, so the next newer program sits at the index just before the
     * current one.
     */
    private fun loadProgramsAndNavigateToNext(channel: Channel) {
        isLoadingCatchupProgram = true
        
        lifecycleScope.launch {
            try {
                val activeProvider = CustomProviderManager.getActiveProvider()
                if (activeProvider == null) {
                    isLoadingCatchupProgram = false
                    return@launch
                }
                
                val database = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                val epgRepository = EpgRepository.offline(database)
                val allPrograms = epgRepository.getPastProgramsForCatchup(activeProvider.id, channel.id)
                
                catchupPrograms = allPrograms.filter { it.hasCatchup }.sortedByDescending { it.startTime }
                
                Log.d(TAG, "Loaded ${catchupPrograms.size} past catchup programs for next navigation")
                
                if (catchupPrograms.isNotEmpty()) {
                    val currentStartTime = programStartTime
                    var currentIndex: Int = -1
                    
                    if (currentStartTime > 0) {
                        // A program counts as the current one when its start is within one minute
                        // of programStartTime. If programStartTime is 0 or less, the index stays
                        // -1.
                        currentIndex = catchupPrograms.indexOfFirst { 
                            kotlin.math.abs(it.startTime.time - currentStartTime) < 60000L 
                        }
                        Log.d(TAG, "Found current program at index $currentIndex (startTime=$currentStartTime)")
                    }
                    
                    // Index 0 (already the newest) and -1 (not found) both end in the toast. Only
                    // a positive index has a newer neighbour.
                    if (currentIndex > 0) {
                        currentCatchupProgramIndex = currentIndex - 1
                        val nextProgram = catchupPrograms[currentCatchupProgramIndex]
                        Log.d(TAG, "Loading next (newer) program at index $currentCatchupProgramIndex: ${nextProgram.title}")
                        // Set catchupOffsetSeconds to program length
                        val programLengthSeconds = (nextProgram.endTime.time - nextProgram.startTime.time) / 1000
                        catchupOffsetSeconds = programLengthSeconds
                        loadCatchupProgramDirectly(nextProgram)
                    } else {
                        showToast("No newer programs available")
                        isLoadingCatchupProgram = false
                    }
                } else {
                    showToast("No newer programs available")
                    isLoadingCatchupProgram = false
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error loading programs for next navigation", e)
                isLoadingCatchupProgram = false
            }
        }
    }

    /**
     * With navigateBack and a non-empty list, this opens the newest past program at index 0 with a
     * 60-second offset. Otherwise it falls back to loadCatchupStream.
     */
    private fun loadCatchupProgramsAndNavigate(channel: Channel, navigateBack: Boolean) {
        isLoadingCatchupProgram = true
        
        lifecycleScope.launch {
            try {
                val activeProvider = CustomProviderManager.getActiveProvider()
                if (activeProvider == null) {
                    isLoadingCatchupProgram = false
                    return@launch
                }
                
                val database = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                val epgRepository = EpgRepository.offline(database)
                val allPrograms = epgRepository.getPastProgramsForCatchup(activeProvider.id, channel.id)
                
                catchupPrograms = allPrograms.filter { it.hasCatchup }.sortedByDescending { it.startTime }
                
                Log.d(TAG, "Loaded ${catchupPrograms.size} catchup programs")
                
                if (catchupPrograms.isNotEmpty() && navigateBack) {
                    currentCatchupProgramIndex = 0
                    val firstProgram = catchupPrograms[0]
                    catchupOffsetSeconds = 60L
                    loadCatchupProgramDirectly(firstProgram)
                } else {
                    loadCatchupStream()
                    isLoadingCatchupProgram = false
                }
                
            } catch (e: Exception) {
                // A failed load also falls back to loadCatchupStream, so the player still gets a
                // stream.
                Log.e(TAG, "Error loading catchup programs", e)
                loadCatchupStream()
                isLoadingCatchupProgram = false
            }
        }
    }

    /*
     * Switches a fullscreen player between live playback and catchup playback of an archived program
     * on the current channel. Starting catchup builds an archive playlist URL from the active
     * provider's base URL, auth token and the program's UTC start and length. It also records the
     * program times and a seek point, and flips the content flags to catchup. Returning to live resets
     * those flags and restores the live program saved earlier; without one it uses the channel's own
     * current program or queries the offline EPG. A coroutine then checks the saved live program
     * against the EPG and updates the title if they differ.
     */

    /**
     * All state lives in plain fields changed from lifecycleScope coroutines. Those run on and resume
     * on the main thread by default, so the fields and tvTitle are only touched from that thread, and
     * the coroutines are cancelled when the activity is destroyed.
     */

    /**
     * Apply a just-fetched EPG program to the title label.
     */
    private fun applyFetchedProgram(program: Program) {
        // The fetch that calls this may finish after the activity began closing, so the label is
        // left alone in that case.
        if (isFinishing || isDestroyed) return
        tvTitle.text = program.title
    }

    /**
     * Load catchup playback for the given program.
     */
    private fun loadCatchupProgramDirectly(
        program: Program
    ) {
        // The flag is cleared on each early exit and in the catch block below.
        isLoadingCatchupProgram = true

        lifecycleScope.launch {
            try {
                val activeProvider = CustomProviderManager.getActiveProvider()
                if (activeProvider == null) {
                    Log.e(TAG, "No active provider for catchup")
                    isLoadingCatchupProgram = false
                    return@launch
                }

                // Use tvArchiveId if available, fallback to channel id
                val channel = currentChannel ?: run {
                    isLoadingCatchupProgram = false
                    return@launch
                }
                // Prefers the archive id when the channel has one, otherwise the plain channel id
                // goes into the URL path.
                val streamIdToUse = channel.tvArchiveId ?: channel.id
                val token = activeProvider.authToken ?: run {
                    isLoadingCatchupProgram = false
                    return@launch
                }
                // Ensures exactly one slash before "play/", whether or not the provider's base URL
                // already ends with one.
                val baseUrl = if (activeProvider.baseUrl.endsWith("/")) {
                    activeProvider.baseUrl
                } else {
                    activeProvider.baseUrl + "/"
                }

                // Calculate duration in minutes (API uses minutes)
                val durationMs = program.endTime.time - program.startTime.time
                // Integer division truncates, so 89.5 minutes becomes 89; a span under one minute,
                // or an end before the start, gives 0 or less and is raised to 1.
                val durationMinutes = (durationMs / 60000).toInt().coerceAtLeast(1)
                // For a 19:00–20:30 program this is 90 × 60 × 1000 = 5,400,000 ms, the same length
                // the URL asks for.
                val durationMsNormalized = durationMinutes * 60 * 1000L // Normalize to minute boundary
                catchupDurationMinutes = durationMinutes

                // Format start time for the catchup URL: /play/link_archive/{streamId}/{token}/{start}/duration_{min}.m3u8
                val startTimeStr = ZonedDateTime.ofInstant(
                    Instant.ofEpochMilli(program.startTime.time),
                    ZoneOffset.UTC
                ).format(
                    DateTimeFormatter
                        .ofPattern("yyyy-MM-dd:HH-mm")
                        .withLocale(Locale.US)
                )

                // The start is formatted in UTC with a US locale, so a 19:05 UTC start appears as
                // "19-05" in the time part no matter the device zone or language.
                val catchupUrl = "${baseUrl}play/link_archive/$streamIdToUse/$token/" +
                    "$startTimeStr/duration_$durationMinutes.m3u8"
                // Same URL with the auth token masked, for logging
                val loggedUrl = "${baseUrl}play/link_archive/$streamIdToUse/***/" +
                    "$startTimeStr/duration_$durationMinutes.m3u8"

                // Seek position: catchupOffsetSeconds before the end of the program, clamped to the program
                val seekPositionMs = (durationMsNormalized - catchupOffsetSeconds * 1000L)
                    .coerceIn(0L, durationMsNormalized)
                // Example: a 90-minute program with a 600 s offset gives 5,400,000 − 600,000 =
                // 4,800,000 ms, which is 80 minutes. An offset longer than the program clamps to
                // 0, and a negative one clamps to the full length.
                val seekPositionMin = seekPositionMs / 1000 / 60

                Log.d(TAG, "=== LOADING CATCHUP PROGRAM ===")
                Log.d(TAG, "Program: ${program.title}")
                Log.d(TAG, "Start: $startTimeStr, Duration: ${durationMinutes}m")
                Log.d(TAG, "Offset: ${catchupOffsetSeconds}s, SeekPosition: ${seekPositionMs}ms (${seekPositionMin}m)")
                Log.d(TAG, "Index: $currentCatchupProgramIndex")
                Log.d(TAG, "URL: $loggedUrl")

                // Update current time tracking to program times
                programStartTime = program.startTime.time
                // These fields now describe the catchup program, which is why returnToLive relies
                // on the separately saved original times.
                programEndTime = program.endTime.time

                // Update currentProgram
                currentProgram = program

                // Preserve current live program if not already saved (for return to live)
                startOrKeepCatchupLiveReference("loadCatchupProgramDirectly")

                // Check if this program is currently airing
                val now = System.currentTimeMillis()
                // The start is inclusive and the end exclusive, so a program ending exactly now
                // counts as finished.
                val isCurrentlyAiring = programStartTime <= now && programEndTime > now
                isCurrentLiveProgramCatchup = isCurrentlyAiring

                // Update player with catchup URL
                isCatchupFromLive = true
                isLiveContent = false
                contentType = "catchup"

                // Remember the seek position for this program
                setPendingCatchupSeek(seekPositionMs)

                // Play the catchup URL
                playCatchupUrl(catchupUrl)

                // lifecycleScope already runs on the main thread, so this only makes the thread
                // for the view write explicit.
                withContext(Dispatchers.Main) {
                    tvTitle.text = program.title
                }

                // Show toast notification with program info
                showToast(program.title ?: "Catchup")
            } catch (e: Exception) {
                Log.e(TAG, "Error loading catchup program", e)
                isLoadingCatchupProgram = false
            }
        }
    }

    /**
     * Helper: Sync the stored live program with EPG data on return to live
     * Called asynchronously - updates the stored live program info if it changed
     */
    private suspend fun syncLiveReturn(
        currentChannel: Channel
    ) {
        try {
            // With no active provider the check is skipped and the stored live program stays as it
            // is.
            val activeProvider = CustomProviderManager.getActiveProvider() ?: return
            val db = AppDatabase.getInstance(this@FullscreenPlayerActivity)
            val epgRepo = EpgRepository.offline(db)

            val now = System.currentTimeMillis()

            // Fetch program data for the channel
            val programs = epgRepo.getProgramsForChannel(currentChannel.id, activeProvider)
            // Takes the first entry in list order whose interval contains now; if entries overlap,
            // the earlier one in the list wins.
            val freshProgram = programs.firstOrNull { program ->
                program.startTime.time <= now && program.endTime.time > now
            }

            if (freshProgram != null) {
                // Check if live program data differs from stored data
                val currentStoredProgram = originalLiveProgram
                // A missing stored program always counts as a change, so the first sync fills it.
                // Times are compared as epoch milliseconds rather than as Date objects.
                val hasChanges = currentStoredProgram == null ||
                    currentStoredProgram.id != freshProgram.id ||
                    currentStoredProgram.title != freshProgram.title ||
                    currentStoredProgram.startTime.time != freshProgram.startTime.time ||
                    currentStoredProgram.endTime.time != freshProgram.endTime.time

                if (hasChanges) {
                    // Program info changed - update stored values
                    originalLiveProgram = freshProgram
                    originalProgramStartTime = freshProgram.startTime.time
                    originalProgramEndTime = freshProgram.endTime.time
                    // A null EPG title is stored as an empty string, which returnToLive treats as
                    // "no title to restore".
                    originalProgramTitle = freshProgram.title ?: ""

                    // Update UI if the activity is still alive
                    withContext(Dispatchers.Main) {
                        if (!isFinishing && !isDestroyed) {
                            val programTitle = freshProgram.title ?: ""
                            tvTitle.text = programTitle

                            Log.d(TAG, "LIVE return sync: Updated program info - '${freshProgram.title}'")
                        }
                    }

                    Log.d(TAG, "=== LIVE RETURN SYNC COMPLETE ===")
                } else {
                    Log.d(TAG, "LIVE return validation: Program '${freshProgram.title}' (ID: ${freshProgram.id}) matches stored data")
                }
            } else {
                Log.d(TAG, "LIVE return validation: No current program at $now")
            }
        } catch (e: Exception) {
            // Failures are only logged at debug level, so a failed sync leaves the saved program
            // and the label unchanged.
            Log.d(TAG, "LIVE return validation failed", e)
        }
    }

    /**
     * Fetch current program from EPG when it's null
     *
     * Called from returnToLive when no original program was saved and the channel has no current program
     */
    private fun fetchCurrentProgramFromEpg(channel: Channel) {
        lifecycleScope.launch {
            try {
                val provider = CustomProviderManager.getActiveProvider() ?: return@launch
                val db = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                val epgRepo = EpgRepository.offline(db)
                val now = System.currentTimeMillis()

                // Query EPG for the program airing now
                val programs = epgRepo.getProgramsForChannel(channel.id, provider)
                val currentProgram = programs.firstOrNull {
                    it.startTime.time <= now && it.endTime.time > now
                }

                if (currentProgram != null) {
                    // Qualified because the local val of the same name shadows the field.
                    this@FullscreenPlayerActivity.currentProgram = currentProgram
                    programStartTime = currentProgram.startTime.time
                    programEndTime = currentProgram.endTime.time

                    // Calculate duration
                    val durationMs = programEndTime - programStartTime
                    // Same minute rounding as catchup: 59,999 ms or less becomes 1 minute.
                    catchupDurationMinutes = (durationMs / 60000).toInt().coerceAtLeast(1)

                    withContext(Dispatchers.Main) {
                        applyFetchedProgram(currentProgram)
                    }

                    Log.d(TAG, "Fetched current program from EPG: ${currentProgram.title}, duration=${catchupDurationMinutes}m")
                } else {
                    Log.d(TAG, "No current program found in EPG for channel ${channel.id}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error fetching current program from EPG", e)
            }
        }
    }

    /**
     * Switch back to live mode and clear all catchup state
     */
    private fun returnToLive() {
        // Without a channel nothing is reset, so the player keeps its catchup state.
        val currentChannel = this.currentChannel ?: return

        Log.d(TAG, "=== RETURN TO LIVE ===")
        Log.d(TAG, "Channel: ${currentChannel.name}, streamUrl: ${currentChannel.streamUrl}")
        Log.d(TAG, "originalProgramStartTime=$originalProgramStartTime, originalProgramEndTime=$originalProgramEndTime")

        isCatchupFromLive = false
        catchupOffsetSeconds = 0L
        // Catchup leftovers are cleared before the live program is chosen, so a pending seek or
        // index cannot carry into live playback.
        clearPendingCatchupSeek()
        clearCatchupLiveReference("returnToLive")
        isCurrentLiveProgramCatchup = false
        currentCatchupProgramIndex = -1
        isLiveContent = true
        contentType = "live"
        updateCatchupTimeshiftIndicator()

        val savedStartTime = originalProgramStartTime
        val savedEndTime = originalProgramEndTime
        // Example: a saved 20:00–21:00 program passes this check and gives a 60-minute duration; a
        // start of 0 falls through to the channel's program.
        if (savedStartTime > 0L && savedEndTime > savedStartTime) {
            // Restore the live program saved when catchup started
            programStartTime = savedStartTime
            programEndTime = savedEndTime
            catchupDurationMinutes = ((savedEndTime - savedStartTime) / 60000).toInt().coerceAtLeast(1)
            // currentProgram is only replaced when a live program object was saved; otherwise it
            // keeps the last catchup program while the times are restored.
            originalLiveProgram?.let { currentProgram = it }
            // An empty saved title leaves the label showing its previous text.
            if (originalProgramTitle.isNotEmpty()) {
                tvTitle.text = originalProgramTitle
            }
            Log.d(TAG, "Restored original live program: title=$originalProgramTitle, duration=${catchupDurationMinutes}m")
        } else {
            Log.d(TAG, "No original program saved - will fetch current program")
            val channelProgram = currentChannel.currentProgram
            if (channelProgram != null) {
                currentProgram = channelProgram
                programStartTime = channelProgram.startTime.time
                programEndTime = channelProgram.endTime.time
                catchupDurationMinutes = ((programEndTime - programStartTime) / 60000).toInt().coerceAtLeast(1)
                tvTitle.text = channelProgram.title
                Log.d(TAG, "Using channel.currentProgram: ${channelProgram.title}, start=${channelProgram.startTime}, end=${channelProgram.endTime}")
            } else {
                Log.d(TAG, "channel.currentProgram is null, fetching from EPG...")
                // This fetch is asynchronous, so the fields and title update later, after the
                // toast below.
                fetchCurrentProgramFromEpg(currentChannel)
            }
        }

        // The sync starts after the immediate restore, so the UI first shows saved data. The sync
        // then corrects it if the EPG now reports a different current program.
        lifecycleScope.launch {
            syncLiveReturn(currentChannel)
        }
        showToast("Live")
    }

    /*
     * Drives the fullscreen player's seek bar, time label and a few control actions for live,
     * catch-up, recording and on-demand playback. A self-reposting 500 ms task on the main-thread
     * handler calls updateProgress, which sends catch-up playback to updateCatchupProgress, live
     * streams to an EPG-based display, and everything else to the player's own position and duration.
     * loadCatchupStream builds an archive URL from the active provider, switches the catch-up flags on
     * and records the intended start position before starting the player, so the label shows that
     * position until the player reports a real one. The seek bar always uses a 0–1000 scale.
     */

    /**
     * Runs on lifecycleScope, so the work stops with the activity; a missing provider, a null URL
     * or any exception ends it with a log entry and a toast, leaving the current playback state
     * untouched.
     */
    private fun loadCatchupStream() {
        val channel = currentChannel ?: return

        lifecycleScope.launch {
            try {
                // Get provider credentials
                val provider = CustomProviderManager.getActiveProvider()
                if (provider == null) {
                    Log.e(TAG, "No active provider for catchup")
                    showToast("Cannot load catchup - no provider")
                    return@launch
                }

                // Build catchup archive URL
                // Format: {baseUrl}play/link_archive/{stream_id}/{token}/{start}/duration_{minutes}.m3u8
                val archiveUrl = buildCatchupArchiveUrl(
                    channel, provider,
                    catchupOffsetSeconds,
                    catchupDurationMinutes
                )

                if (archiveUrl == null) {
                    Log.e(TAG, "Failed to build archive URL")
                    showToast("Catchup not available")
                    return@launch
                }

                // Initial seek position: requested duration minus the catchup offset
                val requestedDurationMs = catchupDurationMinutes * 60 * 1000L
                // Example: a 120-minute window with a 1800 s offset gives 7,200,000 − 1,800,000 =
                // 5,400,000 ms, i.e. 30 minutes before the end of the archive.
                val initialSeekMs = requestedDurationMs - catchupOffsetSeconds * 1000L

                Log.d(
                    TAG, "Loading catchup stream: $archiveUrl, seekPosition=${initialSeekMs}ms (${initialSeekMs/1000}s)"
                )

                // Mark as catch-up from live
                isCatchupFromLive = true
                // The flags change before the pending seek and the progress calls below, so
                // updateProgress and updateLiveProgress route this stream to the catch-up display
                // rather than the live EPG path.
                isLiveContent = false  // Not live - it's catchup
                contentType = "catchup"

                // Store the seek position to be applied once player is ready
                setPendingCatchupSeek(initialSeekMs)
                startOrKeepCatchupLiveReference("loadCatchupStream")
                // The progress is refreshed before and after the URL is handed to the player, so
                // the label shows the pending seek position at once and again once playback setup
                // has begun.
                updateCatchupProgress()

                // Play the catch-up stream
                playCatchupUrl(archiveUrl)
                updateCatchupProgress()

                // Integer division truncates: 1800 s shows "-30m", 90 s shows "-1m".
                showToast("-${catchupOffsetSeconds / 60}m from live")

            } catch (e: Exception) {
                Log.e(TAG, "Error loading catchup stream", e)
                showToast("Error loading catchup")
            }
        }
    }

    /**
     * Returns null only when the provider has no auth token; the stream ID prefers tvArchiveId and
     * otherwise falls back to the channel ID.
     */
    private fun buildCatchupArchiveUrl(
        channel: Channel,
        provider: CustomProvider,
        offsetSeconds: Long,
        durationMinutes: Int
    ): String? {
        // Get stream ID for archive (use tvArchiveId if available, otherwise use regular stream ID)
        val streamId = channel.tvArchiveId ?: channel.id

        // Get auth token
        val token = provider.authToken
        if (token == null) {
            return null
        }

        // Get base URL - ensure it ends with /
        val baseUrl = provider.baseUrl
        // Normalising the trailing slash keeps exactly one separator before "play/".
        val normalizedBase = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"

        // Calculate the start time for the archive URL:
        // the programme start time if known, otherwise now minus the duration.
        // Formatted in UTC as yyyy-MM-dd:HH-mm
        val startTimeMs = if (programStartTime > 0L) {
            // A known programme start wins; otherwise the window ends now, e.g. 60 minutes gives
            // now − 3,600,000 ms.
            programStartTime
        } else {
            System.currentTimeMillis() - (durationMinutes * 60 * 1000L)
        }

        // Formatted in UTC with Locale.US so the digits stay ASCII; epoch 0 would give
        // "1970-01-01:00-00".
        val startStr = ZonedDateTime.ofInstant(
            Instant.ofEpochMilli(startTimeMs), ZoneOffset.UTC
        )
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm").withLocale(Locale.US))

        Log.d(
            TAG, "Building catchup URL: archiveId=$streamId, startStr=$startStr, duration=${durationMinutes}m, programStartTime=$programStartTime"
        )

        // Archive URL format:
        // {baseUrl}play/link_archive/{stream_id}/{token}/{start}/duration_{minutes}.m3u8
        return "${normalizedBase}play/link_archive/$streamId/$token/$startStr/duration_${durationMinutes}.m3u8"
    }

    /**
     * Update the seekbar and time display for catchup playback
     */
    fun updateCatchupProgress() {
        // Does nothing unless catch-up playback is active; otherwise it is called from the 500 ms
        // loop, after seeks and during loading.
        if (!isCatchupPlayback()) return

        val player = getActivePlayer()
        val playerPosition = player.currentPosition
        val duration = getCatchupDisplayDuration(player.duration)
        // Priority: a pending seek position first, then the display override, then the player's
        // own position.
        val currentTime = when {
            // A seek has been requested, but ExoPlayer may still report 0/stale position until STATE_READY.
            hasPendingCatchupSeek -> pendingCatchupSeekPositionMs

            // Keep showing the override position until the player position catches up with it.
            catchupDisplayPositionOverrideMs != Long.MIN_VALUE -> {
                // A 2000 ms tolerance: with an override of 60,000 and a player position of 59,000,
                // the override is cleared and the player value is used from then on.
                if (isLoadingCatchupProgram || abs(playerPosition - catchupDisplayPositionOverrideMs) > 2000) {
                    catchupDisplayPositionOverrideMs
                } else {
                    catchupDisplayPositionOverrideMs = Long.MIN_VALUE
                    playerPosition
                }
            }

            else -> playerPosition
        }
        // Clamping keeps the label and bar inside 0..duration; with an unknown duration only
        // negative values are cut off.
        val clampedCurrentTime = if (duration > 0) {
            currentTime.coerceIn(0, duration)
        } else {
            currentTime.coerceAtLeast(0L)
        }

        // Example: 45,000 of 90,000 ms gives 500 on the 0–1000 bar.
        val progress = if (duration > 0) {
            (clampedCurrentTime.toFloat() / duration * 1000).toInt().coerceIn(0, 1000)
        } else seekBar.progress

        // With no known duration the bar keeps its previous progress instead of jumping to 0.
        if (duration > 0) {
            seekBar.progress = progress
        }

        // Recordings show elapsed / total; other catchup streams also show the remaining time.
        val endTimeText = if (isRecordingPlayback) {
            "${formatTime(clampedCurrentTime)} / ${formatTime(duration)}"
        } else {
            // A programme still on air measures the gap to the live edge, a past programme with a
            // known start measures the gap to the live reference, and anything else measures the
            // gap to the end of the media.
            val remainingTime = if (isCurrentLiveProgramCatchup) {
                (getCurrentLiveProgramEdgePosition() - clampedCurrentTime).coerceAtLeast(0L)
            } else if (programStartTime > 0) {
                // Convert the visible playback position to a catch-up timeline timestamp,
                // then subtract it from the live reference.
                startOrKeepCatchupLiveReference("updateCatchupProgress")
                // Example: with a programme starting at T, a position of 10 minutes and a
                // reference of T + 40 minutes, the remaining time is 30 minutes.
                val catchupCurrentTimestamp = programStartTime + clampedCurrentTime
                (catchupLiveReferenceTimeMs - catchupCurrentTimestamp).coerceAtLeast(0L)
            } else {
                (duration - clampedCurrentTime).coerceAtLeast(0L)
            }
            val remainingTimeText = "[-${formatTime(remainingTime)}]"
            "${formatTime(clampedCurrentTime)} / ${formatTime(duration)}  $remainingTimeText"
        }
        tvDurationCombined.text = endTimeText

        // Past catch-up items auto-advance near their end if allowed; current-programme rows never do.
        if (duration > 0 && !isRecordingPlayback && !isLoadingCatchupProgram &&
            !isCurrentLiveProgramCatchup &&
            clampedCurrentTime >= duration - 500L && shouldAutoAdvanceCatchupOnEnded()
        ) {
            // Fires once the position is within the last 500 ms, never while a programme is
            // loading, for recordings, or for a programme still on air.
            autoAdvanceCatchupAfterEnd()
        }
    }

    /**
     * Seek to a percentage of the current media (catch-up/VOD)
     */
    private fun seekToPercent(percent: Int) {
        // Live streams are rejected before any player call, and the auto-hide timer is not
        // rescheduled in that case.
        if (isLiveContent) return  // Can't seek live streams

        val player = getActivePlayer()
        val duration = if (isCatchupPlayback()) getCatchupDisplayDuration(player.duration) else player.duration
        if (duration > 0) {
            // Multiplying before dividing keeps precision: 3,600,000 ms at 25% gives 900,000.
            val targetPosition = (duration * percent) / 100
            Log.d(TAG, "Seeking to $percent%: ${formatTime(targetPosition)}")
            player.seekTo(targetPosition)
            if (isCatchupPlayback()) {
                // The override keeps the label on the target while the player is still seeking, so
                // the bar does not snap back to the old position.
                catchupDisplayPositionOverrideMs = targetPosition
                logCatchupTimeshiftSeek(targetPosition, "seekToPercent")
                updateCatchupProgress()
            }
        }

        // Runs even when the duration is unknown and nothing was sought, so the controls still
        // restart their hide timer.
        scheduleHideControls()
    }

    /**
     * Update play/pause button state based on player state
     */
    fun updatePlayPauseButton() {
        // Reads the live state each time, so it must be called again whenever playback starts or
        // stops.
        val isPlaying = getActivePlayer().isPlaying
        btnPlayPause.setImageResource(
            if (isPlaying) R.drawable.exo_styled_controls_pause
            else R.drawable.exo_styled_controls_play
        )
        btnPlayPause.contentDescription = if (isPlaying) "Pause" else "Play"
    }

    /**
     * Cycle through aspect ratio modes: Fit -> Fill -> Zoom -> Fixed Width -> Fixed Height -> Fit
     */
    private fun cycleAspectRatio() {
        // Cycle to next mode (0-4 = 5 modes total)
        currentAspectRatio = (currentAspectRatio + 1) % 5
        // Persist new mode
        UserPreferences.fullscreenPlayerAspectRatioMode = currentAspectRatio
        // The mode has already advanced and been saved; after Fixed Height (4), (4 + 1) % 5 wraps
        // back to Fit (0).
        val resizeMode = getResizeModeForAspectRatio(currentAspectRatio)
        val modeLabel = getAspectRatioLabel(currentAspectRatio)
        Log.d(TAG, "Changing aspect ratio to: $modeLabel (mode: $resizeMode)")
        // The layout request and invalidate that follow make the view apply the new resize mode at
        // once.
        playerView.resizeMode = resizeMode

        // Force layout refresh
        playerView.requestLayout()
        playerView.invalidate()

        // Show toast and reset auto-hide
        showToast(getString(R.string.toast_aspect_ratio, modeLabel))
        scheduleHideControls()
    }

    /**
     * Show Audio Track selection in the audio settings panel
     */
    private fun showAudioTrackDialog() {
        // Try to find ExoPlayer for track info
        val player = getActivePlayer() as? ExoPlayer
        // Safe casts: if the player is not an ExoPlayer or has no DefaultTrackSelector, the method
        // returns without any message.
        val trackSelector = player?.trackSelector as? DefaultTrackSelector

        if (player == null || trackSelector == null) {
            return
        }

        // init fills Audio.list, which the empty check below relies on, so it must run first.
        PlayerSettingsView.Settings.Audio.init(player, trackSelector)

        if (PlayerSettingsView.Settings.Audio.list.isEmpty()) {
            // No audio tracks available - show friendly message
            showToast(getString(R.string.select_audio_track))
            return
        }

        // Open audio settings panel directly for track selection
        cancelHideControls()
        // Auto-hide was cancelled just before this so the controls stay up while the panel is
        // open.
        audioSettingsView.exoPlayer = player
        audioSettingsView.trackSelector = trackSelector
        audioSettingsView.showAudio()
    }

    /**
     * Get display label for aspect ratio mode
     */
    private fun getAspectRatioLabel(mode: Int): String {
        // Unknown values fall back to "Fit", matching mode 0.
        return when (mode) {
            0 -> "Fit"
            1 -> "Fill"
            2 -> "Zoom"
            3 -> "Fixed Width"
            4 -> "Fixed Height"
            else -> "Fit"
        }
    }

    /**
     * The runnable re-posts itself every 500 ms until stopProgressUpdates; each call replaces the
     * previous loop.
     */
    fun startProgressUpdates() {
        progressUpdateRunnable?.let { hideControlsHandler.removeCallbacks(it) }
        val updateRunnable = object : Runnable {
            override fun run() {
                updateProgress()
                hideControlsHandler.postDelayed(this, 500)
            }
        }
        progressUpdateRunnable = updateRunnable
        hideControlsHandler.post(updateRunnable)
    }

    private fun stopProgressUpdates() {
        progressUpdateRunnable?.let { hideControlsHandler.removeCallbacks(it) }
        progressUpdateRunnable = null
    }

    /**
     * The timeshift indicator and the catch-up display refresh on every tick, even while paused;
     * the other paths skip work unless playing or buffering.
     */
    private fun updateProgress() {
        val player = getActivePlayer()
        updateCatchupTimeshiftIndicator()

        // Catch-up streams always update their own elapsed/remaining label.
        if (isCatchupPlayback()) {
            updateCatchupProgress()
            return
        }

        // Don't update if not playing or not buffering (avoid unnecessary updates when paused)
        if (!player.isPlaying && player.playbackState != Player.STATE_BUFFERING) return

        // For live streams, show EPG progress
        if (isLiveContent) {
            // Live streams use EPG or clock time, not the player position.
            updateLiveProgress()
            return
        }

        // For VOD/recordings
        val currentPosition = player.currentPosition
        // The duration is negative while unknown (ExoPlayer's C.TIME_UNSET), so the bar is updated
        // only when it is positive.
        val duration = player.duration

        if (duration > 0) {
            val progress = (currentPosition.toFloat() / duration * 1000).toInt()
            seekBar.progress = progress
        }

        tvCurrentTime?.text = formatTime(currentPosition)
        tvTotalTime?.text = formatTime(duration)
        // The combined label is always written, while the separate current and total views are set
        // only if they exist.
        tvDurationCombined.text = "${formatTime(currentPosition)} / ${formatTime(duration)}"
    }

    /**
     * Update live stream progress based on EPG data
     * For live streams, show program elapsed / total duration
     * Catch-up from live is handed to updateCatchupProgress()
     */
    private fun updateLiveProgress() {
        // Handle catch-up progress separately
        if (isCatchupFromLive) {
            // Catch-up that started from live uses the catch-up display even when reached through
            // this path.
            updateCatchupProgress()
            return
        }

        // Refreshes the programme times before they are read below.
        updateProgramTimeInfo()

        val currentTime = System.currentTimeMillis()
        // Subtract total paused time, so overlay clock doesn't drift during pause
        val livePosition = currentTime - liveTotalPausedMs

        // If we have programme times and current time is within programme, calculate progress
        if (programStartTime > 0L && programEndTime > 0L &&
            livePosition >= programStartTime && livePosition < programEndTime) {

            // This branch is used only when the paused-adjusted time lies inside a known programme
            // window.
            val programDuration = programEndTime - programStartTime
            val elapsed = livePosition - programStartTime

            // Calculate progress percentage (0-1000 scale)
            if (programDuration > 0) {
                val progress = (elapsed.toFloat() / programDuration * 1000).toInt()
                seekBar.progress = progress.coerceIn(0, 1000)
            }

            // Show elapsed / total format like the channel list
            val elapsedStr = formatTime(elapsed)
            val totalStr = formatTime(programDuration)
            tvDurationCombined.text = "$elapsedStr / $totalStr"
        } else {
            // Fallback: show a generic progress based on time of day
            val calendar = Calendar.getInstance()
            // Fallback for missing EPG data: 15 min 30 s past the hour is 930,000 ms, i.e. 258 on
            // the bar against an assumed one-hour span.
            val minuteOfHour = calendar.get(Calendar.MINUTE)
            val secondOfMinute = calendar.get(Calendar.SECOND)
            val secondsSinceHourStart = (minuteOfHour * 60) + secondOfMinute
            val elapsedMs = secondsSinceHourStart * 1000L

            // Use 1 hour as a reference duration
            val assumedDuration = 60 * 60 * 1000L
            val progress = (elapsedMs.toFloat() / assumedDuration * 1000).toInt()
            seekBar.progress = progress.coerceIn(0, 1000)

            tvDurationCombined.text = "${formatTime(elapsedMs)} / ${formatTime(assumedDuration)}"
        }
    }

    /**
     * Format a timestamp in milliseconds as a clock time hh:mm:ss with AM/PM
     */
    private fun formatTimeOnly(timeMs: Long): String {
        // Uses the device locale and creates a new formatter on each call, so the result is
        // 12-hour clock time with an AM/PM marker.
        val sdf = SimpleDateFormat("hh:mm:ss a", Locale.getDefault())
        return sdf.format(Date(timeMs))
    }

    /*
     * Runs a fullscreen video screen that shows either one stream through the player attached to
     * playerView, or a grid of streams run by MultiscreenManager inside multiscreenContainer.
     * isInMultiscreenMode decides which path onResume and onPause take. In grid mode they pause and
     * resume the manager's players. Otherwise they act on the player from getActivePlayer,
     * coordinating with ActivePlayerManager's transition flag. Entering the grid stops and detaches
     * the single player before the manager is built, and both exit paths stop the manager, clear the
     * container and reattach the player before switching channel. Catch-up state feeds both the view
     * model and the channel copies given to grid cells.
     */

    /**
     * Format milliseconds to HH:mm:ss format
     */
    private fun formatTime(timeMs: Long): String {
        // Zero and negative durations both format as all zeros.
        if (timeMs <= 0) return "00:00:00"
        val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(timeMs)
        // Hours are not wrapped at 24. For example, 3,725,000 ms gives 3725 s, which is 1 h, 2 min
        // and 5 s, or "01:02:05". 90,000,000 ms gives "25:00:00".
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    /**
     * Log loading start/finish once per change and, when loading ends, show the playback buttons
     */
    internal fun showLoadingIndicator(show: Boolean) {
        if (show) {
            // Only log started event once
            if (!isLoadingIndicatorShown) {
                isLoadingIndicatorShown = true
                RemoteLogger.playerLoadingStarted("fullscreen_player", metadata = mapOf(
                    "content_type" to contentType,
                    "channel_name" to (currentChannel?.name ?: "unknown"),
                    "using_shared_player" to isUsingSharedPlayer
                ))
            }
        } else {
            // Only log finished event once
            if (isLoadingIndicatorShown) {
                isLoadingIndicatorShown = false
                RemoteLogger.playerLoadingFinished("fullscreen_player", mapOf(
                    "content_type" to contentType
                ))
            }
        }
        
        // When loading finishes, ensure essential buttons are visible
        if (!show) {
            // These buttons are shown on every call with false, even when no finish event was
            // logged. A call with true never hides them here.
            btnPlayPause.visibility = View.VISIBLE
            btnSeekBackward.visibility = View.VISIBLE
            btnSeekForward.visibility = View.VISIBLE
        }
    }

    private fun hideSystemUI() {
        SystemUiUtils.hideSystemBars(window)
        
        // Keep screen on during video playback
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onResume() {
        super.onResume()
        hideSystemUI()
        WakeLockManager.acquireFireOSWakeLock(this, "FullscreenPlayer-Resume")
        
        // Grid mode returns early, so the single-player resume and live-edge logic below never
        // runs while cells are playing.
        if (isInMultiscreenMode) {
            multiscreenManager?.resumeAll()
            return
        }

        // When returning from background, ensure playback resumes
        // This handles cases where player was paused in onPause() (real HOME/background)
        // but should continue playing
        val player = getActivePlayer()
        // Only acts when something is loaded and stopped. An already playing player, or one
        // emptied by enterMultiscreenMode, is left alone.
        if (player.mediaItemCount > 0 && !player.isPlaying) {
            Log.d("FullscreenPlayerActivity", "Resuming playback after returning from background, isLive=$isLiveContent")
            
            // For live content, seek to live edge when returning from background
            // to avoid playing old buffered content
            if (isLiveContent) {
                // seekToDefaultPosition jumps to the live edge of a live stream. The paused-time
                // bookkeeping is zeroed because time paused earlier no longer separates playback
                // from live.
                player.seekToDefaultPosition()
                livePausedAtTime = 0
                liveTotalPausedMs = 0
            }
            
            // playWhenReady is set as well as calling play(), so playback continues once buffering
            // completes.
            player.playWhenReady = true
            player.play()
            // Restart progress updates
            startProgressUpdates()
        }
    }

    override fun onPause() {
        super.onPause()

        // In multiscreen mode only the manager's players are paused,
        // and not while the search dialog is open.
        if (isInMultiscreenMode) {
            // The wake lock is still released on this early-return path, matching the
            // single-player path below.
            if (!multiscreenSearchOpen) {
                multiscreenManager?.pauseAll()
            }
            WakeLockManager.releaseWakeLock("FullscreenPlayer-Pause")
            return
        }
        
        // Check if we're returning to preview (seamless transition)
        val isReturning = isReturningToPreview
        // Read only for the debug log. The decision below uses isReturningToPreview alone.
        val isTransitioning = ActivePlayerManager.isTransitioning()
        
        Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] onPause: isReturningToPreview=$isReturning, isTransitioning=$isTransitioning, " +
              "sharedPlayer=${sharedPlayer?.hashCode()}, sharedIsPlaying=${sharedPlayer?.isPlaying}, " +
              "activePlayer=${getActivePlayer().hashCode()}")
        
        // Skip pausing if we're explicitly returning to preview (seamless transition)
        if (isReturningToPreview) {
            Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] onPause: SKIPPING pause - seamless return transition to preview")
        } else {
            Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] onPause: pausing player (HOME/background)")
            getActivePlayer().pause()
            // Clear isTransitioning when we're NOT returning to preview,
            // so EPG can resume preview
            Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] onPause: clearing isTransitioning so EPG can resume preview")
            // Ending the transition only on this path keeps it in place during a seamless return,
            // so the preview can take the same player over.
            ActivePlayerManager.endTransition()
        }
        WakeLockManager.releaseWakeLock("FullscreenPlayer-Pause")
    }

    // ========== Multiscreen Support ==========
    /**
     * Enter multiscreen mode with the current channel.
     */
    private fun enterMultiscreenMode() {
        Log.d("FullscreenPlayerActivity", "Entering multiscreen mode")
        isInMultiscreenMode = true

        // Stop the single player and detach it from the view
        getActivePlayer().stop()
        getActivePlayer().clearMediaItems()
        playerView.player = null  // Detach from playerView
        playerView.visibility = View.GONE
        multiscreenContainer.visibility = View.VISIBLE
        // The on-screen back button is shown only on the phone layout.
        btnMultiscreenBack.visibility = if (isPhoneUi()) View.VISIBLE else View.GONE
        hideControls(false)

        val manager = MultiscreenManager(this)
        // The listener is attached before addScreen, so callbacks from the first cell already
        // reach these handlers.
        manager.setListener(object : MultiscreenManager.Listener {
            override fun onCellSelected(cellIndex: Int, channel: Channel?) {
                Log.d("FullscreenPlayerActivity", "Multiscreen cell selected: $cellIndex - ${channel?.name}")
            }

            override fun onRequestMenu(cellIndex: Int) {
                showMultiscreenContextMenu(cellIndex)
            }

            override fun onRequestAddScreen() {
                showChannelPickerForMultiscreen(true)
            }

            override fun onRequestChangeChannel(cellIndex: Int) {
                showChannelPickerForMultiscreen(false, cellIndex)
            }

            override fun onRequestSearchAndAdd() {
                showMultiscreenSearchDialog()
            }

            override fun onRequestFullScreen(cellIndex: Int, channel: Channel) {
                exitMultiscreenToFullscreen(channel)
            }

            override fun onMultiscreenExited() {
                Log.d("FullscreenPlayerActivity", "Multiscreen exited")
            }
        })

        multiscreenManager = manager
        // The first cell gets the current channel, turned into a catch-up copy when catch-up is
        // playing. With no current channel, the grid starts with no cell.
        currentChannel?.let { manager.addScreen(multiscreenContainer, getCurrentChannelForMultiscreen(it)) }
        // The hints are added after the first cell, so they come later in the container's child
        // order and FrameLayout draws them on top.
        addMultiscreenHintTexts()
    }

    /**
     * Show hint and warning text overlays in multiscreen mode.
     */
    private fun addMultiscreenHintTexts() {
        val isPhone = isPhoneUi()
        val hint = TextView(this).apply {
            text = if (isPhone) "Tap a screen for audio • Long-press for menu" else "Press OK to show menu"
            setTextColor(android.graphics.Color.parseColor("#AAFFFFFF"))
            textSize = if (isPhone) 12f else 14f
            gravity = android.view.Gravity.CENTER
            setPadding(16, 0, 16, 0)
            // The tags let removeMultiscreenHintTexts find these views among the cell views.
            tag = "multiscreen_hint"
        }
        val hintParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = android.view.Gravity.BOTTOM or android.view.Gravity.CENTER_HORIZONTAL
            // The margin is a fraction of screen height. On a 1080-pixel-tall phone the hint sits
            // 75 px up and the warning (0.035) 37 px up, so the warning appears below the hint.
            bottomMargin = (resources.displayMetrics.heightPixels * if (isPhone) 0.07f else 0.12f).toInt()
        }
        multiscreenContainer.addView(hint, hintParams)

        val warning = TextView(this).apply {
            text = "Your IPTV provider may limit the number of concurrent connections"
            setTextColor(android.graphics.Color.parseColor("#77FFFFFF"))
            textSize = if (isPhone) 10f else 12f
            gravity = android.view.Gravity.CENTER
            setPadding(16, 0, 16, 0)
            tag = "multiscreen_warning"
        }
        val warningParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = android.view.Gravity.BOTTOM or android.view.Gravity.CENTER_HORIZONTAL
            bottomMargin = (resources.displayMetrics.heightPixels * if (isPhone) 0.035f else 0.08f).toInt()
        }
        multiscreenContainer.addView(warning, warningParams)
    }

    private fun removeMultiscreenHintTexts() {
        // Matching views are collected first and removed afterwards, because removing inside the
        // index loop would shift later children down and skip one.
        val toRemove = mutableListOf<View>()
        for (i in 0 until multiscreenContainer.childCount) {
            val child = multiscreenContainer.getChildAt(i)
            if (child.tag == "multiscreen_hint" || child.tag == "multiscreen_warning") {
                toRemove.add(child)
            }
        }
        toRemove.forEach { multiscreenContainer.removeView(it) }
    }

    /**
     * Exit multiscreen mode and return to single player.
     */
    private fun exitMultiscreenMode() {
        Log.d("FullscreenPlayerActivity", "Exiting multiscreen mode")
        isInMultiscreenMode = false

        // The manager is stopped before removeAllViews, which also deletes the hint and warning
        // texts.
        multiscreenManager?.stop()
        multiscreenManager = null

        multiscreenContainer.visibility = View.GONE
        multiscreenContainer.removeAllViews()
        btnMultiscreenBack.visibility = View.GONE
        playerView.visibility = View.VISIBLE
        // The player is reattached because enterMultiscreenMode set it to null.
        playerView.player = getActivePlayer()
        
        // Switch back to the current channel
        currentChannel?.let { switchToChannel(it) }
    }

    /**
     * Exit multiscreen mode and directly play the given channel in fullscreen.
     */
    private fun exitMultiscreenToFullscreen(channel: Channel) {
        Log.d("FullscreenPlayerActivity", "Exiting multiscreen to fullscreen: ${channel.name}")
        isInMultiscreenMode = false

        multiscreenManager?.stop()
        multiscreenManager = null

        multiscreenContainer.visibility = View.GONE
        multiscreenContainer.removeAllViews()
        btnMultiscreenBack.visibility = View.GONE
        playerView.visibility = View.VISIBLE
        playerView.player = getActivePlayer()
        
        // Plays the cell's channel rather than currentChannel, so the tapped cell's stream becomes
        // the fullscreen one.
        switchToChannel(channel)
    }

    /**
     * Show channel picker for adding/changing a multiscreen cell.
     */
    private fun showChannelPickerForMultiscreen(addingNew: Boolean, targetCellIndex: Int = -1) {
        // Show the built-in channel overlay
        multiscreenAddingNew = addingNew
        multiscreenTargetCellIndex = targetCellIndex
        // The overlay opens after both fields are set, so they already describe the pending action
        // when a channel is picked.
        showChannelOverlay()
    }

    private fun buildMultiscreenChannelForProgram(channel: Channel, program: Program): Channel {
        val catchupUrl = program.catchupUrl
        // A program counts as ended when its end time is before the current clock time.
        val isEndedProgram = program.endTime.time < System.currentTimeMillis()
        Log.d("FullscreenPlayerActivity", "buildMultiscreenChannelForProgram: channel=${channel.name}, program=${program.title}, ended=$isEndedProgram, programHasCatchup=${program.hasCatchup}, urlPresent=${!catchupUrl.isNullOrEmpty()}")
        // Only an ended program with a non-empty catch-up URL becomes a catch-up copy. Live,
        // upcoming or URL-less programs return the channel unchanged, and program.hasCatchup is
        // only logged.
        return if (isEndedProgram && !catchupUrl.isNullOrEmpty()) {
            channel.copy(streamUrl = catchupUrl, hasCatchup = true).apply {
                currentProgram = program
            }
        } else {
            channel
        }
    }

    private fun getCurrentChannelForMultiscreen(channel: Channel): Channel {
        val activeProgram = currentProgram
        // The program's own catch-up URL wins; the last played catch-up stream URL is the
        // fallback.
        val activeCatchupUrl = activeProgram?.catchupUrl ?: currentCatchupStreamUrl
        Log.d("FullscreenPlayerActivity", "getCurrentChannelForMultiscreen: channel=${channel.name}, contentType=$contentType, urlPresent=${!activeCatchupUrl.isNullOrEmpty()}")
        // Unless contentType is exactly "catchup" and a URL exists, the channel is returned as is.
        // For example, with contentType "live", a stored catch-up URL is ignored.
        if (contentType != "catchup" || activeCatchupUrl.isNullOrEmpty()) {
            return channel
        }

        return channel.copy(
            streamUrl = activeCatchupUrl,
            hasCatchup = true
        ).apply {
            activeProgram?.let { currentProgram = it }
        }
    }

    /**
     * Play a catchup URL in the current fullscreen player.
     */
    private fun playCatchupUrl(url: String) {
        // Store catchup URL and update timeshift indicator
        currentCatchupStreamUrl = url
        // The URL is stored before the view model call, so a later grid entry can reuse it through
        // getCurrentChannelForMultiscreen.
        updateCatchupTimeshiftIndicator()
        
        // Pass the pending seek position, if any, along with the URL
        val seekPosMs = if (hasPendingCatchupSeek) pendingCatchupSeekPositionMs else null
        viewModel.playCatchup(url, seekPosMs)
    }

    /*
     * Builds the multiscreen context menu, opens the multiscreen search screen and shows the channel
     * overlay for the fullscreen player. The context menu asks MultiscreenManager which options apply
     * to a cell, turns them into clickable rows and hands the chosen option back to the manager. The
     * overlay takes its channel list and paging boundaries from NewEpgTvFragment's shared state, with
     * channelsList as a fallback. A coroutine then loads the current EPG program for each shown
     * channel and refreshes the overlay when any program changed.
     */

    private fun showMultiscreenContextMenu(cellIndex: Int? = null) {
        // Show multiscreen context menu
        val manager = multiscreenManager ?: return

        // When no cell is given, the manager's selected cell is used. It is selected again so that
        // the menu options and handleMenuOption both refer to the same index.
        val targetIndex = cellIndex ?: manager.selectedIndex
        manager.selectCell(targetIndex)

        val menuOptions = manager.getMenuOptions(targetIndex)

        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.dialog_multiscreen_menu)
        dialog.setCancelable(true)

        
        // Add menu items based on available options
        val menuContainer = dialog.findViewById<android.widget.LinearLayout>(R.id.menu_container)
        
        // Phone UI: Make menu full width with larger padding
        if (isPhoneUi()) {
            val layoutParams = menuContainer.layoutParams
            layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
            menuContainer.layoutParams = layoutParams
            // Padding is converted from dp to pixels: at density 2.0 this gives 32, 24, 32 and 40
            // px.
            menuContainer.setPadding(
                (16 * resources.displayMetrics.density).toInt(),
                (12 * resources.displayMetrics.density).toInt(),
                (16 * resources.displayMetrics.density).toInt(),
                (20 * resources.displayMetrics.density).toInt()
            )
        }
        
        // Any option missing from this map is shown by its enum name instead.
        val menuTextMap = mapOf(
            MultiscreenManager.MenuOption.ADD_SCREEN to "Add screen",
            MultiscreenManager.MenuOption.SEARCH_AND_ADD to "Search and add",
            MultiscreenManager.MenuOption.CHANGE_CHANNEL to "Change channel",
            MultiscreenManager.MenuOption.PAUSE to "Pause",
            MultiscreenManager.MenuOption.RESUME to "Resume",
            MultiscreenManager.MenuOption.ENLARGE_SCREEN to "Enlarge screen",
            MultiscreenManager.MenuOption.RESTORE_LAYOUT to "Restore layout",
            MultiscreenManager.MenuOption.FULL_SCREEN to "Full screen",
            MultiscreenManager.MenuOption.REMOVE_SCREEN to "Remove screen"
        )
        
        menuOptions.forEachIndexed { index, option ->
            val textView = layoutInflater.inflate(R.layout.item_multiscreen_menu, menuContainer, false) as android.widget.TextView
            textView.text = menuTextMap[option] ?: option.name
            
            // Phone UI: Larger touch targets for menu items
            if (isPhoneUi()) {
                textView.textSize = 16f
                textView.minHeight = (48 * resources.displayMetrics.density).toInt()
                textView.gravity = android.view.Gravity.CENTER_VERTICAL
            }
            
            // The dialog is dismissed before the manager acts, so a follow-up screen such as the
            // search activity is not covered by this menu.
            textView.setOnClickListener {
                dialog.dismiss()
                manager.handleMenuOption(option, targetIndex)
            }
            menuContainer.addView(textView)
            
            // Request focus on first item
            if (index == 0) {
                // Posting defers the focus request until the row is attached and laid out, so the
                // first option takes D-pad focus.
                textView.post {
                    textView.requestFocus()
                }
            }
        }
        
        dialog.show()
        // The window attributes are changed after show(), when the dialog's window exists with its
        // final layout.
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            val params = attributes
            params.width = if (isPhoneUi()) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = if (isPhoneUi()) {
                Gravity.BOTTOM  // Phone: menu anchored at the bottom
            } else {
                Gravity.CENTER_VERTICAL or Gravity.END  // TV/Tablet: docked to right side, vertically centered
            }
            // Phone: full width
            // TV/Tablet: moderate margins from edges for docked appearance
            params.horizontalMargin = if (isPhoneUi()) 0f else 0.02f
            // The modified params must be assigned back for the window to apply them.
            // horizontalMargin is a fraction of the screen width, so 0.02 offsets the docked menu
            // by 2 percent.
            attributes = params
        }
    }

    private fun isPhoneUi(): Boolean {
        return com.pridavo.oneplay.utils.DeviceTypeDetector.isMobile(this)
    }

    private fun showMultiscreenSearchDialog() {
        // Launches the full-screen MultiscreenSearchActivity for adding channels in multiscreen mode
        multiscreenSearchOpen = true
        val intent = Intent(this, MultiscreenSearchActivity::class.java)
        multiscreenSearchLauncher.launch(intent)
    }

    private fun showChannelOverlay() {
        // Controls are hidden without animation so they are not still visible behind the overlay.
        hideControls(animate = false)
        
        // Configure overlay for single vs multiscreen mode
        // Single mode: keep open after selection
        // Multiscreen mode: close after selection
        channelOverlay.setKeepOpenOnSelection(!isInMultiscreenMode)
        
        // Keep focus out of the player controls while the overlay is open
        (controlsRoot as? ViewGroup)?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        // Blocking descendant focus alone still lets the root take focus, so the root is also made
        // unfocusable.
        controlsRoot.isFocusable = false
        
        // Use the channels from NewEpgTvFragment - fall back to channelsList if empty
        val channelsToShow = when {
            // NewEpgTvFragment's list has priority. When it is used, the same Channel objects are
            // shared, so the program updates below also change that list.
            NewEpgTvFragment.currentChannels.isNotEmpty() -> NewEpgTvFragment.currentChannels
            channelsList?.isNotEmpty() == true -> channelsList!!
            else -> emptyList()
        }
        
        // Nothing to show without channels
        if (channelsToShow.isEmpty()) {
            // The method returns before the repository is created or any paging state is touched.
            showToast(getString(R.string.toast_no_channels))
            return
        }
        
        // Setup offline repository for channel pagination
        if (channelsPaginationRepository == null) {
            // The offline repository is created once and reused by later calls.
            val db = AppDatabase.getInstance(this)
            channelsPaginationRepository = EpgRepository.offline(db)
        }
        
        // Cancel any pending focus callback
        channelFocusRunnable?.let { channelFocusHandler.removeCallbacks(it) }

        // Get selected category name for the overlay
        val categoryNameToShow = NewEpgTvFragment.selectedCategoryName

        channelOverlay.show(channelsToShow, currentChannel, currentProgram, categoryNameToShow)
        
        Log.d(TAG, "showChannelOverlay - channels=${channelsToShow.size}, currentChannel=${currentChannel?.name}")
        
        // Setup pagination boundaries - check all boundaries for "load earlier" support
        hasMoreChannels = NewEpgTvFragment.hasMoreChannels()
        hasEarlierChannels = NewEpgTvFragment.hasEarlierChannels()
        // Paging boundaries are copied from NewEpgTvFragment every time the overlay opens, so each
        // open reflects the fragment's current page.
        channelStartOffset = NewEpgTvFragment.channelStartOffset
        
        // Set offset to match where we are in the global list
        channelsOffset = channelStartOffset + channelsToShow.size
        
        Log.d(TAG, "Pagination state - hasMore: $hasMoreChannels, hasEarlier: $hasEarlierChannels, startOffset: $channelStartOffset, offset: $channelsOffset")
        
        // Enable "load earlier" if we're not at the beginning
        channelOverlay.setHasEarlierChannels(hasEarlierChannels)
        
        // Fetch current programs in background
        lifecycleScope.launch {
            // The coroutine is tied to the activity lifecycle and stops with it. Without an active
            // provider, neither the paging offset nor the programs are updated.
            val provider = CustomProviderManager.getActiveProvider() ?: return@launch
            
            // Initialize repository offset for scrolling
            val categoryId = NewEpgTvFragment.selectedCategoryId
            channelsPaginationRepository?.setPaginationOffset(provider.id, categoryId, channelsOffset)
            
            try {
                 val db = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                 // Channels are keyed by epgChannelId, falling back to id, and the same key is
                 // used below to look up each channel's program.
                 val epgChannelIds = channelsToShow.map { it.epgChannelId ?: it.id }
                 val now = System.currentTimeMillis()
                 
                 // Fetch EPG in background thread
                 val epgPrograms = withContext(Dispatchers.IO) {
                     // Only the database query runs on the IO dispatcher. The mutations and the
                     // overlay refresh stay on the coroutine's own thread.
                     db.epgProgramDao().getCurrentProgramsForChannels(provider.id, epgChannelIds, now)
                 }
                 // If the query returns several rows for one channel, firstOrNull below takes the
                 // first in returned order.
                 val epgByChannel = epgPrograms.groupBy { it.channelId }
                 
                 // Update on Main Thread
                 // Verify we are still on the same provider
                 val currentProv = CustomProviderManager.getActiveProvider()
                 // If the active provider changed during the query, the results belong to the old
                 // provider and are discarded.
                 if (currentProv?.id != provider.id) return@launch
                 
                 var updatedCount = 0
                 channelsToShow.forEach { channel ->
                      val channelId = channel.epgChannelId ?: channel.id
                      val prog = epgByChannel[channelId]?.firstOrNull()
                      val newProgram = prog?.let { 
                          // The EPG row becomes a Program with its id as a string, the overlay
                          // channel's id, and its start and end times as Dates.
                          Program(
                              it.id.toString(), 
                              channel.id, 
                              it.title, 
                              it.description, 
                              Date(it.startTime), 
                              Date(it.endTime)
                          ) 
                      }
                      
                      // Update only when the current program changed
                      if (channel.currentProgram != newProgram) {
                          // A channel with no current EPG row gets null here, which clears a
                          // previously shown program.
                          channel.currentProgram = newProgram
                          updatedCount++
                      }
                 }
                 
                 // The overlay is redrawn only when at least one channel's program actually
                 // changed, which avoids needless refreshes on reopen.
                 if (updatedCount > 0) {
                     channelOverlay.refreshChannels()
                 }
                 
             } catch (e: Exception) {
                 // On any failure the overlay keeps the programs it already had.
                 Log.w(TAG, "Error loading current programs for channels", e)
             }
        }
    }

    /*
     * Plays live and catchup streams full screen and, in the code shown here, builds a three-column
     * channel picker dialog with channels, the focused channel's programs, and the dates those
     * programs span. Focusing a channel records it and, after a short debounce on a main-looper
     * handler, loads its programs into the program and date adapters. Picking a program either starts
     * catchup or switches to the live stream, while clicking a channel plays it live, behind a PIN
     * when it is adult and a PIN is set. Per-dialog state lives in locals captured by the callbacks,
     * while content fields such as contentType, currentChannel and the program times belong to the
     * activity and are updated together before the on-screen text changes.
     */

    /**
     * Builds and shows the channel dialog, reusing one offline repository across openings and
     * wiring focus, selection, pagination and date-sync callbacks into the three grids.
     */
    private fun showChannelListDialog() {
        hideControls(false)

        // Channels from the EPG screen, falling back to the local channel list
        val channels = NewEpgTvFragment.currentChannels.ifEmpty { channelsList ?: emptyList() }
        // With no channels at all, only a toast is shown and no dialog is built.
        if (channels.isEmpty()) {
            showToast(getString(R.string.toast_no_channels))
            return
        }

        // The repository is created on the first opening and kept for later ones; the non-null
        // assertion below relies on this assignment.
        if (channelsPaginationRepository == null) {
            channelsPaginationRepository = EpgRepository.offline(AppDatabase.getInstance(this))
        }
        val repository = channelsPaginationRepository!!
        // Runs in lifecycleScope, so it is bound to the activity's lifecycle, and the dialog is
        // built without waiting for it.
        lifecycleScope.launch { updateChannelPagination(repository, channels) }
        Log.d(TAG, "showChannelListDialog - currentChannels.size=${channels.size}, using persistent repo=${channelsPaginationRepository != null}")

        // Cancel any pending focus callback and dismiss old dialog
        channelFocusRunnable?.let { channelFocusHandler.removeCallbacks(it) }
        // Otherwise a debounced runnable from the old dialog could still fire and fill that
        // dialog's adapters after a new dialog is open.
        channelListDialog?.dismiss()
        
        Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(R.layout.dialog_channel_list)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            
            // Set proper layout params for the dialog window
            window?.let { win ->
                val layoutParams = win.attributes
                
                // Check device type for adaptive sizing
                if (DeviceTypeDetector.isMobile(this@FullscreenPlayerActivity)) {
                    // Mobile: 90% width, full height
                    val screenWidth = resources.displayMetrics.widthPixels
                    // Example: on a 1080 px wide screen the dialog is 972 px wide.
                    layoutParams.width = (screenWidth * 0.9).toInt()
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    // TV: Full screen width and height
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                
                // The attributes are written back so the window applies the new size.
                win.attributes = layoutParams
                // Make window background transparent (the drawable provides the actual background)
                win.setBackgroundDrawableResource(android.R.color.transparent)
            }
            
            // Close button
            findViewById<ImageButton>(R.id.btn_close_dialog).setOnClickListener {
                dismiss()
            }
            
            val rvChannels = findViewById<VerticalGridView>(R.id.rv_channels)
            val rvPrograms = findViewById<VerticalGridView>(R.id.rv_programs)
            val rvDates = findViewById<VerticalGridView>(R.id.rv_dates)
            
            // Configure scrolling for mobile vs TV
            val columnAllListViews = listOf(rvPrograms, rvDates)
            
            // Half of this height pads the top and bottom of the grids; on a 1920 px screen that
            // is 960 px each side, so the first and last rows can reach the alignment point.
            val screenHeight = rvChannels.resources.displayMetrics.heightPixels
            if (DeviceTypeDetector.isMobile(this@FullscreenPlayerActivity)) {
                // Mobile (portrait): Each item is full-width, vertical scroll
                rvChannels.apply {
                    // Aligns to the low edge with percent item alignment off, so rows scroll as
                    // plain items instead of being centered on focus.
                    windowAlignment = VerticalGridView.WINDOW_ALIGN_LOW_EDGE
                    setWindowAlignmentOffset(0)
                    setWindowAlignmentOffsetPercent(0f)
                    setItemAlignmentOffset(0)
                    setItemAlignmentOffsetPercent(-1f)  // -1 = percent alignment disabled
                    // Add padding so first/last items can reach top/bottom when using scrollToPosition
                    setPadding(0, screenHeight / 2, 0, screenHeight / 2)
                    clipToPadding = false
                    // Starts with nothing selected on mobile; the current channel is scrolled into
                    // view later with scrollToPosition.
                    setSelectedPosition(RecyclerView.NO_POSITION)
                    setFocusScrollStrategy(VerticalGridView.FOCUS_SCROLL_ITEM)
                }
            } else {
                // TV (landscape): Horizontal rows, vertical scroll
                rvChannels.apply {
                    // On TV the focused row is held at the vertical middle: 50% window offset and
                    // 50% item offset line up the item's center with the screen's center.
                    windowAlignment = VerticalGridView.WINDOW_ALIGN_BOTH_EDGE
                    windowAlignmentOffset = 0
                    windowAlignmentOffsetPercent = 50f
                    itemAlignmentOffset = 0
                    itemAlignmentOffsetPercent = 50f
                    setPadding(0, screenHeight / 2, 0, screenHeight / 2)
                    clipToPadding = false
                }
            }
            
            // Programs and dates: centered alignment with half-screen padding
            for (targetColumn in columnAllListViews) {
                targetColumn.apply {
                    windowAlignment = VerticalGridView.WINDOW_ALIGN_BOTH_EDGE
                    windowAlignmentOffset = 0
                    windowAlignmentOffsetPercent = 50f
                    itemAlignmentOffset = 0
                    itemAlignmentOffsetPercent = 50f
                    // The same half-screen padding lets the first and last program or date rows
                    // scroll to the middle.
                    val padding = resources.displayMetrics.heightPixels / 2
                    setPadding(0, padding, 0, padding)
                    clipToPadding = false
                }
            }
            
            // Track focused channel for program selection
            var focusedChannel: Channel? = currentChannel
            
            // Track last focused channel to avoid duplicate program fetches
            var lastLoadedChannelId: Any? = null
            
            // Programs Adapter with onProgramSelected and onProgramFocused callbacks
            val programsAdapter = DialogProgramsAdapter(
                { program ->
                    Log.d(TAG, "Program selected: ${program.title}")
                    // The dialog closes before playback changes, including when no channel is
                    // focused.
                    dismiss()
                    
                    val currentTime = System.currentTimeMillis()
                    // A missing start counts as already started, and a missing end as
                    // Long.MAX_VALUE, so such a program is never past and never plays as catchup.
                    val programStartMillis = program.startTime?.time ?: 0L
                    val programEndMillis = program.endTime?.time ?: Long.MAX_VALUE
                    // Example: a program ending at 20:00 viewed at 20:05 is past; one ending at
                    // 20:10 is not and plays live.
                    val isPastProgram = programEndMillis < currentTime  // Program has ENDED
                    // Check if program has STARTED
                    val programHasStarted = programStartMillis < currentTime
                    
                    // The channel last focused in the dialog, starting as currentChannel; with
                    // none, the pick is only logged.
                    val channel = focusedChannel
                    if (channel == null) {
                        Log.e(TAG, "No focused channel found")
                        return@DialogProgramsAdapter
                    }
                    
                    // Check if we should play catchup
                    // Catchup is available if:
                    // - Program has ENDED (can only catchup ended programs)
                    // - Channel has catchup enabled
                    // - Program has catchup available flag
                    // - Program has a valid catchup URL
                    val shouldPlayCatchup = isPastProgram && 
                                            channel.hasCatchup && 
                                            program.hasCatchup && 
                                            program.catchupUrl != null
                    
                    // Catchup needs all four conditions; any past program failing one of them
                    // falls through to the live stream of its channel.
                    if (shouldPlayCatchup) {
                        Log.d(TAG, "Playing catchup for past program: ${program.title} on channel: ${channel.name}")
                        
                        // Start catchup playback for past programs with URL
                        contentType = "catchup"
                        isLiveContent = false
                        // Catchup from program selection - clear any original live references
                        isCatchupFromLive = true
                        originalProgramStartTime = 0L
                        originalProgramEndTime = 0L
                        originalProgramTitle = ""
                        originalLiveProgram = null
                        
                        currentProgram = program
                        currentChannel = channel
                        
                        // Store program times for seekbar configuration
                        programStartTime = program.startTime?.time ?: 0L
                        programEndTime = program.endTime?.time ?: 0L
                        // Example: 20:00 to 21:30 is 5,400,000 ms, giving 90 minutes; a 30-second
                        // program gives 0, raised to 1.
                        catchupDurationMinutes = ((programEndTime - programStartTime) / 60000).toInt().coerceAtLeast(1)
                        
                        // Reset live reference flag (not a live program)
                        isCurrentLiveProgramCatchup = false

                        // Called before playCatchupUrl, after the program times above are set.
                        resetCatchupLiveReferenceToNow("programDialogCatchup")
                        
                        // The assertion rests on the null check inside shouldPlayCatchup.
                        playCatchupUrl(program.catchupUrl!!)

                        tvTitle.text = program.title ?: "Catchup"
                        tvSubtitle.text = channel.name
                        updateProgramInfoCard(channel.name, channel.logo, program.title)
                        
                        // CATCHUP STARTED: Show all controls including seekbar
                        btnSeekBackward.visibility = View.VISIBLE
                        // The seek views are made visible only in the catchup branch; the live
                        // branch leaves their visibility unchanged.
                        btnSeekForward.visibility = View.VISIBLE
                        seekBar.visibility = View.VISIBLE
                        tvCurrentTime?.visibility = View.VISIBLE
                        tvTotalTime?.visibility = View.VISIBLE
                        tvDurationCombined.visibility = View.VISIBLE
                    } else {
                        Log.d(TAG, "Playing live channel: ${channel.name} for program: ${program.title}")
                        
                        // Play live channel for:
                        // - ANY current/future program
                        // - Past programs without catchup available
                        
                        contentType = "live"
                        // Live branch: also taken for current or future programs, with the picked
                        // program kept only for the info display.
                        isLiveContent = true
                        
                        isCatchupFromLive = false // This is live TV, not catchup

                        // Clears leftover catchup seek and reference state before live playback
                        // starts.
                        clearPendingCatchupSeek()
                        clearCatchupLiveReference("programSelectionLive")
                        isCurrentLiveProgramCatchup = false
                        currentProgram = program // Set current program for info display

                        currentChannel = channel
                        // Plays the channel's live stream, not the program, so a future program
                        // still opens what is on now.
                        viewModel.playLiveChannel(channel)
                        
                        tvTitle.text = channel.name
                        tvSubtitle.text = program.title ?: "Live Stream"
                        updateProgramInfoCard(channel.name, channel.logo, program.title)
                    }
                },
                { program ->
                    // onProgramFocused callback - Leanback handles focus management
                    Log.d(TAG, "Program focused: ${program.title}")
                }
            )
            // The programs adapter is attached first because the date callback and the scroll
            // listener both read from it.
            rvPrograms.adapter = programsAdapter
            
            // Dates Adapter
            val datesAdapter = DialogDatesAdapter { dateInfo ->
                Log.d(TAG, "Date selected: ${dateInfo.fullDate}")
                // Scroll programs list to first program of this date
                val pos = programsAdapter.getHeaderPosition(dateInfo.fullDate)
                // A negative position means no header for that date, and then the list stays where
                // it is.
                if (pos >= 0) rvPrograms.smoothScrollToPosition(pos)
            }
            // Date taps scroll programs, and the scroll listener below moves the date highlight
            // back in step.
            rvDates.adapter = datesAdapter
            
            // Scroll listener for programs - sync dates with scroll position
            rvPrograms.addOnScrollListener(DatesSyncScrollListener(programsAdapter, datesAdapter, rvDates))
            
            // Create channel list adapter with onChannelFocused callback
            val channelListAdapter = ChannelListAdapter(
                channels = ArrayList(channels),
                onChannelSelected = { channel, _ ->
                    Log.d(TAG, "Channel selected: ${channel.name}")
                    dismiss()
                    if (channel.isAdult && PinManager.isPinSet()) {
                        // Adult channels go through PIN entry when a PIN is set, and nothing is
                        // played here in that case.
                        showPinEntryDialogForChannelChange(channel)
                    } else {
                    contentType = "live"
                    isLiveContent = true
                    isCatchupFromLive = false
                    clearPendingCatchupSeek()
                    clearCatchupLiveReference("channelDialogLive")
                    isCurrentLiveProgramCatchup = false
                    // The stream starts before currentChannel and the titles change, then the
                    // current program is fetched to fill in the info.
                    viewModel.playLiveChannel(channel)
                    currentChannel = channel
                    tvTitle.text = channel.name
                    tvSubtitle.text = "Live Stream"
                    // Update program info card
                    updateProgramInfoCard(channel.name, channel.logo, null)
                    // Show the info overlay
                    showInfoOnly()
                    // Fetch current program info when channel changes
                    fetchCurrentProgramForChannel(channel)
                    // Only the direct-play path records a watch; the PIN path leaves that to its
                    // own dialog.
                    recordChannelWatch(channel)
                    }
                },
                onChannelFocused = { channel, position ->
                    // PERFORMANCE: Store focused channel (fast, no IO)
                    focusedChannel = channel
                    
                    // Debounce program loading: cancel any pending load
                    channelFocusRunnable?.let { channelFocusHandler.removeCallbacks(it) }
                    
                    // Schedule program load after short delay
                    channelFocusRunnable = Runnable {
                        // Comparing with lastLoadedChannelId keeps refocusing the same channel,
                        // for example moving away and back within the list, from reloading its
                        // programs.
                        if (channel.id != lastLoadedChannelId) {
                            Log.d(TAG, "Channel focused: ${channel.name}, loading programs (debounced)")
                            lastLoadedChannelId = channel.id
                            loadProgramsForChannel(channel, programsAdapter, datesAdapter, rvPrograms)
                        } else {
                            Log.d(TAG, "Channel focused: ${channel.name}, already loaded")
                        }
                    }
                    channelFocusHandler.postDelayed(channelFocusRunnable!!, CHANNEL_FOCUS_DEBOUNCE_MS)
                }
            )
            
            // Attach load-more callback for pagination
            channelListAdapter.setOnLoadMore {
                // Fetches more channels from the shared repository into this adapter when the list
                // asks for more.
                loadMoreChannelsForDialog(channelListAdapter, repository)
            }
            
            // Set channel list adapter
            rvChannels.adapter = channelListAdapter
            // Only logged, as a check of what the adapter starts with.
            var firstBatch = channels.take(3)
            Log.d(TAG, "Initial channels adapter: count=${channelListAdapter.itemCount}")
            firstBatch.forEachIndexed { index, ch -> Log.d(TAG, "  Initial channel[$index]: id=${ch.id}, name=${ch.name}") }

            Log.d(TAG, "Setting up scroll listener for channels dialog - isUsingEpgChannels=true")
            // Scroll-driven pagination for the channel column uses the same repository as the
            // load-more callback.
            rvChannels.addOnScrollListener(ChannelLoadMoreScrollListener(rvChannels, channelListAdapter, this@FullscreenPlayerActivity, repository))


            
            // Find current channel position and set it as selected, then load its programs
            currentChannel?.let { current ->
                val index = channelListAdapter.findChannelIndex(current.id)
                // When the current channel is not in the list, nothing is selected and the
                // programs column stays empty until a channel gains focus.
                if (index >= 0) {
                    if (DeviceTypeDetector.isMobile(this@FullscreenPlayerActivity)) {
                        // Mobile: use post to ensure adapter is ready before scrolling
                        rvChannels.post {
                            // Posted so the scroll runs after the adapter has been laid out.
                            rvChannels.scrollToPosition(index)
                        }
                    } else {
                        // TV: setSelectedPosition triggers Leanback focus and scroll
                        rvChannels.setSelectedPosition(index)
                    }
                    // Recorded before loading, so when the debounced focus callback fires for this
                    // same channel it finds the id already loaded and skips a second load.
                    lastLoadedChannelId = current.id
                    loadProgramsForChannel(current, programsAdapter, datesAdapter, rvPrograms)
                }
            }
            
            // Request focus on channels list
            rvChannels.post {
                // Posted so focus is requested once the dialog's views are laid out.
                rvChannels.requestFocus()
            }
            
            // Back key - dismiss
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    // Back dismisses only on ACTION_UP; ACTION_DOWN returns false and is left to
                    // the dialog's default handling.
                    dismiss()
                    true
                } else if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                    // Swallow channel up/down in channel list dialog
                    true
                } else false
            }
            
            // Stored before show() so the next opening can dismiss this dialog.
            channelListDialog = this
            show()
        }
    }

    /*
     * Loads the programme list and extra channel pages for a dialog shown over the fullscreen player,
     * and fills adapters that the caller supplies. Both loaders run in lifecycleScope, so they stop
     * when the activity is destroyed. They fetch through EpgRepository on Dispatchers.IO and then
     * update the adapters on the main thread. Each loader needs an active provider from
     * CustomProviderManager and does nothing useful without one. Channel pages are added to the
     * dialog's adapter and also handed to the current NewEpgTvFragment, so both channel lists stay in
     * step.
     */

    /**
     * Loads all programs for a channel
     */
    private fun loadProgramsForChannel(
        channel: Channel,
        programsAdapter: DialogProgramsAdapter,
        datesAdapter: DialogDatesAdapter,
        programsGridView: VerticalGridView
    ) {
        lifecycleScope.launch {
            try {
                // Without an active provider the coroutine ends here, and the dialog's adapters
                // keep whatever they already showed.
                val providerId = CustomProviderManager.getActiveProvider()?.id ?: return@launch

                // Create repository to load programs
                val db = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                // A new offline repository is built from the database singleton on every call,
                // unlike the pagination path, which uses the instance it is given.
                val epgRepository = EpgRepository.offline(db)

                // Load ALL programs for channel (past and future) on background thread
                val allPrograms = withContext(Dispatchers.IO) {
                    epgRepository.getAllProgramsForChannelFromDatabase(providerId, channel.id)
                }

                // Calculate current time and find index of currently playing program
                val currentTimeMillis = System.currentTimeMillis()
                // indexOfFirst yields -1 when no program covers the current time, for example with
                // an empty list or a gap between programs.
                val currentProgramIndex = allPrograms.indexOfFirst { program ->
                    val startTime = program.startTime?.time ?: 0L
                    // Missing bounds are open-ended and the range is start-inclusive,
                    // end-exclusive. A program with no start and an end of 10:00 is current at
                    // 9:59 but not at 10:00. One starting at 8:00 with no end counts at any later
                    // time.
                    val endTime = program.endTime?.time ?: Long.MAX_VALUE

                    currentTimeMillis >= startTime && currentTimeMillis < endTime
                }

                // Sort programs by start time
                val programs = allPrograms.sortedBy { it.startTime }

                // Update UI on main thread
                withContext(Dispatchers.Main) {
                    // This is the only step that changes the adapters. An exception earlier in the
                    // try skips it and is only logged, so the dialog keeps its previous content.
                    scrollToProgramInDialog(programsAdapter, channel, programs, datesAdapter, this@FullscreenPlayerActivity, currentProgramIndex, programsGridView)
                }

                android.util.Log.d(TAG, "Loaded ${programs.size} programs (past & future) for ${channel.name}")

            } catch (e: Exception) {
                android.util.Log.e(TAG, "Error loading programs for channel", e)
            }
        }
    }

    /**
     * Load more channels for the dialog channel list pagination
     */
    fun loadMoreChannelsForDialog(channelsAdapter: ChannelListAdapter, epgRepository: EpgRepository) {
        android.util.Log.d(TAG, "loadMoreChannelsForDialog called - isLoadingMoreChannels=$isLoadingMoreChannels")

        // Prevent duplicate concurrent loads
        if (isLoadingMoreChannels) {
            android.util.Log.d(TAG, "Already loading more channels, skipping duplicate request")
            return
        }

        lifecycleScope.launch {
            try {
                // Cleared in finally, so a thrown exception or the no-provider branch still
                // releases the guard for the next request.
                isLoadingMoreChannels = true
                android.util.Log.d(TAG, "Starting to load more channels...")

                val provider = CustomProviderManager.getActiveProvider()
                android.util.Log.d(TAG, "Active provider: ${provider?.name}, id=${provider?.id}")

                val providerId = provider?.id
                if (providerId != null) {
                    // Use the given EPG repository instance for pagination
                    android.util.Log.d(TAG, "Using EPG repository instance for pagination")

                    // Load more channels using pagination (no category filter)
                    val categoryId: String? = null
                    android.util.Log.d(TAG, "Loading more channels for providerId=$providerId, categoryId=$categoryId")

                    // Uses the caller's repository with no category, keyword or language filter,
                    // so each call asks for the next page of the unfiltered channel list.
                    val result = withContext(Dispatchers.IO) {
                        epgRepository.loadMoreChannels(
                            providerId = providerId,
                            categoryId = categoryId
                        )
                    }
                    android.util.Log.d(TAG, "Load more result: channels=${result.channels.size}, hasMore=${result.hasMore}")

                    // An empty page ends the work without touching the adapter. hasMore is only
                    // logged here and never stops later calls.
                    if (result.channels.isNotEmpty()) {
                        // The counts before and after addMoreChannels serve only the log. For
                        // example, 50 before plus a 20-channel page gives 70 and "added 20".
                        val previousCount = channelsAdapter.itemCount
                        android.util.Log.d(TAG, "Adding ${result.channels.size} more channels to adapter (current count: $previousCount)")

                        // Log details of new channels
                        result.channels.take(3).forEachIndexed { index, channel ->
                            android.util.Log.d(TAG, "  New channel[$index]: id=${channel.id}, name=${channel.name}")
                        }

                        channelsAdapter.addMoreChannels(result.channels)

                        val newCount = channelsAdapter.itemCount
                        android.util.Log.d(TAG, "Adapter count after adding: $newCount (added ${newCount - previousCount} channels)")

                        // Also update the NewEpgTvFragment's channel list
                        val epgFragment = com.pridavo.oneplay.fragments.newepg.NewEpgTvFragment.currentInstance
                        // The fragment is optional. When none is current, the channels still reach
                        // the dialog adapter, but the EPG list does not receive them.
                        if (epgFragment != null) {
                            android.util.Log.d(TAG, "Adding channels to NewEpgTvFragment")
                            epgFragment.rememberChannelsFromPlayer(result.channels)
                        } else {
                            android.util.Log.w(TAG, "No EPG fragment instance available")
                        }
                    } else {
                        android.util.Log.d(TAG, "No more channels available to load (hasMore=${result.hasMore})")
                    }
                } else {
                    android.util.Log.e(TAG, "No active provider ID found")
                }

            } catch (e: Exception) {
                android.util.Log.e(TAG, "Error loading more channels for dialog", e)
                e.printStackTrace()
            } finally {
                isLoadingMoreChannels = false
                android.util.Log.d(TAG, "Finished loading more channels - isLoadingMoreChannels=$isLoadingMoreChannels")
            }
        }
    }

    /*
     * Shows a fading channel-info overlay with the current and next programme guide entry for a
     * channel, and pages more channels from the local database into the channel list. showChannelInfo
     * and hideChannelInfo share one pending runnable on a main-looper handler, so each new show
     * cancels the earlier timer before posting its own. loadMoreChannelsFromDatabase moves
     * channelsOffset forward by the rows it gets back and keeps the in-memory list and the adapter in
     * step. Both database reads run in lifecycleScope coroutines, keyed by the active provider's id.
     */

    /**
     * Shows the logo and name at once, then fills the programme rows from the database before
     * fading the overlay in and restarting the auto-hide timer.
     */
    private fun showChannelInfo(channel: Channel) {
        lifecycleScope.launch {
            try {
                // Cancel any existing auto-hide channel info
                hideChannelInfoRunnable?.let { hideChannelInfoHandler.removeCallbacks(it) }
                
                // Update channel info with logo using Glide - сразу показываем без ожидания EPG
                Glide.with(this@FullscreenPlayerActivity)
                    .load(channel.logo)
                    .placeholder(R.drawable.notfound)
                    .error(R.drawable.notfound)
                    .into(ivChannelLogoOverlay)
                
                // A channel with a null name gets a fixed label instead of an empty field.
                tvChannelNameOverlay.text = channel.name ?: "Unknown Channel"
                
                val activeProvider = CustomProviderManager.getActiveProvider()
                val providerId = activeProvider?.id
                
                // With no active provider, both programme rows are hidden so they don't keep the
                // previous channel's data.
                if (providerId != null) {
                    // Load current and next programs from database
                    val database = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                    val epgRepository = EpgRepository.offline(database)
                    
                    val programs = epgRepository.getProgramsForChannelFromDatabase(providerId, channel.id)
                    val now = System.currentTimeMillis()
                    
                    // A missing start counts as 0 and a missing end as Long.MAX_VALUE, so a
                    // programme with no times matches any moment. The end is exclusive: for
                    // 10:00–11:00, now at 10:30 matches, but at 11:00 it does not.
                    val currentProgram = programs.find { program ->
                        val startTime = program.startTime?.time ?: 0L
                        val endTime = program.endTime?.time ?: Long.MAX_VALUE
                        now >= startTime && now < endTime
                    }
                    
                    // Takes the first programme in list order that starts after now. A programme
                    // with no start time counts as 0, so it is never picked.
                    val nextProgram = programs.find { program ->
                        val startTime = program.startTime?.time ?: 0L
                        startTime > now
                    }
                    
                    // Обновляем UI с результатами
                    withContext(Dispatchers.Main) {
                        updateChannelInfo(now, currentProgram, nextProgram)
                    }
                } else {
                    currentProgramContainer.visibility = View.GONE
                    nextProgramContainer.visibility = View.GONE
                }
                
                // Show channel info overlay
                channelInfoOverlay.visibility = View.VISIBLE
                // Alpha is set to 0 first so the 300 ms fade always starts from fully transparent,
                // even if the overlay was already showing.
                channelInfoOverlay.alpha = 0f
                channelInfoOverlay.animate()
                    .alpha(1f)
                    .setDuration(300L)
                    .start()
                
                // Auto-hide after timeout
                hideChannelInfoRunnable = Runnable { hideChannelInfo() }
                // The runnable is kept in a field so a later show or cancelHideChannelInfo can
                // remove it before it fires.
                hideChannelInfoHandler.postDelayed(
                    hideChannelInfoRunnable!!,
                    CHANNEL_INFO_TIMEOUT
                )
                
            } catch (e: Exception) {
                // Failures are only logged, and the overlay keeps whatever state it had reached.
                Log.e("FullscreenPlayerActivity", "Error showing channel info", e)
            }
        }
    }

    /**
     * Visibility is set to GONE only in the end action, so the overlay fades out over 300 ms
     * before it stops taking up layout space.
     */
    private fun hideChannelInfo() {
        channelInfoOverlay.animate()
            .alpha(0f)
            .setDuration(300L)
            .withEndAction {
                channelInfoOverlay.visibility = View.GONE
            }
            .start()
    }

    /**
     * Drops the pending auto-hide without hiding the overlay, so it stays visible until something
     * hides it.
     */
    private fun cancelHideChannelInfo() {
        hideChannelInfoRunnable?.let {
            hideChannelInfoHandler.removeCallbacks(it)
            hideChannelInfoRunnable = null
        }
    }

    private fun loadMoreChannelsFromDatabase() {
        if (isLoadingMoreChannels) {
            return
        }
        
        lifecycleScope.launch {
            try {
                isLoadingMoreChannels = true
                Log.d("FullscreenPlayerActivity", "Loading more channels from database - offset: $channelsOffset")
                
                val activeProvider = CustomProviderManager.getActiveProvider()
                val providerId = activeProvider?.id
                if (providerId != null) {
                    val database = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                    val epgRepository = EpgRepository.offline(database)
                    
                    // Each query continues at the running offset. For example, with offset 0, a
                    // full page of 50 moves the offset to 50, and a short page of 20 after that
                    // moves it to 70.
                    val moreChannels = epgRepository.getChannelsFromDatabase(
                        providerId, 
                        null,
                        channelsPageSize, 
                        channelsOffset
                    )
                    
                    // An empty result leaves the offset unchanged, so a later call asks for the
                    // same offset again.
                    if (moreChannels.isNotEmpty()) {
                        channelsOffset += moreChannels.size
                        // If channelsList is null, the addition is skipped, but the adapter still
                        // gets the new rows.
                        channelsList?.addAll(moreChannels)
                        channelListAdapter?.addMoreChannels(moreChannels)
                        
                        Log.d("FullscreenPlayerActivity", "Loaded ${moreChannels.size} more channels. Total: ${channelsList?.size}, offset: $channelsOffset")
                    } else {
                        Log.d("FullscreenPlayerActivity", "No more channels to load")
                    }
                } else {
                    Log.w("FullscreenPlayerActivity", "No active provider for loading more channels")
                    isLoadingMoreChannels = false
                }
            } catch (e: Exception) {
                Log.e("FullscreenPlayerActivity", "Error loading more channels", e)
                // Besides the log entry, the user sees a toast on failure.
                showToast(getString(R.string.toast_error_loading_channels))
            } finally {
                // Runs on every path, so the guard is cleared after success, an empty page, a
                // missing provider or an exception.
                isLoadingMoreChannels = false
            }
        }
    }

    /*
     * Runs fullscreen playback and decides how playback ends: either a plain finish, or a handover of
     * the live ExoPlayer to ActivePlayerManager so a preview screen can take it over. PIN dialogs gate
     * restricted channels and catchup, and their outcomes either start playback through the view model
     * or close the activity with the current channel id as the result. Next-channel switching reads
     * the channel list from the EPG fragment and asks for more channels near its end. Teardown in
     * onDestroy cancels pending jobs, callbacks, dialogs, listeners and the wake lock before calling
     * the superclass.
     */

    /**
     * Playback itself goes through FullscreenPlayerViewModel or an externally shared SimpleExoPlayer,
     * and the activity keeps the state needed to hand that player back on exit.
     */

    /**
     * The checks run in a fixed order: mobile layout, then no preview, then a transition already
     * running, then shared player versus internal player. isReturningToPreview is set only after
     * the first two checks pass, so it also stays true when neither player branch runs.
     */
    override fun finish() {
        if (isMobileLayout()) {
            Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] finish(): mobile layout - clean finish without return transition")
            super.finish()
            return
        }

        // Only store for return transition if we have a preview to return to
        if (!hasPreviewToReturnTo) {
            Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] finish(): no preview to return to - normal cleanup")
            super.finish()
            return
        }

        // This is set before the transition check, so it is true even when the handover below is
        // skipped.
        isReturningToPreview = true

        // Skip player prep if a transition is already in progress
        if (ActivePlayerManager.isTransitioning()) {
            Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] finish(): skipping player prep - already transitioning")
            super.finish()
            return
        }

        // Shared player - store for return transition
        if (isUsingSharedPlayer && sharedPlayer != null) {
            Log.d("FullscreenPlayerActivity", "Preparing shared player for return transition to preview")
            playerListener?.let {
                sharedPlayer?.removeListener(it)
                Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] finish(): removed listener from sharedPlayer")
            }
            // The third value, p2pChannelId, is preferred over the channel id when it is
            // non-null. For example, a null value with channel id "42" hands over "42".
            val (p2pLoader, p2pManifestUrl, p2pChannelId) = viewModel.transferP2POut()
            viewModel.setExternalPlayer(null)
            playerView.player = null
            ActivePlayerManager.prepareForReturnTransition(
                player = sharedPlayer!!,
                channel = currentChannel,
                program = currentProgram,
                isCatchup = isCatchupFromLive,
                catchupDuration = catchupDurationMinutes,
                catchupIndex = currentCatchupProgramIndex,
                catchupOffset = catchupOffsetSeconds,
                progStartTime = programStartTime,
                progEndTime = programEndTime,
                p2pLoader = p2pLoader,
                p2pManifestUrl = p2pManifestUrl,
                p2pChannel = p2pChannelId ?: currentChannel?.id
            )
            // Drop the local reference only after the player has been handed over
            sharedPlayer = null
        }
        // Internal player - store for return transition
        else if (currentChannel != null) {
            // In this branch the handed-over catchup flag comes from !isLiveContent and not from
            // the isCatchupFromLive field. For example, a non-live program reports true even when
            // the field is false.
            val isCatchup = !isLiveContent
            Log.d("FullscreenPlayerActivity", "Preparing ${if (isCatchup) "catchup" else "live"} player for return transition to preview")
            Log.d("FullscreenPlayerActivity", "[CATCHUP-DEBUG] finish(): storing INTERNAL player for return transition, player=${viewModel.player.hashCode()}, isPlaying=${viewModel.player.isPlaying}, isLiveContent=$isLiveContent, contentType=${contentType}")
            playerListener?.let {
                viewModel.player.removeListener(it)
                Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] finish(): removed listener from internal player")
            }
            val (p2pLoader, p2pManifestUrl, p2pChannelId) = viewModel.transferP2POut()
            // Marking the internal player as shared before the handover stops the view model from
            // treating it as its own player from this point on.
            viewModel.markInternalPlayerAsShared()
            playerView.player = null
            ActivePlayerManager.prepareForReturnTransition(
                player = viewModel.player,
                channel = currentChannel,
                program = currentProgram,
                isCatchup = isCatchup,
                catchupDuration = catchupDurationMinutes,
                catchupIndex = currentCatchupProgramIndex,
                catchupOffset = catchupOffsetSeconds,
                progStartTime = programStartTime,
                progEndTime = programEndTime,
                p2pLoader = p2pLoader,
                p2pManifestUrl = p2pManifestUrl,
                p2pChannel = p2pChannelId ?: currentChannel?.id
            )
        }

        super.finish()
    }

    /**
     * Only the program overlay job, the recovery dialog, the handler callbacks, the player
     * listener, the channel list dialog and the EPG listener are cleared here. The player is not
     * released in this method.
     */
    override fun onDestroy() {
        // Cancel any pending program overlay load to prevent memory leak
        overlayProgramsJob?.cancel()

        // Dismiss recovery dialog to prevent window leak if destroyed during dialog display
        recoveryDialog?.dismiss()
        recoveryDialog = null

        // The log records whether a shared player was in use, which shows whether finish() could
        // have handed it over.
        RemoteLogger.player("activity_destroyed", mapOf(
            "content_type" to contentType,
            "using_shared_player" to isUsingSharedPlayer
        ))

        // ===== DIAGNOSTIC =====
        val sharedPlayerHash = sharedPlayer?.hashCode()
        val sharedIsPlaying = sharedPlayer?.isPlaying

        android.util.Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] onDestroy: sharedPlayer=$sharedPlayerHash, sharedIsPlaying=$sharedIsPlaying, isUsingSharedPlayer=$isUsingSharedPlayer, isTransitioning=${ActivePlayerManager.isTransitioning()}")
        // ===== END DIAGNOSTIC =====

        // Detach this activity's listener so the player no longer calls into it
        playerListener?.let { getActivePlayer().removeListener(it) }
        playerListener = null
        stopProgressUpdates()
        hideControlsHandler.removeCallbacksAndMessages(null)
        cancelHideControls()
        cancelHideChannelInfo()
        // Cleanup channel focus callback to prevent memory leaks
        channelFocusRunnable?.let { channelFocusHandler.removeCallbacks(it) }
        // Cleanup channel list dialog
        channelListDialog?.dismiss()
        // Cleanup EPG channels listener
        channelsAddedListener?.let {
            // The listener is removed only when an EPG fragment instance exists. The reference is
            // cleared either way, so it is never removed twice.
            NewEpgTvFragment.currentInstance?.removeChannelsAddedListener(it)
            channelsAddedListener = null
        }
        // Release wake lock as safety net
        com.pridavo.oneplay.utils.WakeLockManager.releaseWakeLock("FullscreenPlayer-Cleanup")
        Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] onDestroy: cleanup complete, calling super.onDestroy()")
        super.onDestroy()
    }

    /**
     * This override stops only catchup players, so any preview player held elsewhere keeps
     * playing. Any exception is logged and never reaches the caller.
     */
    override fun stopAllPlayersAndCleanup() {
        // Stop catchup players, but preserve preview playback
        try {
            CatchupPlayerView.stopAllPlayers()
            Log.d("FullscreenPlayerActivity", "Cleanup complete - preview playback preserved")
        } catch (e: Exception) {
            Log.e("FullscreenPlayerActivity", "Error during cleanup", e)
        }
    }

    /**
     * On success the channel plays. Both failure and cancel close the activity with RESULT_OK and
     * the id of the channel that was current, and the extra is left out when there was none.
     */
    private fun showPinEntryDialogForInitialChannel(channel: Channel) {
        try {
            val pinEntryDialog = com.pridavo.oneplay.ui.PinEntryDialog.newInstance()

            pinEntryDialog.setPinEntryListener(object : com.pridavo.oneplay.ui.PinEntryDialog.PinEntryListener {
                override fun onPinVerified() {
                    // PIN verified - play the channel
                    viewModel.playLiveChannel(channel)
                }

                override fun onPinFailed() {
                    // PIN failed - return with current channel
                    val resultIntent = android.content.Intent()
                    currentChannel?.let { currentChannel ->
                        resultIntent.putExtra(RESULT_CHANNEL_ID, currentChannel.id)
                    }
                    setResult(android.app.Activity.RESULT_OK, resultIntent)
                    finish()
                }

                override fun onPinCancelled() {
                    // User cancelled - return with current channel
                    val resultIntent = android.content.Intent()
                    currentChannel?.let { currentChannel ->
                        resultIntent.putExtra(RESULT_CHANNEL_ID, currentChannel.id)
                    }
                    setResult(android.app.Activity.RESULT_OK, resultIntent)
                    finish()
                }
            })

            pinEntryDialog.show(supportFragmentManager, "PinEntryDialog")
        } catch (e: Exception) {
            android.util.Log.e("FullscreenPlayerActivity", "Error showing PIN dialog for initial channel: ${e.message}", e)
        }
    }

    /**
     * A verified PIN starts the catchup URL. Cancel closes the activity with the current channel
     * id as the result. onPinFailed has an empty body, so a failed PIN neither plays nor closes.
     */
    private fun showPinEntryDialogForCatchup(catchupUrl: String) {
        try {
            val pinEntryDialog = com.pridavo.oneplay.ui.PinEntryDialog.newInstance()

            pinEntryDialog.setPinEntryListener(object : com.pridavo.oneplay.ui.PinEntryDialog.PinEntryListener {
                override fun onPinVerified() {
                    // PIN verified - start the catchup
                    playCatchupUrl(catchupUrl)
                }

                override fun onPinFailed() {
                }

                override fun onPinCancelled() {
                    // User cancelled - return with current channel
                    val resultIntent = android.content.Intent()
                    currentChannel?.let { currentChannel ->
                        resultIntent.putExtra(RESULT_CHANNEL_ID, currentChannel.id)
                    }
                    setResult(android.app.Activity.RESULT_OK, resultIntent)
                    finish()
                }
            })

            pinEntryDialog.show(supportFragmentManager, "PinEntryDialog")
        } catch (e: Exception) {
            android.util.Log.e("FullscreenPlayerActivity", "Error showing PIN dialog for catchup: ${e.message}", e)
        }
    }

    /**
     * After a verified PIN, playback starts before the current channel, title, subtitle and info
     * card are updated, and then the watch is recorded. Failure and cancel leave the existing
     * channel playing.
     */
    private fun showPinEntryDialogForChannelChange(channel: Channel) {
        try {
            val pinEntryDialog = com.pridavo.oneplay.ui.PinEntryDialog.newInstance()

            pinEntryDialog.setPinEntryListener(object : com.pridavo.oneplay.ui.PinEntryDialog.PinEntryListener {
                override fun onPinVerified() {
                    // PIN verified - play the channel
                    contentType = "live"
                    isLiveContent = true
                    isCatchupFromLive = false
                    clearPendingCatchupSeek()
                    clearCatchupLiveReference("pinChannelChangeLive")
                    isCurrentLiveProgramCatchup = false
                    viewModel.playLiveChannel(channel)
                    currentChannel = channel
                    tvTitle.text = channel.name
                    tvSubtitle.text = "Live Stream"
                    // Update program info card for new channel
                    updateProgramInfoCard(channel.name, channel.logo, null)
                    fetchCurrentProgramForChannel(channel)
                    // Record the channel watch
                    recordChannelWatch(channel)
                }

                override fun onPinFailed() {
                    // Just stay on current channel
                }

                override fun onPinCancelled() {
                    // User cancelled - just stay on current channel
                }
            })

            pinEntryDialog.show(supportFragmentManager, "PinEntryDialog")
        } catch (e: Exception) {
            android.util.Log.e("FullscreenPlayerActivity", "Error showing PIN dialog for channel change: ${e.message}", e)
        }
    }

    /**
     * Switching works for live content only and is skipped while a switch is running or within 200
     * ms of the last one. For example, a request 150 ms after a switch is ignored.
     */
    private fun switchToNextChannel() {
        if (!isLiveContent) return

        val currentTime = System.currentTimeMillis()
        if (isSwitchingChannel || currentTime - lastChannelSwitchTime < CHANNEL_SWITCH_DEBOUNCE_MS) {
            Log.d("FullscreenPlayerActivity", "Ignoring rapid channel switch request (debouncing)")
            return
        }

        // The EPG fragment's list is used first, then channelsList, then an empty list.
        val channels = NewEpgTvFragment.currentChannels.ifEmpty { channelsList ?: emptyList() }
        if (channels.isEmpty()) {
            Log.d("FullscreenPlayerActivity", "No channels available for switching")
            return
        }

        val currentIndex = channels.indexOfFirst { channel ->
            channel.id == currentChannel?.id
        }

        // If the current channel is missing from the list, playback jumps to the first entry. The
        // list is known to be non-empty at this point.
        if (currentIndex == -1) {
            Log.d("FullscreenPlayerActivity", "Current channel not found in channels list")
            val firstChannel = channels[0]
            switchToChannel(firstChannel)
            return
        }

        // At the last channel - don't wrap around to first
        if (currentIndex >= channels.size - 1) {
            Log.d("FullscreenPlayerActivity", "Already at the last channel, not wrapping around")
            return
        }

        val nextIndex = currentIndex + 1
        val nextChannel = channels[nextIndex]

        // Auto-load more channels when near end of list
        val remainingChannels = channels.size - nextIndex
        // isLoadingMoreChannels keeps repeated switches near the end of the list from starting
        // more than one load at a time.
        if (remainingChannels <= LOAD_MORE_THRESHOLD && !isLoadingMoreChannels) {
            Log.d("FullscreenPlayerActivity", "Approaching end of channel list ($remainingChannels remaining), loading more...")
            loadMoreChannels()
        }

        Log.d("FullscreenPlayerActivity", "Switching to next channel: ${nextChannel.name} (index: $nextIndex)")
        switchToChannel(nextChannel)
    }

    /*
     * Pages channels into a fullscreen player's channel overlay in both directions, using an offline
     * EpgRepository built from the app database. loadMoreChannels appends the next page and
     * loadEarlierChannels prepends the previous one; each runs on the lifecycle scope, fetches on the
     * IO dispatcher and then updates the overlay, a local channelsList and its own offset and has-more
     * flags. The first forward load seeds the repository's offset from what NewEpgTvFragment has
     * already loaded, so paging continues where the guide left off. Each direction has its own
     * in-flight flag, so one append and one prepend can run at the same time.
     */

    /**
     * Load the next page of channels and append it to the list.
     */
    private fun loadMoreChannels() {
        // Drops overlapping calls, for example from repeated scroll events, so the same page is
        // not requested twice.
        if (isLoadingMoreChannels || !hasMoreChannels) {
            return
        }
        
        // Set before launching so a second call made before the coroutine starts is rejected; the
        // finally block clears it on every exit.
        isLoadingMoreChannels = true

        lifecycleScope.launch {
            try {
                // An early return@launch still runs the finally block, so the loading flag cannot
                // stay stuck at true.
                val activeProvider = CustomProviderManager.getActiveProvider() ?: return@launch
                val providerId = activeProvider.id ?: return@launch
                val categoryId = NewEpgTvFragment.selectedCategoryId

                // Initialize pagination state from fragment on first load
                if(channelsPaginationRepository == null) {
                    channelsPaginationRepository = EpgRepository.offline(AppDatabase.getInstance(this@FullscreenPlayerActivity))

                    // Sync offset with what the fragment has currently loaded
                    val fragmentChannelCount = NewEpgTvFragment.currentChannels.size
                    val fragmentStartOffset = NewEpgTvFragment.channelStartOffset
                    // The next page starts right after the fragment's last channel, for example 50
                    // channels starting at offset 100 give an offset of 150.
                    channelsOffset = fragmentChannelCount + fragmentStartOffset

                    channelsPaginationRepository?.setPaginationOffset(providerId, categoryId, channelsOffset)

                    Log.d("FullscreenPlayerActivity", "Initialized pagination repo with offset=$channelsOffset (channels=$fragmentChannelCount, startOffset=$fragmentStartOffset)")
                }

                Log.d("FullscreenPlayerActivity", "Loading more channels - offset: $channelsOffset, category: $categoryId")
                
                // Load next page of channels
                val result = withContext(Dispatchers.IO) {
                    // Yields null only when the repository is null; the null check below treats
                    // that the same as an empty page.
                    channelsPaginationRepository?.loadMoreChannels(providerId, categoryId, currentProgramsOnly = true)
                }
                
                if (result != null && result.channels.isNotEmpty()) {
                    // Filter out duplicate channels before adding
                    val existingChannelIds = channelOverlay.getChannelIds()
                    // Channels already in the overlay are dropped by id, so overlapping pages
                    // never show a channel twice.
                    val uniqueChannels = result.channels.filter { it.id !in existingChannelIds }
                    
                    if (uniqueChannels.isNotEmpty()) {
                        // Add unique channels to the overlay
                        channelOverlay.addMoreChannels(uniqueChannels)
                        
                        // Add unique channels to our tracking list
                        if (channelsList == null) {
                            channelsList = ArrayList(uniqueChannels)
                        } else {
                            channelsList?.addAll(uniqueChannels)
                        }

                        // Update offset for next load (use unique count, not loaded count)
                        channelsOffset += uniqueChannels.size

                        val duplicatesFiltered = result.channels.size - uniqueChannels.size
                        Log.d("FullscreenPlayerActivity", "Loaded ${uniqueChannels.size} unique channels (${duplicatesFiltered} duplicates filtered), total: ${channelsList?.size}")
                    } else {
                        Log.d("FullscreenPlayerActivity", "All ${result.channels.size} loaded channels were duplicates, skipping")
                    }
                    
                    // Updated even when every channel was a duplicate, so paging can move past a
                    // page of repeats.
                    hasMoreChannels = result.hasMore
                    
                    // Also update the fragment's channel cache
                    NewEpgTvFragment.currentInstance?.rememberChannelsFromPlayer(result.channels)
                } else {
                    // An empty or missing page ends forward paging until something sets the flag
                    // true again.
                    hasMoreChannels = false
                    Log.d("FullscreenPlayerActivity", "No more channels to load")
                }
            } catch (e: Exception) {
                Log.e("FullscreenPlayerActivity", "Error loading more channels: ${e.message}", e)
            } finally {
                isLoadingMoreChannels = false
            }
        }
    }

    /**
     * Load the page of channels before the first loaded one.
     * Prepends channels to the list and adjusts startOffset accordingly.
     */
    private fun loadEarlierChannels() {
        // Offset 0 means the first channel of the category is already loaded, so there is nothing
        // earlier to fetch.
        if (isLoadingEarlierChannels || !hasEarlierChannels || channelStartOffset <= 0) {
            return
        }

        isLoadingEarlierChannels = true

        lifecycleScope.launch {
            try {
                val activeProvider = CustomProviderManager.getActiveProvider() ?: return@launch
                val providerId = activeProvider.id ?: return@launch
                val categoryId = NewEpgTvFragment.selectedCategoryId

                // Initialize pagination repo if not yet set
                if (channelsPaginationRepository == null) {
                    // Unlike the forward path, no pagination offset is set on the repository here;
                    // the earlier page comes from whatever state the repository already holds.
                    channelsPaginationRepository = EpgRepository.offline(AppDatabase.getInstance(this@FullscreenPlayerActivity))
                }

                Log.d("FullscreenPlayerActivity", "Loading earlier channels - startOffset: $channelStartOffset, category: $categoryId")

                val result = withContext(Dispatchers.IO) {
                    channelsPaginationRepository?.loadEarlierChannels(providerId, categoryId, channelStartOffset, currentProgramsOnly = true)
                }

                if (result != null && result.channels.isNotEmpty()) {
                    // Calculate the new startOffset based on how many channels we loaded
                    val newStartOffset = channelStartOffset - result.channels.size

                    // Prepend channels to the overlay
                    channelOverlay.prependChannels(result.channels)

                    // Prepend to our tracking list
                    if (channelsList == null) {
                        channelsList = ArrayList(result.channels)
                    } else {
                        // Inserting at index 0 keeps the page's order ahead of the channels
                        // already held.
                        channelsList?.addAll(0, result.channels)
                    }

                    // Update state
                    channelStartOffset = newStartOffset
                    hasEarlierChannels = result.hasMore

                    // Tell the overlay whether earlier channels remain
                    channelOverlay.setHasEarlierChannels(hasEarlierChannels)

                    Log.d("FullscreenPlayerActivity", "Loaded ${result.channels.size} earlier channels, newStartOffset: $channelStartOffset, hasEarlier: $hasEarlierChannels")
                } else {
                    // The overlay is told as well, so it stops asking for earlier channels.
                    hasEarlierChannels = false
                    channelOverlay.setHasEarlierChannels(false)
                    Log.d("FullscreenPlayerActivity", "No earlier channels to load")
                }
            } catch (e: Exception) {
                Log.e("FullscreenPlayerActivity", "Error loading earlier channels: ${e.message}", e)
            } finally {
                // Cleared in finally so a failed or abandoned load still allows the next attempt.
                isLoadingEarlierChannels = false
            }
        }
    }

    /*
     * Switches fullscreen playback between live channels and shows the program currently airing on the
     * chosen channel. switchToPreviousChannel picks its channel list, filters out rapid repeat
     * requests and finds the previous channel, then passes it to switchToChannel. switchToChannel
     * clears all catchup, pause and retry state, asks for a PIN on adult channels when one is set,
     * starts live playback through the view model and updates the title views and info card. It then
     * starts coroutines that read the current program from the local EPG database and record the watch
     * for the active provider. A separate helper turns an aspect-ratio mode index into an ExoPlayer
     * resize mode.
     */

    private fun switchToPreviousChannel() {
        if (!isLiveContent) return

        // Debouncing check
        val currentTime = System.currentTimeMillis()
        // Example: after a switch at t=1000 ms, a request at t=1150 is dropped because 150 < 200,
        // while a request at t=1250 goes through once the posted task has cleared
        // isSwitchingChannel.
        if (isSwitchingChannel || currentTime - lastChannelSwitchTime < CHANNEL_SWITCH_DEBOUNCE_MS) {
            Log.d("FullscreenPlayerActivity", "Ignoring rapid channel switch request (debouncing)")
            return
        }

        // Channel source with fallback: prefer the fragment's current channel list,
        // otherwise use channelsList
        val channels = NewEpgTvFragment.currentChannels.takeIf { it.isNotEmpty() }
            ?: channelsList
            ?: emptyList()
        if (channels.isEmpty()) {
            Log.d("FullscreenPlayerActivity", "No channels available for switching")
            return
        }

        val currentIndex = channels.indexOfFirst { it.id == currentChannel?.id }
        // When the current channel is not in the list, playback jumps to the first channel instead
        // of ignoring the request.
        if (currentIndex == -1) {
            Log.d("FullscreenPlayerActivity", "Current channel not found in channels list")
            switchToChannel(channels[0])
            return
        }

        // Get previous channel; stop at the start of the list
        val previousIndex = if (currentIndex > 0) {
            currentIndex - 1
        } else {
            Log.d("FullscreenPlayerActivity", "Already at the first channel, not wrapping around")
            return
        }
        val previousChannel = channels[previousIndex]

        // Trigger silent background load if approaching start of list
        if (currentIndex <= 10 && hasEarlierChannels && !isLoadingEarlierChannels) {
            Log.d("FullscreenPlayerActivity", "Approaching start of channel list (index: $currentIndex), loading earlier...")
            loadEarlierChannels()
        }

        Log.d("FullscreenPlayerActivity", "Switching to previous channel: ${previousChannel.name} (index: $previousIndex)")
        switchToChannel(previousChannel)
    }

    private fun switchToChannel(channel: Channel) {
        Log.d("FullscreenPlayerActivity", "[PLAYER-DEBUG] switchToChannel: channel=${channel.name}, sharedPlayer=${sharedPlayer?.hashCode()}, sharedIsPlaying=${sharedPlayer?.isPlaying}, viewModelPlayer=${viewModel.player.hashCode()}, viewModelIsPlaying=${viewModel.player.isPlaying}")

        // Reset catchup state when switching channels
        isCatchupFromLive = false
        catchupOffsetSeconds = 0L
        clearPendingCatchupSeek()
        clearCatchupLiveReference("switchToChannel")
        isCurrentLiveProgramCatchup = false  // Reset program-watch-mode indicator
        catchupPrograms = emptyList()  // Clear catchup program list
        currentCatchupProgramIndex = -1  // Reset catchup program index
        isLoadingCatchupProgram = false  // Reset loading flag
        isLiveContent = true  // Explicitly set to true for channel switching
        contentType = "live"  // Reset content type
        currentCatchupStreamUrl = null  // Clear catchup URL
        updateCatchupTimeshiftIndicator()  // Hide program-watch indicator

        // Program-Watch-Mode: Reset pause tracking
        livePausedAtTime = 0
        liveTotalPausedMs = 0

        // Set guard flag and timestamp for debouncing
        isSwitchingChannel = true
        lastChannelSwitchTime = System.currentTimeMillis()
        // Reset error retry count for new channel
        errorRetryCount = 0

        showLoadingIndicator(true)

        // The state reset and the loading indicator above have already happened before the PIN
        // check. Because the PIN branch returns inside try, the finally block still schedules
        // clearing of the switching flag, while currentChannel and the titles stay unchanged.
        try {
            // Check if new channel requires PIN
            if (channel.isAdult && PinManager.isPinSet()) {
                // Show PIN dialog before switching to adult channel
                showPinEntryDialogForChannelChange(channel)
                return // Don't switch yet - wait for PIN entry
            }

            // Playback starts before currentChannel is assigned. If playLiveChannel throws,
            // currentChannel keeps the old channel even though the catchup state was already
            // cleared.
            viewModel.playLiveChannel(channel)
            currentChannel = channel
            tvTitle.text = channel.name
            tvSubtitle.text = "Live Stream"

            // Immediately show channel info for instant feedback
            updateProgramInfoCard(
                channelName = channel.name,
                channelLogo = channel.logo,
                programTitle = null
            )

            loadFavoriteStatus()

            // Update ActivePlayerManager with channel info, then fetch program info
            Log.d("FullscreenPlayerActivity", ">>> switchToChannel: Calling ActivePlayerManager.updateChannelInfo for ${channel.name}")
            // The channel is passed with no program at first. fetchCurrentProgramForChannel fills
            // in the program title on the info card later, and it runs asynchronously.
            ActivePlayerManager.updateChannelInfo(channel, null)
            fetchCurrentProgramForChannel(channel)

            // Record channel watch in history
            recordChannelWatch(channel)
        } catch (e: Exception) {
            Log.e("FullscreenPlayerActivity", "Error switching channel: ${e.message}", e)
            showToast(getString(R.string.toast_error_switching_channel))
        } finally {
            // Clear flag after a small delay to ensure debouncing works
            Handler(Looper.getMainLooper()).postDelayed({
                isSwitchingChannel = false
            }, 200)
        }
    }

    private fun recordChannelWatch(channel: Channel) {
        // Returns quietly when there is no active provider. Errors are only logged, so a failed
        // history write never interrupts playback.
        lifecycleScope.launch {
            try {
                val currentProvider = CustomProviderManager.getActiveProvider()
                val providerId = currentProvider?.id ?: return@launch
                WatchHistoryManager.recordChannelWatch(this@FullscreenPlayerActivity, providerId, channel.id)
                Log.d("FullscreenPlayerActivity", "Recorded channel watch: ${channel.name}")
            } catch (e: Exception) {
                Log.e("FullscreenPlayerActivity", "Error recording channel watch: ${e.message}", e)
            }
        }
    }

    // Fetch current program info for a channel and display it
    private fun fetchCurrentProgramForChannel(channel: Channel) {
        // Runs in lifecycleScope, so the lookup is cancelled if the activity is destroyed. An
        // update for one channel may arrive after a later switch has already shown another
        // channel.
        lifecycleScope.launch {
            try {
                // Get current provider ID
                val currentProvider = CustomProviderManager.getActiveProvider()
                val providerId = currentProvider?.id ?: return@launch
                val db = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                // Offline-only EPG repository backed by the local database
                val epgRepository = EpgRepository.offline(db)

                // Get programs for the channel from the database
                val programs = epgRepository.getProgramsForChannelFromDatabase(providerId, channel.id)
                val now = Date()
                // A missing start counts as 0 and a missing end as Long.MAX_VALUE, and the end is
                // exclusive. A 10:00–11:00 program is therefore not current at exactly 11:00, and
                // find returns the first match in list order.
                val currentProgram = programs.find {
                    val start = it.startTime?.time ?: 0L
                    val end = it.endTime?.time ?: Long.MAX_VALUE
                    now.time in start until end
                }
                val nextProgram = programs.find {
                    val start = it.startTime?.time ?: 0L
                    start > now.time
                }

                // The card is updated on the main thread. When no program matches, a null title is
                // passed along with the channel name and logo.
                withContext(Dispatchers.Main) {
                    this@FullscreenPlayerActivity.currentProgram = currentProgram
                    programStartTime = currentProgram?.startTime?.time ?: 0L
                    programEndTime = currentProgram?.endTime?.time ?: 0L
                    updateProgramInfoCard(channel.name, channel.logo, currentProgram?.title)
                }
            } catch (e: Exception) {
                Log.e("FullscreenPlayerActivity", "Error fetching program info for channel ${channel.name}: ${e.message}", e)
            }
        }
    }

    private fun getResizeModeForAspectRatio(aspectRatioMode: Int): Int {
        // Any index outside 0–4, such as 7 or -1, falls back to RESIZE_MODE_FIT, the same as 0.
        return when (aspectRatioMode) {
            0 -> AspectRatioFrameLayout.RESIZE_MODE_FIT
            1 -> AspectRatioFrameLayout.RESIZE_MODE_FILL
            2 -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            3 -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            4 -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
            else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
    }

    data class DateInfo(val displayDate: String, val fullDate: String)

    /*
     * Builds the lists for a fullscreen player dialog: a clickable list of dates, and a program list
     * grouped under date headers. The dates adapter only reports which date was clicked. The programs
     * adapter turns the program list into alternating header and program rows, keyed by a formatted
     * date string. A caller can then use getHeaderPosition or getProgramPosition to find a row.
     * Catchup icons depend on the channel given through setChannel, which is read each time a row is
     * bound.
     */

    // List class
    sealed class ProgramListItem {
        /**
         * The date string is both the text shown and the key that getHeaderPosition matches
         * against, so it must come from the same dateFormatter.
         */
        data class Header(val date: String) : ProgramListItem()
        data class ProgramItem(val program: Program) : ProgramListItem()
    }

    // Dates adapter
    inner class DialogDatesAdapter(
        private val onDateClick: (DateInfo) -> Unit
    ) : RecyclerView.Adapter<DialogDatesAdapter.ViewHolder>() {

        /**
         * Replaced as a whole by submitList, never changed in place.
         */
        private var dates: List<DateInfo> = emptyList()

        fun submitList(newDates: List<DateInfo>) {
            dates = newDates
            // No diff is computed, so every visible row is bound again.
            notifyDataSetChanged()
        }

        /**
         * Returns -1 when nothing matches; if dates repeat, the first match wins.
         */
        fun getPositionForDate(fullDate: String): Int {
            return dates.indexOfFirst { it.fullDate == fullDate }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dialog_date, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(dates[position])
        }

        override fun getItemCount() = dates.size

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val dateTime: TextView = view.findViewById(R.id.date_time)

            fun bind(dateInfo: DateInfo) {
                dateTime.text = dateInfo.displayDate

                // Set again on each bind, so a recycled view reports the date it now shows, not an
                // older one.
                itemView.setOnClickListener {
                    onDateClick(dateInfo)
                }
            }
        }
    }

    // Adapter for programs in catchup
    inner class DialogProgramsAdapter(
        private val onProgramClick: (Program) -> Unit,
        private val onProgramFocus: (Program) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var items: List<ProgramListItem> = emptyList()
        /**
         * Only setChannel changes this field, and bind reads it to decide which catchup icons to
         * show.
         */
        private var currentChannel: Channel? = null
        private val TYPE_HEADER = 0
        private val TYPE_PROGRAM = 1

        /**
         * Locale.getDefault() is read once, when the adapter is built, so later locale changes do
         * not change these formats.
         */
        private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        private val dateFormatter = SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.getDefault())

        /**
         * Set the current channel for determining if programs have catchup
         */
        fun setChannel(channel: Channel?) {
            // Does not notify the adapter, so rows already bound keep their old icons until they
            // are bound again.
            currentChannel = channel
        }

        /**
         * A header is added only when a program's date differs from the one before it, so the
         * input should be sorted by start time. For days A, A, B, A the rows are Header A, P, P,
         * Header B, P, Header A, P.
         */
        fun submitList(newPrograms: List<Program>) {
            val flatList = mutableListOf<ProgramListItem>()
            var lastDate: String? = null

            for (program in newPrograms) {
                // Programs with no start time are left out of the rows completely.
                val startTime = program.startTime ?: continue
                val currentDate = dateFormatter.format(startTime)

                if (currentDate != lastDate) {
                    flatList.add(ProgramListItem.Header(currentDate))
                    lastDate = currentDate
                }

                flatList.add(ProgramListItem.ProgramItem(program))
            }

            items = flatList
            notifyDataSetChanged()
        }

        /**
         * Compares the whole formatted string and returns -1 when no header has that date.
         */
        fun getHeaderPosition(fullDate: String): Int {
            return items.indexOfFirst {
                it is ProgramListItem.Header && it.date == fullDate
            }
        }

        /**
         * Matches by id, so another instance with the same id is still found; returns -1 if there
         * is none.
         */
        fun getProgramPosition(program: Program): Int {
            return items.indexOfFirst {
                it is ProgramListItem.ProgramItem && it.program.id == program.id
            }
        }

        /**
         * Returns null for a position out of range instead of throwing.
         */
        fun getItemAtPosition(position: Int): ProgramListItem? {
            return items.getOrNull(position)
        }

        override fun getItemViewType(position: Int): Int {
            // The sealed class makes this when cover every case, so no else branch is needed.
            return when (items[position]) {
                is ProgramListItem.Header -> TYPE_HEADER
                is ProgramListItem.ProgramItem -> TYPE_PROGRAM
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Any view type other than TYPE_HEADER gets a program row.
            return if (viewType == TYPE_HEADER) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_catchup_date_header, parent, false)
                HeaderViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_dialog_program, parent, false)
                ProgramViewHolder(view)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // These casts are safe only because getItemViewType gives each item type its own
            // holder type.
            when (val item = items[position]) {
                is ProgramListItem.Header -> (holder as HeaderViewHolder).bind(item.date)
                is ProgramListItem.ProgramItem -> (holder as ProgramViewHolder).bind(item.program)
            }
        }

        override fun getItemCount() = items.size

        inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val headerText: TextView = view.findViewById(R.id.date_header_text)
            fun bind(date: String) {
                headerText.text = date
            }
        }

        inner class ProgramViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val programTitle: TextView = view.findViewById(R.id.program_title)
            private val programTime: TextView = view.findViewById(R.id.program_time)
            private val playIcon: ImageView = view.findViewById(R.id.play_icon)
            private val catchupIcon: ImageView = view.findViewById(R.id.catchup_icon)
            private val liveIcon: ImageView = view.findViewById(R.id.live_icon)

            /**
             * Decides live and catchup state from the clock at bind time, so the icons do not
             * update while a row stays bound.
             */
            fun bind(program: Program) {
                // Set title
                programTitle.text = program.title ?: "Unknown Program"

                // Format time
                val startTimeStr = program.startTime?.let { timeFormat.format(it) } ?: "--:--"
                val endTimeStr = program.endTime?.let { timeFormat.format(it) } ?: "--:--"
                programTime.text = "$startTimeStr - $endTimeStr"

                // Determine program status
                val currentTime = System.currentTimeMillis()
                // A missing start counts as epoch 0, so the program has always started. A missing
                // end counts as Long.MAX_VALUE, so the program is never past. A program with no
                // end time and a start already passed therefore shows as live.
                val startTimeMs = program.startTime?.time ?: 0L
                val endTimeMs = program.endTime?.time ?: Long.MAX_VALUE

                val isPast = endTimeMs < currentTime
                // A program is current when now is in the range from start, included, to end,
                // excluded. At exactly its end time it is past, not live.
                val isCurrent = startTimeMs <= currentTime && endTimeMs > currentTime

                val channelHasCatchup = currentChannel?.hasCatchup == true
                // All three must hold: the program has ended, the channel allows catchup, and the
                // program allows catchup. A past program on a channel without catchup shows no
                // icons.
                val showCatchup = isPast && channelHasCatchup && program.hasCatchup
                // The play icon and the catchup icon always have the same visibility.
                val showPlayIcon = showCatchup
                val showLiveIcon = isCurrent

                // GONE takes hidden icons out of the layout, so the row's other views move into
                // the freed space.
                liveIcon.visibility = if (showLiveIcon) View.VISIBLE else View.GONE
                playIcon.visibility = if (showPlayIcon) View.VISIBLE else View.GONE
                catchupIcon.visibility = if (showCatchup) View.VISIBLE else View.GONE

                android.util.Log.d("FullscreenPlayerActivity", "DIALOG BIND: ${program.title}")
                android.util.Log.d("FullscreenPlayerActivity", "  - isLive=$showLiveIcon, liveIcon=${if (showLiveIcon) "VISIBLE" else "GONE"}")
                android.util.Log.d("FullscreenPlayerActivity", "  - isCatchup=$showPlayIcon, playIcon=${if (showPlayIcon) "VISIBLE" else "GONE"}, catchupIcon=${if (showCatchup) "VISIBLE" else "GONE"}")
                android.util.Log.d("FullscreenPlayerActivity", "  - liveIcon tint=${liveIcon.imageTintList}, playIcon tint=${playIcon.imageTintList}")
                android.util.Log.d("FullscreenPlayerActivity", "  - programTitle color=${programTitle.currentTextColor}, programTime color=${programTime.currentTextColor}")

                // Selecting the title lets a marquee scroll while the row has focus.
                // onProgramFocus is called only when focus is gained, not when it is lost.
                itemView.setOnFocusChangeListener { _, hasFocus ->
                    programTitle.isSelected = hasFocus
                    android.util.Log.d("FullscreenPlayerActivity", "DIALOG FOCUS CHANGE: ${program.title}, hasFocus=$hasFocus")
                    android.util.Log.d("FullscreenPlayerActivity", "  - After focus: programTitle color=${programTitle.currentTextColor}, liveIcon tint=${liveIcon.imageTintList}")

                    if (hasFocus) {
                        onProgramFocus(program)
                    }
                }

                // Clicks reach onProgramClick for every program, whatever icons it shows, so the
                // callback must decide what it can play.
                itemView.setOnClickListener {
                    onProgramClick(program)
                }
            }
        }
    }

    companion object {
        private const val TAG = "FullscreenPlayerActivity"
        /** The newest player instance; older instances' pending loads compare against it and stop. */
        private var activityRef = java.lang.ref.WeakReference<FullscreenPlayerActivity>(null)
        /**
         * Channel switches closer together than 200 ms are the ones the debounce timestamp is
         * meant to filter.
         */
        private const val CHANNEL_SWITCH_DEBOUNCE_MS = 200L
        /**
         * The progress step is 60 seconds, twice SEEK_INCREMENT's 30 seconds; both are in
         * milliseconds.
         */
        private const val PROGRESS_SEEK_INCREMENT = 60_000L
        private const val CONTROLS_TIMEOUT = 5000L
        private const val SEEK_INCREMENT = 30000L
        /**
         * The threshold counts items from the end of the loaded list, not a position from the
         * start.
         */
        private const val LOAD_MORE_THRESHOLD = 10  // Trigger load more when this many items from end
        private const val CATCHUP_CONTENT_TYPE = "catchup"

        // Intent extras
        const val EXTRA_CONTENT_URL = "content_url"
        const val EXTRA_CONTENT_TYPE = "content_type"
        const val EXTRA_CHANNEL_ID = "channel_id"
        const val EXTRA_CHANNEL_NAME = "channel_name"
        const val EXTRA_CHANNEL_LOGO = "channel_logo"
        const val EXTRA_PROGRAM_TITLE = "program_title"
        const val EXTRA_PROGRAM_DESCRIPTION = "program_description"
        const val EXTRA_PROGRAM_START_TIME = "program_start_time"
        const val EXTRA_PROGRAM_END_TIME = "program_end_time"
        const val EXTRA_USE_SHARED_PLAYER = "use_shared_player"
        const val EXTRA_PLAYBACK_POSITION = "playback_position"
        const val EXTRA_HAS_PREVIEW = "has_preview"

        // Recording playback
        const val EXTRA_RECORDING_PLAYBACK = "recording_playback"

        // Pre-verified PIN status (starts playback without re-asking PIN)
        const val EXTRA_ADULT_PIN_VERIFIED = "adult_pin_verified"

        // Standalone mode
        const val EXTRA_STANDALONE_CATCHUP = "standalone_catchup"

        // Pass full channel objects instead of just URLs
        const val EXTRA_CHANNELS_LIST = "channels_list"
        const val EXTRA_CHANNEL_IS_ADULT = "channel_is_adult"
        const val EXTRA_CHANNEL_HAS_CATCHUP = "channel_has_catchup"
        const val EXTRA_CHANNEL_TV_ARCHIVE_ID = "channel_tv_archive_id"

        // Activity result extras — returned to the caller when activity finishes
        const val RESULT_CHANNEL_ID = "result_channel_id"
        const val RESULT_PROGRAM_START_TIME = "result_program_start_time"
        const val RESULT_PLAYBACK_POSITION = "result_playback_position"

        // Content types
        const val TYPE_VOD = "vod"
        const val TYPE_LIVE = "live"
        const val TYPE_CATCHUP = "catchup"
    }

}
