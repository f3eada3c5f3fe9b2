/*
 * Runs up to four independent HLS players side by side, each inside an inflated cell view placed
 * at an absolute position within a host container. A host calls addScreen with the container and a
 * channel. Each call creates a cell and its player, starts playback, recomputes the layout and
 * selects the new cell, which becomes the only one with sound. The cells list, selectedIndex and
 * the enlargement state are shared by every method. Each cell's stored index must match its list
 * position, because selection, volume and the touch handlers compare against it, so a removal
 * re-indexes before anything else reads the cells. Layout is chosen from the cell count, enlarged
 * mode and phone-portrait orientation, and is applied by a posted task once the container has a
 * size; menu choices and D-pad moves either act inside this class or go out through the Listener.
 */
package com.pridavo.oneplay.player

import android.content.Context
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.pridavo.oneplay.R
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.utils.DeviceTypeDetector
import com.pridavo.oneplay.utils.UserAgentManager

/**
 * Manages up to 4 simultaneous [SimpleExoPlayer] instances for multi-screen viewing.
 *
 * Each screen holds an independent player inside a FrameLayout cell.  Only the
 * *selected* screen receives audio at 100 %; all others are muted.
 *
 * Example
 * // 1. Create the manager and pass a link to the host container:
 * val mgr = MultiscreenManager(context)
 * mgr.addScreen(multiscreenContainerView, channel1)
 * mgr.addScreen(multiscreenContainerView, channel2)
 * // 2. Control:
 * mgr.selectCell(0)
 * mgr.enlargeCell(0)
 * // 3. Tear down:
 * mgr.stop()
 */
class MultiscreenManager(
    private val context: Context
) {
    /**
     * MAX_SCREENS caps addScreen and decides whether getMenuOptions offers the add entries.
     * CELL_MARGIN_DP is converted to pixels by dpToPx on every relayout, so the gap between cells
     * scales with screen density.
     */
    companion object {
        private const val TAG            = "MultiscreenManager"
        private const val MAX_SCREENS    = 4
        private const val CELL_MARGIN_DP = 1
    }

    // ------------------------------------------------------------------ //
    //  Public types
    // ------------------------------------------------------------------ //

    /** Callback interface the host (fragment / activity) must implement.  */
    interface Listener {
        /** The user wants to add a screen. */
        fun onRequestAddScreen()
        /** The user wants to search for a channel and add it. */
        fun onRequestSearchAndAdd()
        /** A different cell has been selected (focused). */
        fun onCellSelected(cellIndex: Int, channel: Channel?)
        /** The user wants a full-screen playback of the given channel. */
        fun onRequestFullScreen(cellIndex: Int, channel: Channel)
        /** The user wants to change the channel in this cell. */
        fun onRequestChangeChannel(cellIndex: Int)
        /** The user opened a context/menu on this cell. */
        fun onRequestMenu(cellIndex: Int)
        /** The last remaining cell was removed and it had no channel. */
        fun onMultiscreenExited()
    }

    /** Data holder for a single cell. */
    data class Cell(
        val index: Int,
        val player: SimpleExoPlayer,
        val playerView: PlayerView,
        val cellView: View,          // the root container view for this cell
        var channel: Channel? = null,
        var isSelected: Boolean = false,
        var isPaused: Boolean = false
    )

    /**
     * getMenuOptions returns these entries for a cell and handleMenuOption takes them back;
     * PAUSE/RESUME and ENLARGE_SCREEN/RESTORE_LAYOUT are offered as alternatives depending on the
     * cell's current state.
     */
    enum class MenuOption {
        ADD_SCREEN, SEARCH_AND_ADD, CHANGE_CHANNEL,
        PAUSE, RESUME,
        ENLARGE_SCREEN, RESTORE_LAYOUT,
        FULL_SCREEN, REMOVE_SCREEN
    }

    // ------------------------------------------------------------------ //
    //  State
    // ------------------------------------------------------------------ //

    private val cells: MutableList<Cell> = mutableListOf()
    /**
     * This is the single receiver for outward requests. When it is null, every listener call is
     * skipped through safe calls, so menu and removal actions that only notify the host do
     * nothing.
     */
    private var listener: Listener? = null
    /**
     * Holds the position of the cell that has audio. It stays 0 when there are no cells, and
     * removeScreen briefly sets it to -1 to force a selection callback.
     */
    var selectedIndex: Int = 0
        private set
    /**
     * isEnlarged and enlargedIndex move together: every path that clears one also clears the
     * other, so enlargedIndex is -1 whenever the grid is not enlarged.
     */
    private var isEnlarged: Boolean = false
    var enlargedIndex: Int = -1
        private set
    /** The container the manager populated – needed for laying out children. */
    private var container: ViewGroup? = null

    // ------------------------------------------------------------------ //
    //  Lifecycle
    // ------------------------------------------------------------------ //

    fun setListener(l: Listener?) { listener = l }

    /**
     * Adds a new screen cell containing [channel] after the existing cells.
     *
     * @param container  the parent view (FrameLayout expected)
     * @param channel    initial channel
     */
    fun addScreen(container: ViewGroup, channel: Channel) {
        // A fifth request is dropped with only a log line, so a host that wants feedback has to
        // check cellCount or rely on getMenuOptions hiding the add entries.
        if (cells.size >= MAX_SCREENS) {
            Log.w(TAG, "Max screen count ($MAX_SCREENS) reached – ignoring addScreen")
            return
        }

        // The last container passed wins; relayout, removeScreen and the orientation checks in
        // navigation all read this reference.
        this.container = container
        // The new cell always goes at the end, so its index equals the current size, e.g. 2 when
        // two cells already exist.
        val newIndex = cells.size
        val cell = createCell(newIndex, container)
        cells.add(cell)

        // createCell inflates the view without attaching it, so the view enters the container only
        // here.
        container.addView(cell.cellView)

        // Start playback
        playChannel(newIndex, channel)

        // Reset enlarged state if we were enlarged
        if (isEnlarged) {
            // Adding a cell leaves enlarged mode, so the next relayout uses the plain grid for the
            // new count.
            isEnlarged = false
            enlargedIndex = -1
        }

        // Relayout
        relayout()

        // Auto-select the new screen
        selectCell(newIndex)

        Log.d(TAG, "Screen added (index=$newIndex, total=${cells.size}): ${channel.name}")
    }

    /**
     * Removes the screen at [cellIndex].  If it is the only screen, it is
     * not removed; instead [Listener.onRequestFullScreen] is called for its
     * channel (or onMultiscreenExited if there is none).
     */
    fun removeScreen(cellIndex: Int) {
        if (cellIndex < 0 || cellIndex >= cells.size) return

        // With one cell left, the cell is kept and the host decides. The host is asked for
        // full-screen playback of that channel, or told that multiscreen ended when no channel was
        // ever stored; playChannel returns before storing a channel when streamUrl is null.
        if (cells.size <= 1) {
            // Last screen removed
            val lastChannel = cells[0].channel
            if (lastChannel != null) {
                listener?.onRequestFullScreen(0, lastChannel)
            } else {
                listener?.onMultiscreenExited()
            }
            return
        }

        // Remove the cell
        val cell = cells.removeAt(cellIndex)
        // The player is released before its view leaves the container. A released player cannot be
        // reused, which is why the whole Cell is dropped.
        cell.player.stop()
        cell.player.release()
        // After this, reindexCells must run before the selection fix, because selectCell matches
        // cells by their stored index.
        container?.removeView(cell.cellView)

        // Re-index cells and views
        reindexCells()

        // Fix selection
        val removedSelected = cellIndex == selectedIndex
        // Selection follows the same cell where possible. Removing a cell before it shifts the
        // selection down by one: with cells 0-3 and 2 selected, removing 0 gives selected 1, the
        // same player. Removing the selected last position clamps to the new end: with 3 selected,
        // removing 3 gives 2.
        if (cellIndex < selectedIndex) {
            selectedIndex--
        } else if (selectedIndex >= cells.size) {
            selectedIndex = cells.size - 1
        }

        // Reset enlarged
        if (isEnlarged) {
            // Any removal leaves enlarged mode, just as addScreen does.
            isEnlarged = false
            enlargedIndex = -1
        }

        relayout()
        // target keeps the corrected position. If the removed cell was the selected one,
        // selectedIndex is set to -1 so that selectCell sees a change and calls onCellSelected
        // even though the number is unchanged. For example, removing selected cell 1 of 3 leaves
        // target 1, which is now the former cell 2.
        val target = selectedIndex
        // The selected cell is gone, so the host must hear about the cell that takes its place.
        if (removedSelected) selectedIndex = -1
        // This also gives full volume to the surviving target and hides the borders elsewhere,
        // since the removed player may have had the audio.
        selectCell(target)

        Log.d(TAG, "Screen removed (was index=$cellIndex, remaining=${cells.size})")
    }

    /** Stops all players and clears the container. */
    fun stop() {
        // Every player is stopped and released, so afterwards the manager holds no players; a new
        // addScreen starts again from index 0 with fresh players.
        for (cell in cells) {
            cell.player.stop()
            cell.player.release()
        }
        // The container reference itself is kept, so relayout can still reach it later.
        container?.removeAllViews()
        cells.clear()
        // Resetting to 0 means the first addScreen after stop selects index 0 without a change, so
        // it does not call onCellSelected.
        selectedIndex = 0
        isEnlarged = false
        enlargedIndex = -1
        Log.d(TAG, "Multiscreen stopped")
    }

    // ------------------------------------------------------------------ //
    //  Selection / focus
    // ------------------------------------------------------------------ //

    /**
     * Selects cell [index].  Only the selected cell plays audio at
     * [100 %]; all others are muted.
     */
    fun selectCell(index: Int) {
        // An out-of-range index, including any index while there are no cells, leaves selection
        // and volumes untouched.
        if (index < 0 || index >= cells.size) return

        // previous is captured only to decide whether to notify the host. The loop below runs even
        // when the index does not change, so it also re-applies borders and volumes.
        val previous = selectedIndex
        selectedIndex = index

        for (cell in cells) {
            // The comparison uses the stored Cell.index, which reindexCells keeps equal to the
            // list position.
            val isSelected = cell.index == index
            cell.isSelected = isSelected

            // Update the selection border overlay
            val border = cell.cellView.findViewById<View>(R.id.multiscreen_selection_border)
            // findViewById returns null if the inflated layout lacks the border view, and the safe
            // call then skips it.
            border?.visibility = if (isSelected) View.VISIBLE else View.GONE

            // Volume: 100 % for selected, 0 % for others
            cell.player.volume = if (isSelected) 1.0f else 0f
        }

        // Re-selecting the current cell does not notify the host; this is why the very first cell
        // added, with selectedIndex already 0, produces no onCellSelected.
        if (previous != index) {
            Log.d(TAG, "Cell selected: $index")
            listener?.onCellSelected(index, cells[index].channel)
        }
    }

    /** Navigates selection with D-Pad arrows (direction uses [View.FOCUS_*]). */
    fun navigateSelection(direction: Int): Boolean {
        // Enlarged mode uses its own neighbour rules, because the smaller cells no longer sit in
        // their grid positions.
        val nextIndex = if (isEnlarged) {
            getNextIndexEnlarged(selectedIndex, direction)
        } else {
            getNextIndex(selectedIndex, direction)
        }
        // The Boolean reports whether the key was consumed. False means there is no neighbour in
        // that direction, so the caller can handle the key elsewhere.
        if (nextIndex != null) {
            selectCell(nextIndex)
            return true
        }
        return false
    }

    // ------------------------------------------------------------------ //
    //  Menu interaction (long press / context menu)
    // ------------------------------------------------------------------ //

    fun getMenuOptions(cellIndex: Int): List<MenuOption> {
        // Options are built in a fixed order. For example, with four cells, no enlargement and
        // cell 2 playing, the list is CHANGE_CHANNEL, PAUSE, ENLARGE_SCREEN, FULL_SCREEN,
        // REMOVE_SCREEN.
        val options = mutableListOf<MenuOption>()
        if (cells.size < MAX_SCREENS) {
            options.add(MenuOption.ADD_SCREEN)
            options.add(MenuOption.SEARCH_AND_ADD)
        }
        options.add(MenuOption.CHANGE_CHANNEL)
        // For an unknown index neither PAUSE nor RESUME is offered, but the other entries still
        // are.
        val cell = cells.getOrNull(cellIndex)
        if (cell != null) {
            if (cell.isPaused) {
                options.add(MenuOption.RESUME)
            } else {
                options.add(MenuOption.PAUSE)
            }
        }
        // While another cell is enlarged, this cell gets neither ENLARGE_SCREEN nor
        // RESTORE_LAYOUT; only the enlarged cell can restore the layout.
        if (isEnlarged && enlargedIndex == cellIndex) {
            options.add(MenuOption.RESTORE_LAYOUT)
        } else if (!isEnlarged) {
            options.add(MenuOption.ENLARGE_SCREEN)
        }
        options.add(MenuOption.FULL_SCREEN)
        // REMOVE_SCREEN is hidden when there is a single cell, matching removeScreen, which never
        // removes the last one.
        if (cells.size > 1) {
            options.add(MenuOption.REMOVE_SCREEN)
        }
        return options
    }

    /** Call this from the fragment after the menu option is picked. */
    fun handleMenuOption(option: MenuOption, cellIndex: Int) {
        // Choices aimed at the host are forwarded through the listener; layout and playback
        // choices act here directly.
        when (option) {
            MenuOption.ADD_SCREEN -> listener?.onRequestAddScreen()
            MenuOption.SEARCH_AND_ADD -> listener?.onRequestSearchAndAdd()
            MenuOption.CHANGE_CHANNEL -> listener?.onRequestChangeChannel(cellIndex)
            MenuOption.PAUSE -> pauseCell(cellIndex)
            MenuOption.RESUME -> resumeCell(cellIndex)
            MenuOption.ENLARGE_SCREEN -> enlargeCell(cellIndex)
            MenuOption.RESTORE_LAYOUT -> restoreLayout()
            MenuOption.FULL_SCREEN -> {
                // FULL_SCREEN does nothing when the cell has no channel, because the callback
                // needs a non-null Channel.
                val ch = cells.getOrNull(cellIndex)?.channel
                if (ch != null) listener?.onRequestFullScreen(cellIndex, ch)
            }
            MenuOption.REMOVE_SCREEN -> removeScreen(cellIndex)
        }
    }

    // ------------------------------------------------------------------ //
    //  Enlarge / Restore
    // ------------------------------------------------------------------ //

    fun enlargeCell(index: Int) {
        if (index < 0 || index >= cells.size) return
        // State is set before relayout because the posted layout task reads isEnlarged and
        // enlargedIndex only when it runs; selecting afterwards gives the enlarged cell the audio.
        isEnlarged = true
        enlargedIndex = index
        relayout()
        selectCell(index)
        Log.d(TAG, "Cell $index enlarged")
    }

    fun restoreLayout() {
        // This clears only the enlarged layout; selection and audio stay on whichever cell had
        // them.
        if (!isEnlarged) return
        isEnlarged = false
        enlargedIndex = -1
        relayout()
        Log.d(TAG, "Layout restored to normal grid")
    }

    // ------------------------------------------------------------------ //
    //  Pause / Resume
    // ------------------------------------------------------------------ //

    fun pauseCell(cellIndex: Int) {
        // Only playWhenReady changes, so the player keeps its media and position. isPaused is what
        // getMenuOptions reads to offer RESUME.
        val cell = cells.getOrNull(cellIndex) ?: return
        cell.player.playWhenReady = false
        cell.isPaused = true
        Log.d(TAG, "Cell $cellIndex paused")
    }

    /**
     * Resuming does not touch volume, so an unselected cell stays muted.
     */
    fun resumeCell(cellIndex: Int) {
        val cell = cells.getOrNull(cellIndex) ?: return
        cell.player.playWhenReady = true
        cell.isPaused = false
        Log.d(TAG, "Cell $cellIndex resumed")
    }

    /**
     * Every cell is marked paused, so afterwards each cell's menu offers RESUME.
     */
    fun pauseAll() {
        for (cell in cells) {
            cell.player.playWhenReady = false
            cell.isPaused = true
        }
        Log.d(TAG, "All players paused")
    }

    fun resumeAll() {
        for (cell in cells) {
            cell.player.playWhenReady = true
            cell.isPaused = false
        }
        Log.d(TAG, "All players resumed")
    }

    // ------------------------------------------------------------------ //
    //  Channel management
    // ------------------------------------------------------------------ //

    /** Plays (or replays) [channel] in cell [cellIndex]. */
    fun playChannel(cellIndex: Int, channel: Channel) {
        // A channel without a streamUrl is ignored entirely: the cell keeps its previous channel,
        // overlay and stream.
        val cell = cells.getOrNull(cellIndex) ?: return
        val streamUrl = channel.streamUrl ?: return

        // The channel is stored before the stream is prepared, so getChannel and FULL_SCREEN see
        // it while the stream is still loading.
        cell.channel = channel

        // Update channel info overlay
        val channelNameView = cell.cellView.findViewById<TextView>(R.id.tv_multiscreen_channel_name)
        channelNameView?.text = channel.name ?: ""
        val channelLogoView = cell.cellView.findViewById<ImageView>(R.id.iv_multiscreen_channel_logo)
        // When there is no logo, the image is cleared so that a logo from a channel played earlier
        // in this cell does not linger.
        if (channelLogoView != null && !channel.logo.isNullOrEmpty()) {
            Glide.with(context).load(channel.logo).into(channelLogoView)
        } else if (channelLogoView != null) {
            Glide.with(context).clear(channelLogoView)
        }

        // Each call builds a fresh HTTP factory with the user agent from UserAgentManager,
        // 15-second connect and read timeouts, and redirects allowed between http and https.
        val userAgent = UserAgentManager.getOrGenerateUserAgent()
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setConnectTimeoutMs(15000)
            .setReadTimeoutMs(15000)
            .setAllowCrossProtocolRedirects(true)

        // DefaultDataSource sends network URIs to the HTTP factory and also handles non-network
        // URIs such as local files.
        val dataSourceFactory = DefaultDataSource.Factory(context, httpDataSourceFactory)
        // The stream is always treated as HLS, whatever the URL looks like.
        val source = HlsMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(streamUrl))

        // Stopping first drops the old media before the new source is set and prepared, so
        // replacing a channel reuses the same player.
        cell.player.stop()
        cell.player.setMediaSource(source)
        cell.player.prepare()
        cell.player.playWhenReady = true
        // isPaused is cleared because playback restarts. Volume is then derived again from
        // isSelected, so replacing the channel of the selected cell keeps its sound, while a cell
        // just created by addScreen stays muted until selectCell runs.
        cell.isPaused = false

        // Ensure correct volume state
        cell.player.volume = if (cell.isSelected) 1.0f else 0f

        Log.d(TAG, "Playing channel '${channel.name}' in cell $cellIndex")
    }

    /**
     * Replaces the channel in [cellIndex] without recreating the cell.
     */
    fun replaceChannel(cellIndex: Int, channel: Channel) {
        // There is no separate path: replacing a channel reuses playChannel on the existing cell
        // and player.
        playChannel(cellIndex, channel)
    }

    /** Returns the currently playing channel in [cellIndex], or null. */
    fun getChannel(cellIndex: Int): Channel? = cells.getOrNull(cellIndex)?.channel

    /** Number of active cells. */
    val cellCount: Int get() = cells.size
    val isEnlargedMode: Boolean get() = isEnlarged

    // ------------------------------------------------------------------ //
    //  Cell creation
    // ------------------------------------------------------------------ //

    private fun createCell(index: Int, parent: ViewGroup): Cell {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false, so the parent only supplies layout params; addScreen adds the
        // view itself.
        val cellView = inflater.inflate(R.layout.item_multiscreen_cell, parent, false)

        val playerView = cellView.findViewById<PlayerView>(R.id.multiscreen_player_view).apply {
            // Built-in controls are disabled so that touches reach the gesture detector;
            // RESIZE_MODE_FIT letterboxes the video inside the cell.
            useController = false
            resizeMode = com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT
        }

        // Each cell owns its player, which removeScreen or stop releases.
        val player = createPlayer()
        playerView.player = player

        // Gesture detector for tap, double-tap (context menu), long-press (context menu)
        val gesture = GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                // index is captured by value when the cell is created, so these handlers keep
                // pointing at the original position until reindexCells installs new ones.
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    selectCell(index)
                    return true
                }

                // Double-tap and long-press both select the cell first, so the menu acts on a cell
                // that already has the audio. On phones the host is asked for a menu; other
                // devices go to showContextMenu.
                override fun onDoubleTap(e: MotionEvent): Boolean {
                    selectCell(index)
                    // Double-tap opens the cell menu
                    if (isPhoneDevice()) {
                        listener?.onRequestMenu(index)
                    } else {
                        showContextMenu(index)
                    }
                    return true
                }

                override fun onLongPress(e: MotionEvent) {
                    selectCell(index)
                    if (isPhoneDevice()) {
                        listener?.onRequestMenu(index)
                    } else {
                        showContextMenu(index)
                    }
                }
            }
        )

        // Returning true consumes every touch event, so the cell view receives the whole gesture
        // sequence and the detector can recognise taps, double-taps and long-presses.
        cellView.setOnTouchListener { _, event ->
            gesture.onTouchEvent(event)
            true
        }

        // Focusable cells can take D-pad focus, but selection itself is tracked separately in
        // selectedIndex.
        cellView.isFocusable = true
        cellView.isFocusableInTouchMode = true

        // Hide selection border initially
        cellView.findViewById<View?>(R.id.multiscreen_selection_border)?.visibility = View.GONE

        // The cell starts unselected, not paused and without a channel; playChannel fills in the
        // channel.
        return Cell(index = index, player = player, playerView = playerView, cellView = cellView)
    }

    private fun createPlayer(): SimpleExoPlayer {
        val renderersFactory = PlaybackDefaults.renderers(context)

        // Small buffers keep four parallel streams light. Loading aims for between 5 and 15
        // seconds of media, and playback starts after 1.5 seconds, or after 3 seconds following a
        // rebuffer. No back buffer is kept.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                /* minBufferMs */ 5000,
                /* maxBufferMs */ 15000,
                /* bufferForPlaybackMs */ 1500,
                /* bufferForPlaybackAfterRebufferMs */ 3000
            )
            .setBackBuffer(0, false)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()

        return SimpleExoPlayer.Builder(context, renderersFactory)
            .setLoadControl(loadControl)
            .build().apply {
                // Network wake mode holds CPU and Wi-Fi wake locks during playback. Volume starts
                // at 0, so a new player stays silent until selectCell chooses it.
                setWakeMode(C.WAKE_MODE_NETWORK)
                volume = 0f
            }
    }

    // ------------------------------------------------------------------ //
    //  Context menu (for D-Pad / TV)
    // ------------------------------------------------------------------ //

    private fun showContextMenu(cellIndex: Int) {
        // Only logs the request; no menu is shown here.
        Log.d(TAG, "Context menu requested for cell $cellIndex")
    }

    // ------------------------------------------------------------------ //
    //  Layout
    // ------------------------------------------------------------------ //

    private fun reindexCells() {
        // Only cells whose stored index differs from their position are replaced. For example,
        // removing position 1 from four cells leaves stored indexes 0, 2 and 3, and the last two
        // become 1 and 2.
        for (i in 0 until cells.size) {
            if (cells[i].index != i) {
                // copy gives a new Cell with the same player, views and flags; only the index
                // changes.
                cells[i] = cells[i].copy(index = i)
                // Rebind gesture handlers to the new index
                val newIndex = i
                // A new detector is needed because the old handlers captured the old index.
                // Without it, a tap would select the wrong cell, or an out-of-range index that
                // selectCell ignores.
                val gesture = GestureDetector(
                    context,
                    object : GestureDetector.SimpleOnGestureListener() {
                        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                            selectCell(newIndex)
                            return true
                        }

                        override fun onDoubleTap(e: MotionEvent): Boolean {
                            selectCell(newIndex)
                            if (isPhoneDevice()) {
                                listener?.onRequestMenu(newIndex)
                            } else {
                                showContextMenu(newIndex)
                            }
                            return true
                        }

                        override fun onLongPress(e: MotionEvent) {
                            selectCell(newIndex)
                            if (isPhoneDevice()) {
                                listener?.onRequestMenu(newIndex)
                            } else {
                                showContextMenu(newIndex)
                            }
                        }
                    }
                )
                // Setting a new touch listener replaces the old one on the same view.
                cells[i].cellView.setOnTouchListener { _, event ->
                    gesture.onTouchEvent(event)
                    true
                }
            }
        }
    }

    private fun relayout() {
        // Nothing happens before addScreen has supplied a container.
        val vg = container ?: return
        // Posting defers the work to the container's message queue, normally after a layout pass,
        // so width and height are measured. It also means the state is read when the task runs,
        // not when relayout is called.
        vg.post {
            val totalW = vg.width
            val totalH = vg.height
            // If the container still has no size, the layout is skipped and the cells keep their
            // current params until the next relayout.
            if (totalW == 0 || totalH == 0) return@post

            // The margin is 1 dp in pixels, e.g. 3 px at density 3.0.
            val margin = dpToPx(CELL_MARGIN_DP)

            // Enlarged mode takes precedence over the per-count grids.
            if (isEnlarged) {
                if (isPhonePortrait(totalW, totalH)) {
                    layoutEnlargedPhonePortrait(totalW, totalH, margin)
                } else {
                    layoutEnlarged(totalW, totalH, margin)
                }
                return@post
            }

            // Phone portrait layout (phone only, vertical)
            if (isPhonePortrait(totalW, totalH)) {
                // A count outside 1 to 4 matches no branch, so an empty manager lays out nothing.
                when (cells.size) {
                    1 -> layoutOneScreenPhonePortrait(totalW, totalH, margin)
                    2 -> layoutTwoScreensPhonePortrait(totalW, totalH, margin)
                    3 -> layoutThreeScreensPhonePortrait(totalW, totalH, margin)
                    4 -> layoutFourScreensPhonePortrait(totalW, totalH, margin)
                }
                return@post
            }

            // As in portrait, zero cells match no branch here.
            when (cells.size) {
                1 -> layoutOneScreen(totalW, totalH, margin)
                2 -> layoutTwoScreens(totalW, totalH, margin)
                3 -> layoutThreeScreens(totalW, totalH, margin)
                4 -> layoutFourScreens(totalW, totalH, margin)
            }
        }
    }

    /**
     * All three tests must pass: the device is classed as mobile, the container is taller than it
     * is wide, and the configuration reports portrait. A zero-size container fails the height
     * test.
     */
    private fun isPhonePortrait(totalWidth: Int, totalHeight: Int): Boolean {
        return isPhoneDevice() && totalHeight > totalWidth &&
                context.resources.configuration.orientation ==
                        android.content.res.Configuration.ORIENTATION_PORTRAIT
    }

    private fun isPhoneDevice(): Boolean = DeviceTypeDetector.isMobile(context)

    // ---- Landscape layouts (TV + phone landscape) ---- //

    private fun layoutOneScreen(totalWidth: Int, totalHeight: Int, margin: Int) {
        // 16:9, max 45% width, 55% height, centered and raised by 5% of the height
        val maxCellW = (totalWidth * 0.45).toInt()
        val maxCellH = (totalHeight * 0.55).toInt()
        // At 1920x1080 the slot is 864x594 at x 528, y 243 - 54 = 189. fit16x9 makes it 864x486 at
        // y 243, which is the vertical centre of 297 raised by 54 px.
        val rect = fit16x9((totalWidth - maxCellW) / 2, (totalHeight - maxCellH) / 2 - (totalHeight * 0.05).toInt(),
            maxCellW, maxCellH)
        applyRect(cells[0], rect)
    }

    private fun layoutTwoScreens(totalWidth: Int, totalHeight: Int, margin: Int) {
        // Three margins (left, between and right) are subtracted before halving. At 1920x1080 with
        // a 1 px margin each slot is 958x1078, and fit16x9 gives a 958x538 cell centred at y 271.
        val halfW = (totalWidth - margin * 3) / 2
        val y = margin
        val cellH = totalHeight - margin * 2
        val left = fit16x9(margin, y, halfW, cellH)
        val right = fit16x9(margin + halfW + margin, y, halfW, cellH)
        applyRect(cells[0], left)
        applyRect(cells[1], right)
    }

    private fun layoutThreeScreens(totalWidth: Int, totalHeight: Int, margin: Int) {
        val leftW = (totalWidth - margin * 3) / 2
        // rightW takes whatever width leftW leaves, so an odd pixel from integer halving goes to
        // the right column.
        val rightW = totalWidth - leftW - margin * 3
        val rightH = (totalHeight - margin * 3) / 2
        // The left slot spans the full height while the right two split it. At 1920x1080 with a 1
        // px margin all three still come out 958x538, because they are limited by width; the left
        // one is centred vertically.
        val left = fit16x9(margin, margin, leftW, totalHeight - margin * 2)
        val top = fit16x9(leftW + margin * 2, margin, rightW, rightH)
        val bottom = fit16x9(leftW + margin * 2, margin + rightH + margin, rightW, rightH)
        applyRect(cells[0], left)
        applyRect(cells[1], top)
        applyRect(cells[2], bottom)
    }

    private fun layoutFourScreens(totalWidth: Int, totalHeight: Int, margin: Int) {
        // Equal 2x2 slots, ordered row by row, matching navigateGrid4.
        val cellW = (totalWidth - margin * 3) / 2
        val cellH = (totalHeight - margin * 3) / 2
        val tl = fit16x9(margin, margin, cellW, cellH)
        val tr = fit16x9(margin + cellW + margin, margin, cellW, cellH)
        val bl = fit16x9(margin, margin + cellH + margin, cellW, cellH)
        val br = fit16x9(margin + cellW + margin, margin + cellH + margin, cellW, cellH)
        applyRect(cells[0], tl)
        applyRect(cells[1], tr)
        applyRect(cells[2], bl)
        applyRect(cells[3], br)
    }

    // ---- Phone portrait layouts ---- //

    private fun layoutOneScreenPhonePortrait(totalWidth: Int, totalHeight: Int, margin: Int) {
        // At 1080x2340 with a 3 px margin, the slot is 1074x982 at y 434 (32% of the 1358 px left
        // over). fit16x9 gives 1074x604, centred to y 623.
        val maxCellW = totalWidth - margin * 2
        val maxCellH = (totalHeight * 0.42).toInt()
        val rect = fit16x9(margin, ((totalHeight - maxCellH) * 0.32).toInt(), maxCellW, maxCellH)
        applyRect(cells[0], rect)
    }

    private fun layoutTwoScreensPhonePortrait(totalWidth: Int, totalHeight: Int, margin: Int) {
        val cellW = totalWidth - margin * 2
        // Two full-width rows each take half of the height left after three margins.
        val cellH = (totalHeight - margin * 3) / 2
        val top = fit16x9(margin, margin, cellW, cellH)
        val bottom = fit16x9(margin, margin + cellH + margin, cellW, cellH)
        applyRect(cells[0], top)
        applyRect(cells[1], bottom)
    }

    private fun layoutThreeScreensPhonePortrait(totalWidth: Int, totalHeight: Int, margin: Int) {
        // The top cell gets 58% of the height left after margins, and the bottom pair shares the
        // rest side by side. At 2340 px with a 3 px margin, topH is 1351 and botH 980.
        val topH = ((totalHeight - margin * 3) * 0.58).toInt()
        val botH = totalHeight - topH - margin * 3
        val botW = (totalWidth - margin * 3) / 2
        val top = fit16x9(margin, margin, totalWidth - margin * 2, topH)
        val botLeft = fit16x9(margin, topH + margin * 2, botW, botH)
        val botRight = fit16x9(margin + botW + margin, topH + margin * 2, botW, botH)
        applyRect(cells[0], top)
        applyRect(cells[1], botLeft)
        applyRect(cells[2], botRight)
    }

    private fun layoutFourScreensPhonePortrait(totalWidth: Int, totalHeight: Int, margin: Int) {
        // Four cells in portrait reuse the landscape 2x2 arrangement, which is why navigateGrid4
        // does not check orientation.
        layoutFourScreens(totalWidth, totalHeight, margin)
    }

    // ---- Enlarged layouts ---- //

    private fun layoutEnlarged(totalWidth: Int, totalHeight: Int, margin: Int) {
        // The main cell gets 70% of the width left after three margins. At 1920x1080 with 4 cells
        // and a 1 px margin, mainW is 1341, sideW 576 and each side slot 358 high, which fit16x9
        // turns into 576x324.
        val mainW = ((totalWidth - margin * 3) * 0.7).toInt()
        val sideW = totalWidth - mainW - margin * 3
        // otherSlots keeps list order, which is both the top-to-bottom order of the side column
        // and the order getNextIndexEnlarged walks.
        val otherSlots = cells.filter { it.index != enlargedIndex }
        // The column height, minus one margin per gap, is shared evenly. With no other cells sideH
        // is 0 and the loop below does nothing.
        val sideH = if (otherSlots.isEmpty()) 0
                    else (totalHeight - margin * (otherSlots.size + 1)) / otherSlots.size

        val main = fit16x9(margin, margin, mainW, totalHeight - margin * 2)
        // Apply enlarged rect to the enlarged cell
        cells.getOrNull(enlargedIndex)?.let { applyRect(it, main) }

        var y = margin
        for (slot in otherSlots) {
            val small = fit16x9(margin + mainW + margin, y, sideW, sideH)
            applyRect(slot, small)
            // y advances by one slot plus a margin, stacking the slots from the top.
            y += sideH + margin
        }
    }

    private fun layoutEnlargedPhonePortrait(totalWidth: Int, totalHeight: Int, margin: Int) {
        val mainW = totalWidth - margin * 2
        // The main cell gets 66% of the height left after three margins; the other cells share one
        // row beneath it, each of equal width after the per-gap margins.
        val mainH = ((totalHeight - margin * 3) * 0.66).toInt()
        val otherSlots = cells.filter { it.index != enlargedIndex }
        val smallY = margin + mainH + margin
        val smallW = if (otherSlots.isEmpty()) 0
                     else (totalWidth - margin * (otherSlots.size + 1)) / otherSlots.size
        // smallH is whatever height remains below the main cell.
        val smallH = totalHeight - smallY - margin

        val main = fit16x9(margin, margin, mainW, mainH)
        cells.getOrNull(enlargedIndex)?.let { applyRect(it, main) }

        var x = margin
        for (slot in otherSlots) {
            val small = fit16x9(x, smallY, smallW, smallH)
            applyRect(slot, small)
            x += smallW + margin
        }
    }

    // ---- 16:9 fitting helpers ---- //

    private data class CellRect(val x: Int, val y: Int, val w: Int, val h: Int)

    private fun fit16x9(slotX: Int, slotY: Int, slotW: Int, slotH: Int): CellRect {
        // First try width-constrained
        var w = slotW
        /**
         * Integer arithmetic truncates, so widths and heights round down.
         */
        var h = slotW * 9 / 16
        /**
         * If the width-limited height would overflow the slot, the height is pinned and the width
         * shrinks instead. For example, a 576x300 slot first gives h 324, then h 300 and w 533,
         * offset by 21 px to centre it horizontally.
         */
        if (h > slotH) {
            h = slotH
            w = slotH * 16 / 9
        }
        /**
         * Leftover space is split evenly, so the cell is centred in its slot.
         */
        val x = slotX + (slotW - w) / 2
        val y = slotY + (slotH - h) / 2
        return CellRect(x, y, w, h)
    }

    private fun applyRect(cell: Cell, rect: CellRect) {
        val view = cell.cellView
        // A new params object replaces the old one each time. leftMargin and topMargin act as
        // absolute offsets because FrameLayout places children without gravity at the top-left,
        // which is why the container is expected to be a FrameLayout.
        val lp = FrameLayout.LayoutParams(rect.w, rect.h)
        lp.leftMargin = rect.x
        lp.topMargin = rect.y
        view.layoutParams = lp
    }

    // ------------------------------------------------------------------ //
    //  Helpers
    // ------------------------------------------------------------------ //

    /** Left/Right/Up/Down navigation for the grid. */
    private fun getNextIndex(current: Int, direction: Int): Int? {
        // With one cell or none there is no neighbour, so navigation returns null.
        return when (cells.size) {
            2 -> navigateGrid2(current, direction)
            3 -> navigateGrid3(current, direction)
            4 -> navigateGrid4(current, direction)
            else -> null
        }
    }

    /** 2-cell layout: horizontal row in landscape, vertical column in portrait. */
    private fun navigateGrid2(current: Int, direction: Int): Int? {
        // Orientation is checked again from the container's current size on each key press.
        // Without a container both sizes are 0, so the landscape mapping is used.
        val isPortrait = isPhonePortrait(
            container?.width ?: 0,
            container?.height ?: 0
        )
        // Only the axis along which the two cells are laid out moves the selection; the other axis
        // returns null.
        return if (isPortrait) when (direction) {
            View.FOCUS_UP -> if (current == 1) 0 else null
            View.FOCUS_DOWN -> if (current == 0) 1 else null
            else -> null
        } else when (direction) {
            View.FOCUS_LEFT -> if (current == 1) 0 else null
            View.FOCUS_RIGHT -> if (current == 0) 1 else null
            else -> null
        }
    }

    /**
     * 3-cell layout: L-shape (1 big left + 2 stacked right in landscape).
     * ┌───┬────┐
     * │   │ 1  │
     * │ 0 ├────┤
     * │   │ 2  │
     * └───┴────┘
     *
     * In portrait: 0 top, 1-2 bottom row.
     * ┌─────────┐
     * │   0     │
     * ├────┬────┤
     * │ 1  │ 2  │
     * └────┴────┘
     */
    private fun navigateGrid3(current: Int, direction: Int): Int? {
        val isPortrait = isPhonePortrait(
            container?.width ?: 0,
            container?.height ?: 0
        )
        return if (isPortrait) {
            when (current) {
                0 -> when (direction) {
                    View.FOCUS_DOWN -> 1
                    else -> null
                }
                1 -> when (direction) {
                    View.FOCUS_UP -> 0
                    View.FOCUS_RIGHT -> 2
                    else -> null
                }
                // UP from the bottom-right cell goes to the single top cell, just as it does from
                // bottom-left.
                2 -> when (direction) {
                    View.FOCUS_LEFT -> 1
                    View.FOCUS_UP -> 0
                    else -> null
                }
                else -> null
            }
        } else {
            when (current) {
                0 -> when (direction) {
                    View.FOCUS_RIGHT -> 1
                    else -> null
                }
                1 -> when (direction) {
                    View.FOCUS_LEFT -> 0
                    View.FOCUS_DOWN -> 2
                    else -> null
                }
                2 -> when (direction) {
                    // LEFT from either right-hand cell returns to the tall left cell 0, while
                    // RIGHT from 0 always lands on the top one, 1.
                    View.FOCUS_LEFT -> 0
                    View.FOCUS_UP -> 1
                    else -> null
                }
                else -> null
            }
        }
    }

    /**
     * 4-cell grid.
     * ┌────┬────┐
     * │ 0  │ 1  │
     * ├────┼────┤
     * │ 2  │ 3  │
     * └────┴────┘
     */
    private fun navigateGrid4(current: Int, direction: Int): Int? {
        // Moves toward an outer edge return null, so navigation never wraps around.
        return when (current) {
            0 -> when (direction) {
                View.FOCUS_RIGHT -> 1
                View.FOCUS_DOWN -> 2
                else -> null
            }
            1 -> when (direction) {
                View.FOCUS_LEFT -> 0
                View.FOCUS_DOWN -> 3
                else -> null
            }
            2 -> when (direction) {
                View.FOCUS_RIGHT -> 3
                View.FOCUS_UP -> 0
                else -> null
            }
            3 -> when (direction) {
                View.FOCUS_LEFT -> 2
                View.FOCUS_UP -> 1
                else -> null
            }
            else -> null
        }
    }

    /**
     * Navigation while in enlarged mode: right moves from the enlarged cell to the
     * first smaller cell, up/down move among the smaller cells, left returns to the
     * enlarged cell.
     */
    private fun getNextIndexEnlarged(current: Int, direction: Int): Int? {
        // others lists the stored indexes of all non-enlarged cells, in list order.
        val others = cells.filter { it.index != enlargedIndex }.map { it.index }
        if (others.isEmpty()) return null

        // From the enlarged cell only RIGHT moves, to the first of the other cells.
        if (current == enlargedIndex) {
            return when (direction) {
                View.FOCUS_RIGHT -> others.firstOrNull()
                else -> null
            }
        }

        // A current index that is not among the others yields null.
        val pos = others.indexOf(current)
        if (pos == -1) return null

        return when (direction) {
            // LEFT from any smaller cell jumps back to the enlarged cell. UP and DOWN step through
            // others without wrapping: with others [0, 2, 3] and current 2, UP gives 0 and DOWN
            // gives 3.
            View.FOCUS_LEFT -> enlargedIndex
            View.FOCUS_UP -> if (pos > 0) others[pos - 1] else null
            View.FOCUS_DOWN -> if (pos < others.size - 1) others[pos + 1] else null
            else -> null
        }
    }

    private fun dpToPx(dp: Int): Int {
        // The product is truncated, e.g. 1 dp at density 2.75 gives 2 px, and at densities below 1
        // it gives 0.
        return (dp * context.resources.displayMetrics.density).toInt()
    }
}
