// Stand-in for the program-guide library's class of this name, written from how this project calls it.
package com.dratarel.androidtvprogramguide

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.leanback.widget.ViewHolderTask
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dratarel.androidtvprogramguide.entity.ProgramGuideChannel
import com.dratarel.androidtvprogramguide.entity.ProgramGuideRecordingProvider
import com.dratarel.androidtvprogramguide.entity.ProgramGuideSchedule
import com.pridavo.oneplay.R
import com.pridavo.oneplay.views.EPGGridView
import java.util.Locale
import kotlin.math.roundToInt
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/**
 * A TV programme guide: a row per channel, each row showing the channel and its programmes inside a
 * two-hour time window that follows the focus. The subclass feeds it with [setData] and answers its hooks.
 */
abstract class ProgramGuideFragment<T> : Fragment() {

    protected open val DISPLAY_LOCALE: Locale
        get() = Locale.getDefault()
    protected open val DISPLAY_TIMEZONE: ZoneId
        get() = ZoneId.systemDefault()
    /** How many days before and after today the guide can be moved to. */
    protected open val SELECTABLE_DAYS_IN_PAST: Int
        get() = 7
    protected open val SELECTABLE_DAYS_IN_FUTURE: Int
        get() = 7
    /** "Today", "Tomorrow" and "Yesterday" instead of the date in the time row. */
    protected open val USE_HUMAN_DATES: Boolean
        get() = true
    protected open val CAN_FOCUS_CHANNEL: Boolean
        get() = true
    protected open val DISPLAY_CURRENT_TIME_INDICATOR: Boolean
        get() = true
    /** Scrolls to a channel asked for by code animate with the rows (true) or jump (false). */
    protected open val SCROLL_SYNCING: Boolean
        get() = true
    /** A bar in the programme airing now shows how much of it has passed. */
    protected open val DISPLAY_SHOW_PROGRESS: Boolean
        get() = true

    sealed class State {
        object Loading : State()
        object Content : State()
        data class Error(val errorMessage: String?) : State()
    }

    interface OnChannelFocusChangeListener<T> {
        fun onChannelFocusChanged(channel: ProgramGuideChannel, schedule: ProgramGuideSchedule<T>?)
    }

    interface OnProgramLongPressListener<T> {
        fun onProgramLongPressed(channel: ProgramGuideChannel, schedule: ProgramGuideSchedule<T>?)
    }

    interface OnProgramSelectedListener<T> {
        fun onProgramSelected(channel: ProgramGuideChannel?, schedule: ProgramGuideSchedule<T>?)
    }

    /**
     * Holds the channels, their schedules, the selectable range (fromUtcMillis to toUtcMillis) and
     * the window start. It is created with the fragment, so it outlives each view. Its
     * onWindowChanged callback is registered only while a view exists.
     */
    val programGuideManager = ProgramGuideManager<T>()

    /**
     * The last focus reported by onCellFocused, kept across view recreation. focusedProgram is
     * null while the channel column has the focus. setFocusedChannel reads its start to keep the
     * time of day.
     */
    protected var focusedChannel: ProgramGuideChannel? = null
        private set
    protected var focusedProgram: ProgramGuideSchedule<T>? = null
        private set
    /**
     * Adapter position of the row that last reported focus.
     */
    protected var currentChannelIndex: Int? = null
        private set

    /**
     * Each listener slot holds one listener, and a later setter call replaces the earlier one.
     */
    private var loadMoreListener: EPGGridView.OnLoadMoreChannelsListener? = null
    private var drawerOpenRequestListener: EPGGridView.OnDrawerOpenRequestListener? = null
    private var notificationListener: EPGGridView.OnNotificationListener? = null
    private var channelFocusChangeListener: OnChannelFocusChangeListener<T>? = null
    private var programLongPressListener: OnProgramLongPressListener<T>? = null
    private var programSelectedListener: OnProgramSelectedListener<T>? = null

    /**
     * Kept in the fragment and applied again in onViewCreated, so a recreated view shows the same
     * loading, content or error view.
     */
    private var state: State = State.Loading
    /**
     * While false, rows drop programmes that ended before now, and LEFT cannot reach them. It
     * becomes true through a window start before the current half hour, a past date in setData, or
     * includePastProgramsInDisplay.
     */
    private var pastProgramsDisplayed = false
    private var topMenuVisible = false
    private var hasMoreChannels = true
    /**
     * Stops repeated page requests while one is pending. onCellFocused sets it, and setData or
     * setLoadingMore(false) clears it.
     */
    private var isLoadingMore = false
    /**
     * The row with this id gets the activated (playing) channel background.
     */
    private var playingChannelId: String? = null
    /**
     * The last date given to setData. Only a different date moves the window.
     */
    private var selectedDate: LocalDate? = null
    /**
     * The date of the window start that was last requested from the subclass. It starts null, so
     * only the first view asks for today; a recreated view does not ask again.
     */
    private var shownDate: LocalDate? = null
    /** Bumped on every window change; a row bound for an older one is bound again when it is shown. */
    private var windowVersion = 0
    /**
     * Decided on the first DOWN of a LEFT press, so the matching UP is handled the same way even
     * if the focus moved in between.
     */
    private var leftPressedAtFirst = false
    /**
     * The last programme whose notice was already sent. Repeated RIGHT presses on it stay silent
     * until another schedule triggers the notice.
     */
    private var endNotifiedFor: ProgramGuideSchedule<T>? = null

    /**
     * The view references are nulled in onDestroyView. Every use checks for null because the
     * fragment outlives its view.
     */
    private var gridView: ProgramGuideGridView? = null
    private var contentView: View? = null
    private var timeRow: LinearLayout? = null
    private var dateView: TextView? = null
    private var timeIndicator: View? = null
    private var loadingView: View? = null
    private var errorView: TextView? = null
    /**
     * Built once and attached to each new grid, so its holders read the fragment's current fields.
     */
    private val adapter = RowAdapter()
    /**
     * Rebinds every minute so progress bars, dimmed ended titles and hidden ended programmes
     * follow the clock. It reposts through view, so it stops once the view is gone.
     */
    private val ticker = object : Runnable {
        override fun run() {
            refreshRows()
            view?.postDelayed(this, TICK_MILLIS)
        }
    }

    /**
     * Called with the date of the window start whenever that date changes, and once for today on
     * the first view. The data comes back through setData.
     */
    protected abstract fun requestingProgramGuideFor(localDate: LocalDate)

    /**
     * Called when the error message is clicked.
     */
    protected abstract fun requestRefresh()

    /**
     * Called for every focus on a programme cell, including when a rebind puts another schedule
     * into the focused cell.
     */
    protected abstract fun onScheduleSelected(programGuideSchedule: ProgramGuideSchedule<T>?)

    /**
     * Only called for schedules whose isClickable is true.
     */
    protected abstract fun onScheduleClicked(programGuideSchedule: ProgramGuideSchedule<T>)

    protected open fun onChannelSelected(channel: ProgramGuideChannel) {}

    protected open fun onChannelClicked(channel: ProgramGuideChannel) {}

    /**
     * moveFocus asks this, so an override decides whether UP from the first row leaves the grid.
     */
    open fun isTopMenuVisible(): Boolean = topMenuVisible

    fun setOnLoadMoreChannelsListener(listener: EPGGridView.OnLoadMoreChannelsListener) {
        loadMoreListener = listener
    }

    fun setOnDrawerOpenRequestListener(listener: EPGGridView.OnDrawerOpenRequestListener) {
        drawerOpenRequestListener = listener
    }

    fun setOnNotificationListener(listener: EPGGridView.OnNotificationListener) {
        notificationListener = listener
    }

    fun setOnChannelFocusChangeListener(listener: OnChannelFocusChangeListener<T>) {
        channelFocusChangeListener = listener
    }

    fun setOnProgramLongPressListener(listener: OnProgramLongPressListener<T>) {
        programLongPressListener = listener
    }

    fun setOnProgramSelectedListener(listener: OnProgramSelectedListener<T>) {
        programSelectedListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.programguide_fragment, container, false)

    /**
     * Finds the views and wires the grid's focus mover and key interceptor. It then applies the
     * state kept in the fragment's fields, so a recreated view matches what was shown before.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentView = ViewCompat.requireViewById(view, R.id.programguide_content)
        timeRow = ViewCompat.requireViewById(view, R.id.programguide_time_row)
        dateView = ViewCompat.requireViewById<TextView>(view, R.id.programguide_current_date).also {
            // The date label sits above the channel column, so it gets the same width.
            it.layoutParams.width = channelColumnWidth()
        }
        timeIndicator = ViewCompat.requireViewById(view, R.id.programguide_current_time_indicator)
        loadingView = ViewCompat.requireViewById(view, R.id.programguide_loading_indicator)
        errorView = ViewCompat.requireViewById<TextView>(view, R.id.programguide_error_message).also {
            it.setOnClickListener { requestRefresh() }
        }
        gridView = ViewCompat.requireViewById<ProgramGuideGridView>(view, R.id.programguide_grid).also { grid ->
            grid.itemAnimator = null
            // Item animations are switched off so rebinding cells in place does not animate.
            grid.adapter = adapter
            // Every D-pad move inside the grid is first asked of moveFocus.
            grid.focusMover = ::moveFocus
            // Keys reach handleKey first; returning true consumes them.
            grid.setOnKeyInterceptListener { handleKey(it) }
            // Cell and label widths come from the grid's width through xOf, so a width change
            // rebinds the rows. The rebind is posted so it runs after the current layout pass.
            grid.addOnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
                if (right - left != oldRight - oldLeft) grid.post { refreshRows() }
            }
        }
        // Cleared again in onDestroyView, so window changes without a view do not touch released
        // views.
        programGuideManager.onWindowChanged = ::onWindowChanged
        // shownDate survives view recreation, so only the first view requests today's data.
        if (shownDate == null) {
            shownDate = LocalDate.now(DISPLAY_TIMEZONE)
            requestingProgramGuideFor(shownDate!!)
        }
        applyState()
        setTopMenuVisibility(topMenuVisible)
        // Binds any rows already attached and draws the time row for the current window.
        refreshRows()
        // The first tick comes one minute after the view is created.
        view.postDelayed(ticker, TICK_MILLIS)
    }

    /**
     * Stops the ticker, drops the manager callback and detaches the adapter. All view references
     * are released, while the fragment's state fields stay for the next view.
     */
    override fun onDestroyView() {
        view?.removeCallbacks(ticker)
        programGuideManager.onWindowChanged = null
        gridView?.adapter = null
        gridView = null
        contentView = null
        timeRow = null
        dateView = null
        timeIndicator = null
        loadingView = null
        errorView = null
        super.onDestroyView()
    }

    /**
     * Switches between the loading, content and error views; it can be called before a view
     * exists.
     */
    fun setState(state: State) {
        this.state = state
        applyState()
    }

    /**
     * Replaces the channels and their schedules. A list that only adds channels after the ones shown keeps
     * the rows and the focus; the time window moves only when [selectedDate] changes (to now for today).
     */
    fun setData(
        channels: List<ProgramGuideChannel>,
        schedules: Map<String, List<ProgramGuideSchedule<T>>>,
        selectedDate: LocalDate,
    ) {
        // The ids from before the replacement, used to tell a pure append from any other change.
        val oldIds = (0 until programGuideManager.getChannelCount()).map { programGuideManager.getChannel(it)!!.id }
        val today = LocalDate.now(DISPLAY_TIMEZONE)
        // The range covers whole local days. With 7 and 7 it runs from midnight 7 days ago to
        // midnight 8 days ahead, 15 days in all.
        programGuideManager.fromUtcMillis = startOfDay(today.minusDays(SELECTABLE_DAYS_IN_PAST.toLong()))
        programGuideManager.toUtcMillis = startOfDay(today.plusDays(SELECTABLE_DAYS_IN_FUTURE + 1L))
        programGuideManager.setData(channels, schedules)
        // New data ends any pending page load.
        isLoadingMore = false
        val newIds = channels.map { it.id }
        // Append case: with 100 ids shown and 200 arriving whose first 100 match in order, only
        // rows 100 to 199 are inserted, and the shown rows and the focus stay. An empty old list,
        // a shorter list or any reordering resets the whole adapter.
        if (oldIds.isNotEmpty() && newIds.size >= oldIds.size && newIds.subList(0, oldIds.size) == oldIds) {
            adapter.notifyItemRangeInserted(oldIds.size, newIds.size - oldIds.size)
        } else {
            adapter.notifyDataSetChanged()
        }
        // Re-applying the window binds the rows already shown with their new schedules.
        if (selectedDate != this.selectedDate) {
            this.selectedDate = selectedDate
            // A past date starts with ended programmes shown.
            pastProgramsDisplayed = selectedDate.isBefore(today)
            // For today the window starts at the current half hour, e.g. 14:47 gives 14:30. Any
            // other day starts at its midnight in DISPLAY_TIMEZONE.
            programGuideManager.jumpTo(if (selectedDate == today) floorToHalfHour(now()) else startOfDay(selectedDate))
        } else {
            programGuideManager.jumpTo(programGuideManager.startUtcMillis)
        }
    }

    /** Scrolls to the channel's row and, unless past programmes are shown, back to the current time. */
    fun scrollToChannelWithId(channelId: String) {
        // A negative index means the id is unknown, and nothing moves.
        val index = programGuideManager.indexOfChannel(channelId)
        if (index < 0) return
        // With ended programmes hidden, the window returns to the current half hour.
        if (!pastProgramsDisplayed) programGuideManager.jumpTo(floorToHalfHour(now()))
        val grid = gridView ?: return
        // Smooth scrolling animates through the rows; the other branch jumps directly.
        if (SCROLL_SYNCING) grid.setSelectedPositionSmooth(index) else grid.setSelectedPosition(index)
    }

    /** Makes the channel's row the selected one; while the guide has focus, the focus moves into it. */
    fun setFocusedChannel(channelId: String) {
        val index = programGuideManager.indexOfChannel(channelId)
        val grid = gridView ?: return
        if (index < 0) return
        // The focused programme's start, but not before the window. E.g. a programme from 13:45
        // with the window at 14:00 gives 14:00, so cellAt picks the cell airing at the window
        // start.
        val time = focusedProgram?.startsAtMillis?.coerceAtLeast(programGuideManager.startUtcMillis)
            ?: programGuideManager.startUtcMillis
        // The task runs once the row at index has a holder, so its cell can be focused even when
        // the row was off screen.
        grid.setSelectedPosition(index, ViewHolderTask { holder ->
            if (grid.hasFocus()) cellAt(holder as RowHolder, time)?.requestFocus()
        })
    }

    fun updateProgram(schedule: ProgramGuideSchedule<T>) {
        // A null channel id from the manager ends here, and no row is refreshed.
        val channelId = programGuideManager.updateSchedule(schedule) ?: return
        adapter.notifyItemChanged(programGuideManager.indexOfChannel(channelId))
    }

    fun setCurrentlyPlayingChannel(channelId: String?) {
        // The old row is found before the id changes, so both the previously playing row and the
        // new one rebind their activated state. Unknown ids give -1 and are skipped.
        val old = playingChannelId?.let { programGuideManager.indexOfChannel(it) } ?: -1
        playingChannelId = channelId
        if (old >= 0) adapter.notifyItemChanged(old)
        channelId?.let { programGuideManager.indexOfChannel(it) }?.takeIf { it >= 0 }?.let { adapter.notifyItemChanged(it) }
    }

    /**
     * onCellFocused asks for more channels only while hasMoreChannels is true and no load is
     * pending.
     */
    fun setLoadingMore(loading: Boolean) {
        isLoadingMore = loading
    }

    fun setHasMoreChannels(hasMore: Boolean) {
        hasMoreChannels = hasMore
    }

    /** With the app's top menu shown the guide moves down under it, and UP from the first row reaches it. */
    fun setTopMenuVisibility(visible: Boolean) {
        topMenuVisible = visible
        // Without a view only the flag is kept; onViewCreated applies it later.
        val content = contentView ?: return
        (content.layoutParams as ViewGroup.MarginLayoutParams).topMargin = if (visible) dp(TOP_MENU_MARGIN_DP) else 0
        // The changed top margin takes effect on the next layout.
        content.requestLayout()
    }

    fun arePastProgramsDisplayed(): Boolean = pastProgramsDisplayed

    /** Shows the programmes that have ended and moves the focus one programme back into them. */
    fun includePastProgramsInDisplay() {
        // Repeat calls do nothing, so the focus is moved back only once.
        if (pastProgramsDisplayed) return
        pastProgramsDisplayed = true
        // Rebinding first adds the ended cells to the rows, so moveFocus can find the previous
        // programme in the focused row.
        refreshRows()
        val focused = gridView?.findFocus() ?: return
        // moveFocus returns the same view when nothing lies before it, so that case is skipped.
        moveFocus(focused, View.FOCUS_LEFT)?.takeIf { it !== focused }?.requestFocus()
    }

    /** Hides ended programmes again and returns to the programme airing now on the focused channel. */
    fun excludePastProgramsFromDisplay() {
        if (!pastProgramsDisplayed) return
        pastProgramsDisplayed = false
        // Ended programmes are hidden again, and the window returns to the current half hour.
        programGuideManager.jumpTo(floorToHalfHour(now()))
        val grid = gridView ?: return
        // The row holding the focus. If the focus is not inside a row, only the window moves.
        val holder = grid.findFocus()?.let { grid.findContainingViewHolder(it) } as? RowHolder ?: return
        // cellAt picks the first cell ending after now, which is the one airing now.
        cellAt(holder, now())?.requestFocus()
    }

    /**
     * Each state shows exactly one of the three views. The content view is INVISIBLE rather than
     * GONE, so it keeps its laid-out size while loading or on error.
     */
    private fun applyState() {
        val state = state
        loadingView?.visibility = if (state is State.Loading) View.VISIBLE else View.GONE
        contentView?.visibility = if (state is State.Content) View.VISIBLE else View.INVISIBLE
        errorView?.let {
            it.visibility = if (state is State.Error) View.VISIBLE else View.GONE
            if (state is State.Error) it.text = state.errorMessage
        }
        // The time indicator also depends on the state, so it is recomputed here.
        updateTimeIndicator()
    }

    /**
     * Registered as the manager's window callback in onViewCreated.
     */
    private fun onWindowChanged() {
        val start = programGuideManager.startUtcMillis
        // A window starting before the current half hour can only show ended programmes, so the
        // flag follows the window here.
        if (start < floorToHalfHour(now())) pastProgramsDisplayed = true
        // Rows attached now rebind in refreshRows. Detached rows compare boundVersion with this
        // value and rebind on attach.
        windowVersion++
        refreshRows()
        // When the window start crosses into another local day, that day's data is requested once.
        val date = Instant.ofEpochMilli(start).atZone(DISPLAY_TIMEZONE).toLocalDate()
        if (date != shownDate) {
            shownDate = date
            requestingProgramGuideFor(date)
        }
    }

    /** Binds the shown rows again at once (a focus move needs their cells now) and redraws the time row. */
    private fun refreshRows() {
        // Without a view there is nothing to redraw.
        val grid = gridView ?: return
        // Only the attached children are rebound; the others wait for onViewAttachedToWindow.
        for (i in 0 until grid.childCount) {
            (grid.getChildViewHolder(grid.getChildAt(i)) as? RowHolder)?.let { adapter.bindPrograms(it) }
        }
        // The time labels are rebuilt from scratch for each window.
        val row = timeRow ?: return
        row.removeAllViews()
        val start = programGuideManager.startUtcMillis
        val end = start + ProgramGuideManager.WINDOW_MILLIS
        // Short localized times in the display zone, e.g. an hour and minutes.
        val format = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(DISPLAY_LOCALE).withZone(DISPLAY_TIMEZONE)
        var time = start
        while (time < end) {
            // Each label runs to the next half-hour mark or to the window end. With a two-hour
            // window from 14:10, the labels start at 14:10, 14:30, 15:00, 15:30 and 16:00, the
            // first and last being shorter.
            val next = minOf(floorToHalfHour(time) + HALF_HOUR_MILLIS, end)
            row.addView(TextView(row.context).apply {
                text = format.format(Instant.ofEpochMilli(time))
                setTextColor(Color.WHITE)
                setPadding(dp(8), 0, 0, 0)
                gravity = android.view.Gravity.CENTER_VERTICAL
                isSingleLine = true
            }, LinearLayout.LayoutParams(xOf(next) - xOf(time), ViewGroup.LayoutParams.MATCH_PARENT))
            time = next
        }
        // The label shows the day of the window start, not necessarily today.
        dateView?.text = dayLabel(Instant.ofEpochMilli(start).atZone(DISPLAY_TIMEZONE).toLocalDate())
        updateTimeIndicator()
    }

    /**
     * Shown only when enabled, in the Content state, and when now lies inside the window.
     */
    private fun updateTimeIndicator() {
        val indicator = timeIndicator ?: return
        val now = now()
        val start = programGuideManager.startUtcMillis
        val shown = DISPLAY_CURRENT_TIME_INDICATOR && state is State.Content &&
            now >= start && now < start + ProgramGuideManager.WINDOW_MILLIS
        indicator.visibility = if (shown) View.VISIBLE else View.GONE
        // xOf is measured from the programme area's left edge, so the channel column width is
        // added.
        indicator.translationX = (channelColumnWidth() + xOf(now)).toFloat()
    }

    /**
     * Relative day names apply only from yesterday to tomorrow; every other date uses the medium
     * localized format.
     */
    private fun dayLabel(date: LocalDate): String {
        val today = LocalDate.now(DISPLAY_TIMEZONE)
        if (USE_HUMAN_DATES && !date.isBefore(today.minusDays(1)) && !date.isAfter(today.plusDays(1))) {
            return DateUtils.getRelativeTimeSpanString(
                startOfDay(date), startOfDay(today), DateUtils.DAY_IN_MILLIS
            ).toString()
        }
        return DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(DISPLAY_LOCALE).format(date)
    }

    /**
     * Where a D-pad move from [focused] lands. Between rows the focus keeps its time of day; left and right
     * step through the channel's schedules and move the window when the next one lies (nearly) outside it.
     * Null lets the grid search itself (a row not laid out yet, or leaving the guide upward).
     */
    private fun moveFocus(focused: View, direction: Int): View? {
        // A null return lets the grid run its own focus search.
        val grid = gridView ?: return null
        val holder = grid.findContainingViewHolder(focused) as? RowHolder ?: return null
        val position = holder.bindingAdapterPosition
        val channel = programGuideManager.getChannel(position) ?: return null
        // Null when the focus is on the channel column, which carries no schedule tag.
        val schedule = scheduleOf(focused)
        return when (direction) {
            View.FOCUS_LEFT -> {
                // LEFT from the channel column stays where it is.
                if (schedule == null) return focused
                // Without a reachable previous programme, LEFT goes to the channel column if it is
                // focusable; otherwise the focus stays put.
                val previous = previousSchedule(channel, schedule)
                    ?: return if (CAN_FOCUS_CHANNEL) holder.channelView else focused
                // The previous programme starts before the window, so the window moves back to
                // that programme's half hour, but not below a floor. The floor is the range start
                // when ended programmes are shown, else the current half hour. E.g. with the
                // window at 15:00, ended programmes hidden, now 14:50 and a previous programme
                // starting at 14:20, the window goes to max(14:00, 14:30) = 14:30.
                if (previous.startsAtMillis < programGuideManager.startUtcMillis) {
                    val lowest = if (pastProgramsDisplayed) programGuideManager.fromUtcMillis else floorToHalfHour(now())
                    programGuideManager.jumpTo(maxOf(floorToHalfHour(previous.startsAtMillis), lowest))
                }
                // Falls back to the focused view when the target cell is not in the row.
                cellOf(holder, previous) ?: focused
            }
            View.FOCUS_RIGHT -> {
                // From the channel column, RIGHT goes to the row's first cell.
                if (schedule == null) return holder.programsView.getChildAt(0) ?: focused
                val list = programGuideManager.getSchedules(channel.id)
                val next = list.getOrNull(list.indexOf(schedule) + 1)
                // At the channel's last schedule the focus stays, and the notice is sent once for
                // that schedule.
                if (next == null) {
                    if (endNotifiedFor != schedule) notificationListener?.onNotification("No programme information after this")
                    endNotifiedFor = schedule
                    return focused
                }
                val start = programGuideManager.startUtcMillis
                // The window moves only when the next programme starts in the last quarter of the
                // window. With a two-hour window at 14:00, a next programme at 15:30 moves it to
                // 15:30, while one at 15:15 does not.
                if (next.startsAtMillis >= start + ProgramGuideManager.WINDOW_MILLIS * 3 / 4) {
                    programGuideManager.jumpTo(floorToHalfHour(next.startsAtMillis))
                }
                cellOf(holder, next) ?: focused
            }
            View.FOCUS_UP, View.FOCUS_DOWN -> {
                // UP and DOWN keep the time of day: the target row's cell airing at the focused
                // programme's start, or at the window start if that start is earlier.
                val target = position + if (direction == View.FOCUS_UP) -1 else 1
                // Above the first row, null lets the grid leave upward to the top menu; without
                // the menu the focus stays.
                if (target < 0) return if (isTopMenuVisible()) null else focused
                if (target >= programGuideManager.getChannelCount()) return focused
                // A target row without a holder yields null, so the grid searches itself.
                val other = grid.findViewHolderForAdapterPosition(target) as? RowHolder ?: return null
                // From one channel column to the next when channels are focusable.
                if (schedule == null && CAN_FOCUS_CHANNEL) other.channelView
                else cellAt(other, maxOf(schedule?.startsAtMillis ?: 0L, programGuideManager.startUtcMillis))
            }
            else -> null
        }
    }

    /** The schedule before [schedule] that the focus may reach: ended programmes only while they are shown. */
    private fun previousSchedule(channel: ProgramGuideChannel, schedule: ProgramGuideSchedule<T>): ProgramGuideSchedule<T>? {
        // A schedule not found in the list gives indexOf -1, so there is no previous schedule.
        val list = programGuideManager.getSchedules(channel.id)
        val previous = list.getOrNull(list.indexOf(schedule) - 1) ?: return null
        // With ended programmes hidden, only a previous programme still running at now can be
        // reached.
        return previous.takeIf { pastProgramsDisplayed || it.endsAtMillis > now() }
    }

    /**
     * LEFT at the first reachable programme: a short press asks for the drawer, a long one on the programme
     * airing now shows the past programmes. MENU acts as a long press on the focused cell.
     */
    private fun handleKey(event: KeyEvent): Boolean {
        // Keys pass through untouched when the grid holds no focus.
        val focused = gridView?.findFocus() ?: return false
        when (event.keyCode) {
            KeyEvent.KEYCODE_MENU -> {
                // MENU is consumed on both DOWN and UP, but it acts only on UP.
                if (event.action == KeyEvent.ACTION_UP) focused.performLongClick()
                return true
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Only the first DOWN of a press decides; key repeats from holding LEFT keep that
                // decision.
                if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) leftPressedAtFirst = isAtFirst(focused)
                // A LEFT not starting at the row's first reachable position goes through normal
                // focus handling, ending in moveFocus.
                if (!leftPressedAtFirst) return false
                // While the press lasts, LEFT at the edge is consumed, so a held key does not move
                // the focus.
                if (event.action == KeyEvent.ACTION_UP) {
                    leftPressedAtFirst = false
                    val now = now()
                    val current = scheduleOf(focused)?.let { now >= it.startsAtMillis && now < it.endsAtMillis } == true
                    // The press length is taken from the event's own times, from key down to key
                    // up.
                    if (event.eventTime - event.downTime < ViewConfiguration.getLongPressTimeout()) {
                        drawerOpenRequestListener?.onDrawerOpenRequested()
                    } else if (current) {
                        includePastProgramsInDisplay()
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * With channels focusable, the edge is the channel column itself. Otherwise it is the first
     * programme the focus can reach with LEFT.
     */
    private fun isAtFirst(focused: View): Boolean {
        val holder = gridView?.findContainingViewHolder(focused) as? RowHolder ?: return false
        if (focused === holder.channelView) return true
        val channel = programGuideManager.getChannel(holder.bindingAdapterPosition) ?: return false
        val schedule = scheduleOf(focused) ?: return false
        return !CAN_FOCUS_CHANNEL && previousSchedule(channel, schedule) == null
    }

    /**
     * Cells carry their schedule as the view tag, set in bindPrograms.
     */
    @Suppress("UNCHECKED_CAST")
    private fun scheduleOf(view: View): ProgramGuideSchedule<T>? = view.tag as? ProgramGuideSchedule<T>

    /**
     * Matches by equality against the row's current cells; null if the schedule is not shown.
     */
    private fun cellOf(holder: RowHolder, schedule: ProgramGuideSchedule<T>): View? =
        holder.programsView.children().firstOrNull { scheduleOf(it) == schedule }

    /** The cell airing at [timeMillis], else the first one after it, else the row's last cell. */
    private fun cellAt(holder: RowHolder, timeMillis: Long): View? {
        // Untagged cells count as ending at 0. E.g. with cells 14:00–14:30 and 14:30–15:30 and a
        // time of 14:30, the first cell does not end after 14:30, so the second is picked.
        val cells = holder.programsView.children()
        return cells.firstOrNull { (scheduleOf(it)?.endsAtMillis ?: 0L) > timeMillis } ?: cells.lastOrNull()
    }

    /**
     * Every focus on a channel column or programme cell, and every schedule change in a focused
     * cell, ends here.
     */
    private fun onCellFocused(position: Int, schedule: ProgramGuideSchedule<T>?) {
        val channel = programGuideManager.getChannel(position) ?: return
        // Channels are compared by id, so a new object for the same channel does not count as a
        // change.
        val channelChanged = focusedChannel?.id != channel.id
        focusedChannel = channel
        focusedProgram = schedule
        currentChannelIndex = position
        // onChannelSelected fires when the focus moves to another channel, and every time the
        // channel column gets the focus.
        if (channelChanged || schedule == null) onChannelSelected(channel)
        if (schedule != null) {
            onScheduleSelected(schedule)
            programSelectedListener?.onProgramSelected(channel, schedule)
        }
        channelFocusChangeListener?.onChannelFocusChanged(channel, schedule)
        val count = programGuideManager.getChannelCount()
        // Paging: with 200 channels and a threshold of 15, focusing row 185 or later asks for 100
        // more from offset 200. Nothing is marked pending when no listener is set.
        if (hasMoreChannels && !isLoadingMore && position >= count - LOAD_MORE_THRESHOLD) {
            loadMoreListener?.let {
                isLoadingMore = true
                it.onLoadMoreChannels(count, CHANNELS_PER_PAGE)
            }
        }
    }

    /**
     * Views of one channel row: the channel column and the programme cells.
     */
    private class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val channelView: View = ViewCompat.requireViewById(view, R.id.programguide_channel_container)
        val numberView: TextView = ViewCompat.requireViewById(view, R.id.programguide_channel_number)
        val logoView: ImageView = ViewCompat.requireViewById(view, R.id.programguide_channel_logo)
        val nameView: TextView = ViewCompat.requireViewById(view, R.id.programguide_channel_name)
        val programsView: LinearLayout = ViewCompat.requireViewById(view, R.id.programguide_row_programs)
        /**
         * -1 differs from every windowVersion the fragment reaches, so a new holder counts as
         * stale.
         */
        var boundVersion = -1
    }

    /**
     * Inner class, so binding reads the fragment's window, flags and manager directly.
     */
    private inner class RowAdapter : RecyclerView.Adapter<RowHolder>() {

        override fun getItemCount(): Int = programGuideManager.getChannelCount()

        /**
         * Listeners are set once per holder and read bindingAdapterPosition at event time, so a
         * reused holder reports its current row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
            val holder = RowHolder(layoutInflater.inflate(R.layout.programguide_item_row, parent, false))
            holder.channelView.layoutParams.width = channelColumnWidth()
            // The channel column shows the focused colour, then the playing colour when activated,
            // otherwise its default colour.
            holder.channelView.background = stateBackground(CHANNEL_COLOR, inset = 0, activatedColor = PLAYING_COLOR)
            holder.channelView.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) onCellFocused(holder.bindingAdapterPosition, null)
            }
            holder.channelView.setOnClickListener {
                programGuideManager.getChannel(holder.bindingAdapterPosition)?.let { onChannelClicked(it) }
            }
            return holder
        }

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val channel = programGuideManager.getChannel(position) ?: return
            // Applied on every bind, since the holder may come from an earlier row.
            holder.channelView.isFocusable = CAN_FOCUS_CHANNEL
            holder.channelView.isActivated = channel.id == playingChannelId
            holder.numberView.text = channel.channelNumber.orEmpty()
            // Channels with catch-up get a marker after the name.
            holder.nameView.text = if (channel.hasCatchup) TextUtils.concat(channel.name ?: "", " \u27F2") else channel.name
            Glide.with(holder.logoView).load(channel.imageUrl).into(holder.logoView)
            bindPrograms(holder)
        }

        /**
         * Rows bound before the last window change and detached since are brought up to date when
         * shown again.
         */
        override fun onViewAttachedToWindow(holder: RowHolder) {
            if (holder.boundVersion != windowVersion) bindPrograms(holder)
        }

        /** Lays out the row's cells for the window, reusing the cell views it already has. */
        fun bindPrograms(holder: RowHolder) {
            // Without a channel at this position nothing is bound, and boundVersion stays as it
            // was.
            val channel = programGuideManager.getChannel(holder.bindingAdapterPosition) ?: return
            holder.boundVersion = windowVersion
            val now = now()
            val start = programGuideManager.startUtcMillis
            val end = start + ProgramGuideManager.WINDOW_MILLIS
            // The left edge of what is listed: the window start, or now when ended programmes are
            // hidden. So inside a 14:00 window, a programme that ended at 14:10 disappears at
            // 14:15.
            val from = if (pastProgramsDisplayed) start else maxOf(start, now)
            // Programmes overlapping the range from this edge to the window end, in the manager's
            // order.
            val visible = programGuideManager.getSchedules(channel.id).filter { it.endsAtMillis > from && it.startsAtMillis < end }
            val row = holder.programsView
            // Left padding places the first cell at its start time. E.g. in a two-hour window at
            // 14:00, a first programme at 14:30 begins a quarter of the area width in.
            row.setPadding(visible.firstOrNull()?.let { xOf(maxOf(it.startsAtMillis, start)) } ?: 0, 0, 0, 0)
            // Cells are reused by index; cells added or dropped in front keep a focused cell on its schedule.
            val focusedCell = row.focusedChild
            // The index, in the new list, of the schedule the focused cell shows; -1 if it dropped
            // out.
            val target = focusedCell?.let { visible.indexOf(scheduleOf(it)) } ?: -1
            if (target >= 0) {
                // E.g. a focused cell at index 2 whose schedule is now at index 0 loses two cells
                // in front of it. The focused view keeps both the focus and its schedule.
                while (row.indexOfChild(focusedCell) < target) row.addView(createCell(holder), 0)
                while (row.indexOfChild(focusedCell) > target) row.removeViewAt(0)
            }
            visible.forEachIndexed { index, schedule ->
                val cell = row.getChildAt(index) ?: createCell(holder).also { row.addView(it) }
                cell.tag = schedule
                // Widths are clipped to the window: 13:30–15:00 in a window from 14:00 spans from
                // xOf(14:00) to xOf(15:00).
                cell.layoutParams.width = xOf(minOf(schedule.endsAtMillis, end)) - xOf(maxOf(schedule.startsAtMillis, start))
                // Programmes that implement the recording provider get one marker while recording
                // and another while scheduled for recording.
                val recording = schedule.program as? ProgramGuideRecordingProvider
                ViewCompat.requireViewById<TextView>(cell, R.id.programguide_program_title).apply {
                    text = when {
                        recording?.isRecording() == true -> "\u25CF ${schedule.displayTitle.orEmpty()}"
                        recording?.isScheduledForRecording() == true -> "\u25CB ${schedule.displayTitle.orEmpty()}"
                        else -> schedule.displayTitle.orEmpty()
                    }
                    // Ended programmes stay visible but dimmed.
                    alpha = if (schedule.endsAtMillis <= now) 0.6f else 1f
                }
                // Airing from start inclusive to end exclusive, as in cellAt.
                val airing = now >= schedule.startsAtMillis && now < schedule.endsAtMillis
                ViewCompat.requireViewById<ProgressBar>(cell, R.id.programguide_program_progress).apply {
                    visibility = if (DISPLAY_SHOW_PROGRESS && airing && !schedule.isGap) View.VISIBLE else View.GONE
                    // Percent elapsed, e.g. 14:00–15:00 at 14:15 gives 25. It is computed only
                    // while airing, where the end lies after the start.
                    if (airing) progress = ((now - schedule.startsAtMillis) * 100 / (schedule.endsAtMillis - schedule.startsAtMillis)).toInt()
                }
                // The new width takes effect on the next layout.
                cell.requestLayout()
            }
            // Extra cells left from a longer earlier list are removed from the end.
            while (row.childCount > visible.size) row.removeViewAt(row.childCount - 1)
            // A focused cell that now shows another schedule (the window moved, a programme ended) reports it.
            row.children().firstOrNull { it.isFocused }?.let { cell ->
                if (scheduleOf(cell) != focusedProgram) onCellFocused(holder.bindingAdapterPosition, scheduleOf(cell))
            }
        }

        /**
         * Builds one programme cell; its listeners resolve the row and the schedule when they
         * fire.
         */
        private fun createCell(holder: RowHolder): View {
            val cell = layoutInflater.inflate(R.layout.programguide_item_program, holder.programsView, false)
            // A background with insets replaces the view's padding, so the layout's padding is put back.
            val padding = intArrayOf(cell.paddingStart, cell.paddingTop, cell.paddingEnd, cell.paddingBottom)
            // A one-pixel inset keeps a gap between neighbouring cells.
            cell.background = stateBackground(PROGRAM_COLOR, inset = dp(1))
            cell.setPaddingRelative(padding[0], padding[1], padding[2], padding[3])
            // Dark text on the focused background, white otherwise.
            ViewCompat.requireViewById<TextView>(cell, R.id.programguide_program_title).setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
                    intArrayOf(Color.BLACK, Color.WHITE)
                )
            )
            // Focus reports go through onCellFocused with the cell's current schedule.
            cell.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) onCellFocused(holder.bindingAdapterPosition, scheduleOf(view))
            }
            // Clicks on schedules that are not clickable are ignored.
            cell.setOnClickListener { view ->
                scheduleOf(view)?.takeIf { it.isClickable }?.let { onScheduleClicked(it) }
            }
            // Returns false only when the row has no channel; otherwise the long press is
            // consumed, even without a listener.
            cell.setOnLongClickListener { view ->
                val channel = programGuideManager.getChannel(holder.bindingAdapterPosition) ?: return@setOnLongClickListener false
                programLongPressListener?.onProgramLongPressed(channel, scheduleOf(view))
                true
            }
            return cell
        }
    }

    /** The focused, then the activated (playing) look, on a [inset]-pixel margin so neighbours stay apart. */
    private fun stateBackground(defaultColor: Int, inset: Int, activatedColor: Int = defaultColor) = StateListDrawable().apply {
        // A StateListDrawable uses the first matching state, so focus wins over activated, and the
        // empty set is the fallback.
        addState(intArrayOf(android.R.attr.state_focused), InsetDrawable(ColorDrawable(FOCUSED_COLOR), inset))
        addState(intArrayOf(android.R.attr.state_activated), InsetDrawable(ColorDrawable(activatedColor), inset))
        addState(intArrayOf(), InsetDrawable(ColorDrawable(defaultColor), inset))
    }

    /**
     * A snapshot list of the children, in display order.
     */
    private fun ViewGroup.children(): List<View> = (0 until childCount).map { getChildAt(it) }

    /**
     * Falls back to the screen width before the grid has a width, and is at least 1 pixel.
     */
    private fun programAreaWidth(): Int {
        val width = gridView?.width?.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
        return (width - channelColumnWidth()).coerceAtLeast(1)
    }

    /** Pixels from the window's start to [timeMillis] in the programme area. */
    private fun xOf(timeMillis: Long): Int =
        ((timeMillis - programGuideManager.startUtcMillis) * programAreaWidth().toDouble() / ProgramGuideManager.WINDOW_MILLIS).roundToInt()

    /**
     * The channel column width in pixels, shared by the rows and the date label.
     */
    private fun channelColumnWidth() = dp(CHANNEL_COLUMN_DP)

    /**
     * Rounds dp to whole pixels using the screen density.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).roundToInt()

    /**
     * Wall-clock time in epoch milliseconds, read fresh on every call.
     */
    private fun now() = System.currentTimeMillis()

    /**
     * Midnight of the date in DISPLAY_TIMEZONE, in epoch milliseconds.
     */
    private fun startOfDay(date: LocalDate) = date.atStartOfDay(DISPLAY_TIMEZONE).toInstant().toEpochMilli()

    /** Half-hour steps of the local time, so zones with a 45-minute offset still get :00 and :30. */
    private fun floorToHalfHour(timeMillis: Long): Long {
        // With an offset of +5:45, 14:47 local is 09:02 UTC. Flooring local time gives 14:30
        // local; flooring UTC would give 09:00 UTC, which is 14:45 local.
        val offset = DISPLAY_TIMEZONE.rules.getOffset(Instant.ofEpochMilli(timeMillis)).totalSeconds * 1000L
        // floorMod keeps the remainder non-negative, also for times before the epoch.
        return timeMillis - Math.floorMod(timeMillis + offset, HALF_HOUR_MILLIS)
    }

    private companion object {
        const val HALF_HOUR_MILLIS = 30 * 60 * 1000L
        /**
         * The ticker's period.
         */
        const val TICK_MILLIS = 60 * 1000L
        /**
         * The channel column width in dp.
         */
        const val CHANNEL_COLUMN_DP = 200
        /**
         * The top margin applied while the top menu is visible.
         */
        const val TOP_MENU_MARGIN_DP = 56
        /** Pages of 100 channels, asked for when 15 or fewer rows remain below the focus. */
        const val CHANNELS_PER_PAGE = 100
        const val LOAD_MORE_THRESHOLD = 15
        /**
         * Background colours: focused for cells and channels, playing for the activated channel,
         * and default colours for each kind.
         */
        val FOCUSED_COLOR = Color.parseColor("#FFE8EAED")
        val PLAYING_COLOR = Color.parseColor("#FFFF6B35")
        val CHANNEL_COLOR = Color.parseColor("#FF1B2027")
        val PROGRAM_COLOR = Color.parseColor("#FF2A2F36")
    }
}
