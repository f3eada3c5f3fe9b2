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
package com.pridavo.oneplay.activities

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.SimpleExoPlayer
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.utils.PinManager
import com.pridavo.oneplay.utils.RemoteLogger
import com.pridavo.oneplay.viewmodel.FullscreenPlayerViewModel
import java.util.Date

/**
 * Activity that holds the playback state of the fullscreen player. Most fields are filled from the
 * intent in processIntent and are partly kept across later intents when a catchup runs inside the
 * same player.
 */
class FullscreenPlayerActivity : BaseActivity() {

    // UI Components
    lateinit var tvTitle: TextView
    /**
     * Written by processIntent together with tvTitle. Live shows the channel name over the program
     * title, catchup swaps them to program over channel, and VOD shows only the program title with
     * an empty subtitle.
     */
    lateinit var tvSubtitle: TextView
    private lateinit var tvChannelNameTop: TextView
    private lateinit var ivProgramChannelLogo: ImageView
    private lateinit var tvChannelInfo: TextView
    /**
     * The three technical badges are set to GONE on every updateProgramInfoCard call and are never
     * shown by the code here.
     */
    private lateinit var badgeFhd: TextView
    private lateinit var badgeFps: TextView
    private lateinit var badgeAudio: TextView
    /**
     * The seek bar, both seek buttons and tvDurationCombined are made visible on every
     * processIntent call, whatever the content type.
     */
    private lateinit var seekBar: SeekBar
    private lateinit var btnSeekBackward: ImageView
    private lateinit var btnSeekForward: ImageView
    private lateinit var tvDurationCombined: TextView

    /**
     * Must be initialised before processIntent, whose first log line reads viewModel.player.
     */
    lateinit var viewModel: FullscreenPlayerViewModel

    // Content data
    var contentType: String = "vod"
    /**
     * Rebuilt only when the intent carries both a channel id and a name; otherwise the previous
     * channel stays in place.
     */
    var currentChannel: Channel? = null
    var currentProgram: Program? = null
    /**
     * Replaced on every intent; it is null when the extra is missing or is not an ArrayList,
     * because the cast uses as?.
     */
    private var channelsList: ArrayList<Channel>? = null
    private var channelsOffset = 0
    /**
     * True only when contentType is "live" on a cold start or a standalone catchup launch. The
     * shared-player catchup path forces it to false.
     */
    var isLiveContent = false
        private set
    /**
     * Program length in whole minutes, at least 1. For example, a 90-minute program gives 5400000
     * / 60000 = 90, and a 30-second program gives 0, which is raised to 1.
     */
    private var catchupDurationMinutes = 0
    /**
     * True when the catchup program's window contains the current time, so the catchup is of a
     * program still airing.
     */
    private var isCurrentLiveProgramCatchup = false

    // EPG time tracking
    var programStartTime: Long = 0
    /**
     * Epoch milliseconds, with 0 meaning unknown. A Program object is only built when both times
     * are above 0.
     */
    var programEndTime: Long = 0

    // Catchup seek position (milliseconds) - used when starting catchup from specific position
    var pendingCatchupSeekPositionMs: Long = 0
    /**
     * Set only for catchup content whose intent carries a playback_position extra, even when that
     * position is 0.
     */
    var hasPendingCatchupSeek: Boolean = false

    // Track if content is catchup (for shared player seamless switch)
    // This flag persists after processIntent() overwrites contentType
    private var isCatchupFromLive = false

    // Track if this is a standalone catchup launch vs seamless from live
    private var isStandaloneCatchup: Boolean = false

    // Track if this is a recording playback
    var isRecordingPlayback: Boolean = false
        private set

    // Shared player mode for seamless transition
    private var sharedPlayer: SimpleExoPlayer? = null
    /**
     * When true, processIntent skips the loading indicator and the whole playback start, and only
     * syncs the UI.
     */
    var isUsingSharedPlayer = false
        private set

    /**
     * Overwritten only by a catchup intent with a non-empty URL, so a later live or VOD intent
     * leaves the last catchup URL in place.
     */
    private var currentCatchupStreamUrl: String? = null

    /**
     * Long.MIN_VALUE means no override. Otherwise it holds the resume position to display while
     * the pending seek has not yet been applied.
     */
    private var catchupDisplayPositionOverrideMs: Long = Long.MIN_VALUE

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
                logoUrl = channelLogoUrl ?: "",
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
            if (!viewModel.isP2PActive() && contentType == "live") {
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
                        logoUrl = channelLogoUrl ?: "",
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

}
