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
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.adapters.ChannelListAdapter
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.fragments.newepg.NewEpgTvFragment
import com.pridavo.oneplay.fragments.player.settings.PlayerSettingsTvView
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.player.MultiscreenManager
import com.pridavo.oneplay.utils.DebugWindowSettings
import com.pridavo.oneplay.utils.DeviceTypeDetector
import com.pridavo.oneplay.utils.OrientationUtils
import com.pridavo.oneplay.utils.RemoteLogger
import com.pridavo.oneplay.utils.SystemUiUtils
import com.pridavo.oneplay.utils.UserPreferences
import com.pridavo.oneplay.utils.WakeLockManager
import com.pridavo.oneplay.viewmodel.FullscreenPlayerViewModel
import com.pridavo.oneplay.views.player.ChannelOverlayView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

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
    private lateinit var controlsBackground: View
    internal lateinit var tvTitle: TextView
    internal lateinit var tvSubtitle: TextView
    private lateinit var tvChannelInfo: TextView
    private lateinit var ivChannelLogoOverlay: ImageView
    private lateinit var playbackControlsContainer: View
    private lateinit var utilityButtonsContainer: View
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
    private lateinit var progressContainer: View

    // Top-left channel info
    private lateinit var tvChannelNameTop: TextView
    private lateinit var tvDatetimeTop: TextView
    internal lateinit var currentProgramContainer: View
    internal lateinit var tvCurrentTimeOverlay: TextView
    private lateinit var btnPrevious: ImageView
    private lateinit var btnPlayPause: ImageView
    private lateinit var btnNext: ImageView

    private lateinit var seekBar: SeekBar
    private lateinit var tvTotalTime: TextView

    // Stream badges
    private lateinit var badgeAudio: TextView
    private lateinit var badgeFhd: TextView
    private lateinit var badgeFps: TextView
    private lateinit var badgeLive: TextView

    // Overlay program info
    internal lateinit var tvCurrentProgramTitle: TextView
    private lateinit var tvCurrentTime: TextView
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
    private lateinit var channelListAdapter: ChannelListAdapter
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
                url = data.getStringExtra("channel_stream_url"),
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
    internal lateinit var channelsPaginationRepository: EpgRepository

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

        // Views are bound first, then the player, then controls, and processIntent runs only after
        // all three.
        setupViews()
        setupPlayer()
        setupControls()
        hideSystemUI()

        WakeLockManager.acquireFireOSWakeLock(this, "FullscreenPlayer-Active")

        processIntent()

        // findViewById may return null here, and the safe call below tolerates a layout without
        // this view.
        val peerCount = findViewById<TextView>(R.id.tv_p2p_seeders)
        val debugWindowSettings = DebugWindowSettings(this)
        lifecycleScope.launch {
            // repeatOnLifecycle re-runs the block on every resume, so a debug setting changed
            // elsewhere takes effect when the user comes back.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                peerCount?.visibility = if (debugWindowSettings.isEnabled) View.VISIBLE else View.GONE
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

    companion object {
        private const val TAG = "FullscreenPlayerActivity"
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
