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
package com.pridavo.oneplay.activities

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.fragments.newepg.NewEpgTvFragment
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.player.ActivePlayerManager
import com.pridavo.oneplay.player.MultiscreenManager
import com.pridavo.oneplay.views.player.ChannelOverlayView
import kotlinx.coroutines.Job

class FullscreenPlayerActivity : BaseActivity() {

    companion object {
        private const val TAG = "FullscreenPlayerActivity"
    }

    private lateinit var multiscreenContainer: FrameLayout
    private lateinit var tvTitle: TextView
    private lateinit var tvSubtitle: TextView
    /**
     * These two labels are nullable, so visibility changes reach them through ?. and are skipped
     * when they are absent, while the lateinit views must be assigned before setupChannelOverlay's
     * callbacks run or Kotlin throws UninitializedPropertyAccessException.
     */
    private var tvTotalTime: TextView? = null
    private var tvCurrentTime: TextView? = null
    private lateinit var seekBar: SeekBar

    // Channel overlay
    private lateinit var channelOverlay: ChannelOverlayView

    // Side seek buttons
    private lateinit var btnSeekBackward: ImageView
    private lateinit var btnSeekForward: ImageView

    // Combined time display
    private lateinit var tvDurationCombined: TextView

    // Multi-screen state
    private var multiscreenManager: MultiscreenManager? = null
    /**
     * Overlay picks go to the grid only when this flag is set and multiscreenManager is non-null;
     * otherwise they play in the single player.
     */
    private var isInMultiscreenMode = false

    /** Track which multiscreen cell we are replacing/adding from the overlay */
    private var multiscreenTargetCellIndex: Int = 0
    /**
     * With the initial values (not adding, index 0), a first pick replaces cell 0. After any
     * multiscreen pick the flag becomes true and the index -1, so later picks add screens until
     * other code sets them again.
     */
    private var multiscreenAddingNew: Boolean = false

    private lateinit var controlsRoot: View

    // Content state
    private var contentType: String? = null
    private var isLiveContent: Boolean = false

    // Catchup tracking
    private var isCatchupFromLive: Boolean = false
    private var originalLiveProgram: Program? = null
    private var originalProgramTitle: String? = null
    private var originalProgramStartTime: Long = 0
    private var originalProgramEndTime: Long = 0

    // Current program info (for live/catchup channels)
    private var currentChannel: Channel? = null
    private var currentProgram: Program? = null
    private var programStartTime: Long = 0
    private var programEndTime: Long = 0
    /**
     * Whole minutes derived from programStartTime and programEndTime, never below 1.
     */
    private var catchupDurationMinutes: Int = 0
    private var isCurrentLiveProgramCatchup: Boolean = false

    // API Channel management
    private var channelsList: ArrayList<Channel>? = null
    /**
     * Besides its other uses, this is advanced by the number of unique channels the EPG fragment
     * appends.
     */
    private var channelsOffset = 0
    private var channelStartOffset = 0 // Track start offset for loading earlier channels
    private var hasEarlierChannels = true // Track if there are earlier channels to load
    private var channelsAddedListener: NewEpgTvFragment.OnChannelsAddedListener? = null

    // Overlay programs loading job (to cancel when overlay closes)
    private var overlayProgramsJob: Job? = null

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
        val epgFragment = NewEpgTvFragment.getCurrentInstance()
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
}
