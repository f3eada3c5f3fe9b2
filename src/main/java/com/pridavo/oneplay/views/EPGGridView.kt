/*
 * Draws and drives a scrollable programme guide: a fixed channel column on the left, a time header
 * along the top, and one row of time-positioned programme blocks per channel. Callers load rows
 * with setChannels and addMoreChannels and supply each channel's schedule with setPrograms, which
 * builds the per-channel display lists that onDraw reads. Everything on screen follows the shared
 * state scrollOffsetX, scrollOffsetY, focusedChannelIndex and focusedProgramIndex. On TV, D-pad
 * keys move that focus and start animated scrolls. On phones and tablets, gestures scroll the grid
 * and taps pick programmes. Listener callbacks report focus, selection, long presses, drawer
 * requests and page requests; setLoadingMore and setHasMoreChannels close the paging loop, and
 * holding Left or pressing Back switches past-programme mode on or off.
 */
package com.pridavo.oneplay.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.utils.DeviceTypeDetector
import com.pridavo.oneplay.utils.TimeUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * A View that paints the whole guide itself in onDraw and keeps no child views. JvmOverloads lets
 * it be inflated from XML or built in code with only a Context.
 */
class EPGGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    
    companion object {
        /**
         * The channel column is 400 px wide. Adding PROGRAM_LEFT_MARGIN puts the left edge of the
         * programme area at 400 + 48 = 448 px, and every time-to-x conversion and clip in this
         * class starts from that edge.
         */
        private const val CHANNEL_WIDTH = 400
        private const val PROGRAM_SPACING = 10                  
        private const val PROGRAM_LEFT_MARGIN = 48 
        /**
         * Logos wider than 65 px are scaled down to this width in loadChannelImage. Narrower logos
         * keep their own size.
         */
        private const val CHANNEL_IMAGE_MAX_WIDTH = 65         
        /**
         * Used as the gap to the left of a logo and after it, and as the downward shift of the
         * channel-name baseline in drawChannelLabels.
         */
        private const val CHANNEL_IMAGE_PADDING = 8               
        /**
         * Rows begin below this band. getRowYPosition, getTotalContentHeight and the clip in
         * onDraw all add or skip these 80 px.
         */
        private const val TIME_HEADER_HEIGHT = 80
        /**
         * getRowHeight returns this for every row, so row i starts at 80 + 75 * i in content
         * coordinates. For example, row 3 starts at 305.
         */
        private const val CHANNEL_ROW_HEIGHT = 75
        /**
         * Inset applied at the top and bottom of each block, so a block is 75 - 2 * 4 = 67 px
         * tall.
         */
        private const val PROGRAM_PADDING = 4
        /**
         * 336 hours is the 14 days covered by EPG_DAYS_PAST plus EPG_DAYS_FUTURE.
         */
        private const val VISIBLE_HOURS = 336                      
        
        /**
         * startTime lies this many days before TimeUtils.getRoundedStartTime(), and endTime lies
         * EPG_DAYS_FUTURE days after it. Scroll limits and drawing are bounded by these two times.
         */
        private const val EPG_DAYS_PAST = 7  
        private const val EPG_DAYS_FUTURE = 7  
        
        // Reused per-thread Calendar for drawing computations
        private val reusableCalendar = object : ThreadLocal<Calendar>() {
            override fun initialValue() = Calendar.getInstance()
        }
        
        // Reusable Date objects to avoid allocations while drawing
        private val reusableSegmentStart = object : ThreadLocal<Date>() {
            override fun initialValue() = Date()
        }
        
        private val reusableSegmentEnd = object : ThreadLocal<Date>() {
            override fun initialValue() = Date()
        }
        
        /**
         * Both drawProgram and drawCurrentTimeLine fill this with the system clock. Each call
         * overwrites the value left by the previous one, so neither may keep it beyond its own
         * call.
         */
        private val reusableCurrentTime = object : ThreadLocal<Date>() {
            override fun initialValue() = Date()
        }
        
        private val reusableTempDate = object : ThreadLocal<Date>() {
            override fun initialValue() = Date()
        }
        
        // Cache of formatted times
        private val timeFormatCache = mutableMapOf<Long, String>()
        
        // Reusable StringBuilder to avoid string allocations
        private val reusableStringBuilder = object : ThreadLocal<StringBuilder>() {
            override fun initialValue() = StringBuilder(64)
        }
        
        // Cache of program keys to avoid repeated string concatenations
        private val programKeyCache = mutableMapOf<String, String>()
        
        private const val MAX_TIME_CACHE_SIZE = 200
        /**
         * When programKeyCache holds more than 500 entries, getProgramKey empties it before
         * storing the next key.
         */
        private const val MAX_KEY_CACHE_SIZE = 500
    }

    /**
     * The row order. An index into this list is what focusedChannelIndex, getRowYPosition and the
     * load-more threshold all use.
     */
    private val channels = mutableListOf<Channel>()
    /**
     * The programmes that are actually drawn and navigated, keyed by channel id.
     * focusedProgramIndex indexes the focused channel's list here, so when a list is replaced the
     * same index may point at a different programme.
     */
    private val programsByChannel = mutableMapOf<String, List<Program>>()
   
    /**
     * Holds the sorted, non-overlapping result of setPrograms. showPastPrograms and
     * refreshProgramDisplay rebuild programsByChannel from it.
     */
    private val allProgramsByChannel = mutableMapOf<String, List<Program>>() // Store all EPG data
    private val pastProgramsByChannel = mutableMapOf<String, List<Program>>() // Store past programs separately
    /**
     * Each key is the id, an underscore, then startTime's Date.toString(). With no entry for a
     * channel, isProgramFocusable treats every programme as focusable; with an empty set, none is.
     */
    private val focusableProgramsByChannel = mutableMapOf<String, Set<String>>() // Store focusable program IDs
    
    /**
     * Scaled logo bitmaps keyed by channel id. loadChannelImage fills it asynchronously, and
     * cleanupChannelImageCache prunes it once it holds more than MAX_IMAGE_CACHE_SIZE entries.
     */
    private val channelImages = mutableMapOf<String, Bitmap>() // Keep images for reuse
    private val MAX_IMAGE_CACHE_SIZE = 50
    private var channelFocusChangeListener: OnChannelFocusChangeListener? = null
    private var programSelectedListener: OnProgramSelectedListener? = null
    private var drawerOpenRequestListener: OnDrawerOpenRequestListener? = null
    private var programLongPressListener: OnProgramLongPressListener? = null
    
    private var loadMoreListener: OnLoadMoreChannelsListener? = null
    private var notificationListener: OnNotificationListener? = null

    private var focusedChannelIndex = 0
    private var focusedProgramIndex = 0
    /**
     * Cleared only through setHasMoreChannels(false) and reset to true by setChannels. While
     * false, neither load-more check fires.
     */
    private var hasMoreChannels = true
    
    /**
     * The offset passed to onLoadMoreChannels. setChannels, addMoreChannels and
     * setLoadingMore(false) each set it to the current channel count.
     */
    private var currentChannelOffset = 0
    private val CHANNELS_PER_PAGE = 100 
    /**
     * moveDown requests a new page once 15 or fewer channels remain at or below the focused one.
     */
    private val LOAD_MORE_THRESHOLD = 15 
    
    /**
     * The pixel distance from startTime to the left edge of the programme area. Time t is drawn at
     * x = 448 + timeToPixel(t, startTime) - scrollOffsetX.
     */
    private var scrollOffsetX = 0f
    private var initialScrollOffsetX = 0f
    /**
     * Subtracted from every row's content y. At 0, the first row sits directly under the 80 px
     * header.
     */
    private var scrollOffsetY = 0f
    /**
     * Set from TimeUtils.getCurrentTimeSlotIndex after jumps, and stepped by +1 or -1 in moveRight
     * and moveLeft.
     */
    private var currentTimeSlot = 0
    
    /**
     * Each new horizontal animation cancels the one before it, so only one animator writes
     * scrollOffsetX at a time. onKeyDown also compares this reference to see whether moveLeft
     * started a scroll.
     */
    private var scrollAnimator: ValueAnimator? = null
     
    /**
     * Left end of the time axis: the rounded start minus EPG_DAYS_PAST days. Every pixel position
     * is measured from it.
     */
    private var startTime: Date = Calendar.getInstance().apply {
        time = TimeUtils.getRoundedStartTime()
        add(Calendar.DAY_OF_YEAR, -EPG_DAYS_PAST)
    }.time
    /**
     * Right end of the time axis. The largest horizontal scroll is timeToPixel(endTime, startTime)
     * minus the visible width.
     */
    private var endTime: Date = Calendar.getInstance().apply {
        time = TimeUtils.getRoundedStartTime()
        add(Calendar.DAY_OF_YEAR, EPG_DAYS_FUTURE)
    }.time
    /**
     * Set once at construction. focusToCurrentTimeProgram compares against this value, while
     * drawing and moveLeft read the clock again each time.
     */
    private var currentTime: Date = TimeUtils.getRoundedStartTime()
    
    private var currentlyPlayingChannelId: String? = null

    /**
     * The pending timer for holding Left on TV. onKeyUp removes it, so it only runs if the key is
     * still down 500 ms later.
     */
    private var dpadLongPressRunnable: Runnable? = null
    private val LONG_PRESS_DURATION = 500L

    /**
     * Formats the date shown in the top-left corner, using the device's default locale.
     */
    private val dateFormat = SimpleDateFormat("EEE, MMM dd", Locale.getDefault())

    private val backgroundPaint = Paint().apply { color = Color.BLACK }
    private val timeHeaderPaint = Paint().apply { color = Color.BLACK }
    private val timeTextPaint = Paint().apply {
        color = Color.WHITE
        textSize = 24f
        isAntiAlias = true
        typeface = Typeface.DEFAULT_BOLD
    }
    private val hourTextPaint = Paint().apply {
        color = Color.WHITE
        textSize = 18f
        isAntiAlias = true
    }
    private val dateTextPaint = Paint().apply {
        color = Color.parseColor("#cccccc")
        textSize = 16f
        isAntiAlias = true
        typeface = Typeface.DEFAULT_BOLD
    }
    private val channelLabelPaint = Paint().apply { color = Color.BLACK }
    /**
     * drawChannelLabels recolours this paint for every row (blue when focused, white otherwise),
     * so both branches must set the colour.
     */
    private val channelTextPaint = Paint().apply {
        color = Color.WHITE
        textSize = 28f
        isAntiAlias = true
        typeface = Typeface.DEFAULT_BOLD
    }
    /**
     * drawProgram replaces the colour before each block, so the colour given here is only the
     * starting value.
     */
    private val programPaint = Paint().apply {
        color = Color.parseColor("#333333")
        isAntiAlias = true
    }
    private val programTextPaint = Paint().apply {
        color = Color.WHITE
        textSize = 22f
        isAntiAlias = true
    }
    private val programDescriptionPaint = Paint().apply {
        color = Color.parseColor("#cccccc")
        textSize = 16f
        isAntiAlias = true
    }
    private val currentTimePaint = Paint().apply {
        color = Color.WHITE
        strokeWidth = 3f
        isAntiAlias = true
    }
    /**
     * An alpha of 100 out of 255 lets about 39% of this colour show over the elapsed part of the
     * grid.
     */
    private val pastOverlayPaint = Paint().apply {
        color = Color.parseColor("#152A42")
        alpha = 100 // Semi-transparent for overlay effect
        isAntiAlias = true
    }
    
    private val gridLinePaint = Paint().apply {
        color = Color.parseColor("#2a2a2a") 
        strokeWidth = 1f
        isAntiAlias = true
        alpha = 128 
    }
    
    private val timeSlotPaint = Paint().apply {
        color = Color.parseColor("#555555") 
        strokeWidth = 1f
        isAntiAlias = true
    }
    
    private val playingIconPaint = Paint().apply {
        color = Color.parseColor("#FF6B35") // Orange
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    /**
     * Recorded on ACTION_DOWN. On ACTION_MOVE, a move of more than 10 px on either axis marks the
     * gesture as scrolling and cancels the long-press timer.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var isScrolling = false
    /**
     * Set either by GestureDetector.onLongPress or by the 500 ms runnable. ACTION_DOWN resets it,
     * and ACTION_UP and the delayed tap read it so that a long press is not also treated as a tap.
     */
    private var isLongPressHandled = false
    private var isLongPressInProgress = false
    private var longPressRunnable: Runnable? = null
    /**
     * On TV at left key-up, a value above 0 means the hold timer was armed but has not fired, -1
     * means it fired, and 0 means it was never armed.
     */
    private var longPressStartTime = 0L
    private var lastTouchCoordinates: Pair<Float, Float>? = null
    /**
     * True while past programmes are merged into the display lists. It widens setPrograms'
     * filtering, relaxes the left-scroll floor at the current time, and makes Back leave this
     * mode.
     */
    private var showingPastPrograms = false
    private var verticalScrollAnimator: ValueAnimator? = null

    /**
     * Created only on non-TV devices by setupMobileScrolling. On TV both stay null and the safe
     * calls in onTouchEvent do nothing.
     */
    private var gestureDetector: GestureDetector? = null
    private var scaleGestureDetector: ScaleGestureDetector? = null
    
    /**
     * On TV the view takes key focus so that onKeyDown receives the D-pad. On other devices it is
     * touch-only and gesture detectors are installed.
     */
    init {
        if (DeviceTypeDetector.isTv(context)) {
            isFocusable = true
            isFocusableInTouchMode = true
        } else {
            isFocusable = false
            isFocusableInTouchMode = false
            isClickable = true
            isLongClickable = true
            setupMobileScrolling()
        }
        setBackgroundColor(Color.BLACK)
    }

    /**
     * Builds id + "_" + startTime in milliseconds. The cache grows until it exceeds
     * MAX_KEY_CACHE_SIZE and is then emptied inside getOrPut just before the new key is added.
     */
    private fun getProgramKey(programId: String, startTime: Long): String {
        val key = "${programId}_$startTime"
        return programKeyCache.getOrPut(key) { 
            if (programKeyCache.size > MAX_KEY_CACHE_SIZE) {
                programKeyCache.clear()
            }
            key
        }
    }

    /**
     * isLoadingMore stays true after this callback, which blocks further requests until
     * setLoadingMore(false) or setChannels clears it.
     */
    interface OnLoadMoreChannelsListener {
        fun onLoadMoreChannels(offset: Int, limit: Int)
    }
    
    /**
     * The program argument is null when the focused channel has no displayed list or
     * focusedProgramIndex lies beyond it.
     */
    interface OnChannelFocusChangeListener {
        fun onChannelFocusChanged(channel: Channel, program: Program?)
    }
    
    interface OnProgramSelectedListener {
        fun onProgramSelected(channel: Channel, program: Program?)
    }
    
    /**
     * onDrawerOpenRequested is sent from onKeyUp after a short Left press at the first focusable
     * programme.
     */
    interface OnDrawerOpenRequestListener {
        fun onDrawerOpenRequested()
        fun onDrawerToggleRequested()
    }
    
    /**
     * The program argument is null when the press lands on the channel column, on empty time, or
     * when Menu is pressed with nothing focused.
     */
    interface OnProgramLongPressListener {
        fun onProgramLongPressed(channel: Channel, program: Program?)
    }
    
    interface OnNotificationListener {
        fun onNotification(message: String)
        
    }
    
    /**
     * Each setter keeps a single listener and replaces any earlier one.
     */
    fun setOnLoadMoreChannelsListener(listener: OnLoadMoreChannelsListener) {
        this.loadMoreListener = listener
    }
    
    fun setOnNotificationListener(listener: OnNotificationListener) {
        this.notificationListener = listener
    }
    
    fun setOnChannelFocusChangeListener(listener: OnChannelFocusChangeListener) {
        this.channelFocusChangeListener = listener
    }
    
    fun setOnProgramSelectedListener(listener: OnProgramSelectedListener) {
        this.programSelectedListener = listener
    }
    
    fun setOnDrawerOpenRequestListener(listener: OnDrawerOpenRequestListener) {
        this.drawerOpenRequestListener = listener
    }
    
    fun setOnProgramLongPressListener(listener: OnProgramLongPressListener) {
        this.programLongPressListener = listener
    }
    
    /**
     * Sets up scroll, fling and long-press handling for touch devices. onScroll and onFling return
     * false unless DeviceTypeDetector reports a phone or tablet.
     */
    private fun setupMobileScrolling() {
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                Log.d("EPGGridView", "Long press detected at (${e.x}, ${e.y})")
                isLongPressHandled = true 
                
                // Presses between x = 400 and x = 448 (the margin strip) match neither branch and
                // are ignored.
                if (e.x >= CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN) {
                    // Converts a screen x into time. At x = 548 with scrollOffsetX = 1000, the
                    // time is pixelToTime(548 - 448 + 1000 = 1100, startTime).
                    val x = e.x - (CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN) + scrollOffsetX
                    val time = TimeUtils.pixelToTime(x, startTime)
                    val channelIndex = getChannelIndexFromY(e.y)
                    
                    if (channelIndex >= 0 && channelIndex < channels.size) {
                        val channel = channels[channelIndex]
                        val programs = programsByChannel[channel.id] ?: emptyList()
                        val program = findProgramAtTime(programs, time)
                        
                        Log.d("EPGGridView", "Long press on program: ${program?.title} on channel ${channel.name}")
                        
                        programLongPressListener?.onProgramLongPressed(channel, program)
                    }
                } else if (e.x < CHANNEL_WIDTH) {
                    val channelIndex = getChannelIndexFromY(e.y)
                    
                    if (channelIndex >= 0 && channelIndex < channels.size) {
                        val channel = channels[channelIndex]
                        Log.d("EPGGridView", "Long press on channel: ${channel.name}")
                        
                        programLongPressListener?.onProgramLongPressed(channel, null)
                    }
                }
            }
            
            // distanceX and distanceY are the previous position minus the current one, so adding
            // them moves the content opposite to the finger.
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                if (!DeviceTypeDetector.isMobile(context) && !DeviceTypeDetector.isTablet(context)) return false 
                
                Log.d("EPGGridView", "GestureDetector onScroll: distanceX=$distanceX, distanceY=$distanceY")
                
                // Handle horizontal scrolling (time)
                scrollOffsetX += distanceX
                // Both axes are clamped. When content is shorter than the view, maxScrollY is
                // negative and max(0, ...) pins the offset at 0.
                val maxScrollX = TimeUtils.timeToPixel(endTime, startTime) - (width - CHANNEL_WIDTH)
                scrollOffsetX = max(0f, min(scrollOffsetX, maxScrollX))
                
                // Handle vertical scrolling (channels)
                scrollOffsetY += distanceY
                val maxScrollY = getTotalContentHeight() - height
                scrollOffsetY = max(0f, min(scrollOffsetY, maxScrollY.toFloat()))
                
                // Checks for another page on every scroll step, not only at the end of the
                // gesture.
                currentTimeSlot = TimeUtils.getCurrentTimeSlotIndex(scrollOffsetX)
                
                checkLoadMoreChannelsForMobile()
                
                invalidate()
                return true
            }
            
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                if (!DeviceTypeDetector.isMobile(context) && !DeviceTypeDetector.isTablet(context)) return false 
                
                Log.d("EPGGridView", "GestureDetector onFling: velocityX=$velocityX, velocityY=$velocityY")
                
                // Velocity is in pixels per second, and 1% of it becomes the travel distance. For
                // example, velocityX = -3000 moves the target 30 px later in time before clamping.
                val targetOffsetX = scrollOffsetX - (velocityX * 0.01f)
                val maxScrollX = TimeUtils.timeToPixel(endTime, startTime) - (width - CHANNEL_WIDTH)
                val finalOffsetX = max(0f, min(targetOffsetX, maxScrollX))
                
                val targetOffsetY = scrollOffsetY - (velocityY * 0.01f)
                val maxScrollY = getTotalContentHeight() - height
                val finalOffsetY = max(0f, min(targetOffsetY, maxScrollY.toFloat()))
                
                animateToPosition(finalOffsetX, finalOffsetY)
                
                checkLoadMoreChannelsForMobile()
                
                return true
            }
        })
        
        scaleGestureDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            private var lastSpan = 0f
            
            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                lastSpan = detector.currentSpan
                return true
            }
            
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val currentSpan = detector.currentSpan
                val spanDiff = currentSpan - lastSpan
                
                if (abs(spanDiff) > 50) {
                    lastSpan = currentSpan
                }
                
                return true
            }
        })

    }
    
    /**
     * Cancels any running horizontal or vertical animation and glides both offsets to the target
     * over 300 ms. Callers clamp the targets first.
     */
    private fun animateToPosition(targetScrollX: Float, targetScrollY: Float) {
        scrollAnimator?.cancel()
        verticalScrollAnimator?.cancel()
        
        scrollAnimator = ValueAnimator.ofFloat(scrollOffsetX, targetScrollX).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
            addUpdateListener { animator ->
                scrollOffsetX = animator.animatedValue as Float
                invalidate()
            }
            start()
        }
        
        verticalScrollAnimator = ValueAnimator.ofFloat(scrollOffsetY, targetScrollY).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
            addUpdateListener { animator ->
                scrollOffsetY = animator.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    
    /**
     * Only redraws when the id really changes. The playing triangle is drawn next to the matching
     * row in drawChannelLabels.
     */
    fun setCurrentlyPlayingChannel(channelId: String?) {
        if (currentlyPlayingChannelId != channelId) {
            currentlyPlayingChannelId = channelId
            invalidate() 
        }
    }
    
    /**
     * Passing false re-arms both load-more checks and moves the next page offset to the current
     * channel count.
     */
    fun setLoadingMore(loading: Boolean) {
        isLoadingMore = loading
        if (!loading) {
        currentChannelOffset = channels.size
        }
        invalidate() 
    }
    
    private var isLoadingMore = false
    
    fun setHasMoreChannels(hasMore: Boolean) {
        hasMoreChannels = hasMore
    }

    /**
     * Replaces all rows, drops every programme list, resets focus and vertical scroll, and arms
     * paging again. Each channel starts with an empty list and empty focus set until setPrograms
     * fills it.
     */
    fun setChannels(channelList: List<Channel>) {
        scrollAnimator?.cancel()
        verticalScrollAnimator?.cancel()
        
        channels.clear()
        channels.addAll(channelList)
        
        currentChannelOffset = channelList.size
        isLoadingMore = false 
        hasMoreChannels = true // Assume more channels exist initially
        
        programsByChannel.clear()
        allProgramsByChannel.clear()
        pastProgramsByChannel.clear()
        focusableProgramsByChannel.clear()
        channels.forEach { channel ->
            programsByChannel[channel.id] = emptyList()
            focusableProgramsByChannel[channel.id] = emptySet()
        }
        
        focusedChannelIndex = 0
        focusedProgramIndex = 0
        scrollOffsetY = 0f
        
        // Positions the time axis first, so the focus listener fires with the view already at the
        // current time.
        scrollToCurrentTime()
        
        notifyChannelFocusChanged()
        
        invalidate()
    }
    
    /**
     * Only ids not already present are appended; duplicates inside newChannels itself are not
     * filtered. Focus and scroll stay as they are, and isLoadingMore is left for setLoadingMore to
     * clear.
     */
    fun addMoreChannels(newChannels: List<Channel>) {
        val existingIds = channels.map { it.id }.toSet()
        val uniqueNewChannels = newChannels.filter { it.id !in existingIds }
        
        if (uniqueNewChannels.isNotEmpty()) {
            val previousChannelCount = channels.size
            channels.addAll(uniqueNewChannels)
            
            currentChannelOffset = channels.size
            
            uniqueNewChannels.forEach { channel ->
                programsByChannel[channel.id] = emptyList()
                focusableProgramsByChannel[channel.id] = emptySet()
            }
            
            invalidate() 
        }
    }
    
    /**
     * Compares against the focused row, not the scroll position. With 100 channels and focus on
     * index 85, 100 - 85 = 15 is within the threshold, so onLoadMoreChannels(100, 100) is sent.
     */
    private fun checkLoadMoreChannels() {
        if (isLoadingMore || !hasMoreChannels) {
            return
        }
        val viewHeight = height
        val totalContentHeight = getTotalContentHeight()
        val totalChannels = channels.size
         
        if (totalChannels - focusedChannelIndex <= LOAD_MORE_THRESHOLD) {
          
            isLoadingMore = true 
            
            loadMoreListener?.onLoadMoreChannels(currentChannelOffset, CHANNELS_PER_PAGE)
        } 
    }

    /**
     * Fires when less than three screen heights of rows remain below the viewport. With height
     * 1000, total height 7580 and scrollOffsetY 3700, the space below is 7580 - 4700 = 2880, which
     * is at most 3000, so a page is requested.
     */
    private fun checkLoadMoreChannelsForMobile() {
        if (isLoadingMore || !hasMoreChannels) return
        
        val visibleEnd = scrollOffsetY + height
        val totalContentHeight = getTotalContentHeight()
        
        if (totalContentHeight - visibleEnd <= height * 3) {
            isLoadingMore = true
            loadMoreListener?.onLoadMoreChannels(currentChannelOffset, CHANNELS_PER_PAGE)
        }
        
    }
    
    /**
     * Runs only when more than 50 logos are cached. It keeps those for the visible rows plus 10 on
     * each side and recycles and removes the rest. For visible rows 4..19, rows 0..29 are kept.
     */
    private fun cleanupChannelImageCache() {
        if (channelImages.size > MAX_IMAGE_CACHE_SIZE) {
            // Keep images for currently visible channels and some nearby ones
            val visibleRange = getVisibleChannelRange()
            // An empty range (0, -1) comes from having no channels, which leaves nothing to
            // compute a keep window from.
            if (visibleRange.first > visibleRange.second) return
            val bufferSize = 10 // Keep some channels outside visible range
            
            val startKeep = max(0, visibleRange.first - bufferSize)
            val endKeep = min(channels.size - 1, visibleRange.second + bufferSize)
            val channelsToKeep = channels.subList(startKeep, endKeep + 1).map { it.id }.toSet()
            val iterator = channelImages.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (entry.key !in channelsToKeep) {
                    entry.value.recycle()
                    iterator.remove()
                }
            }
        }
    }
    
    /**
     * Nothing is stored until Glide calls onResourceReady. drawChannelLabels calls this for every
     * visible row whose logo is not yet cached, so a logo can be requested again on later frames
     * until it arrives.
     */
    private fun loadChannelImage(channel: Channel) {
        if (channel.logo.isNullOrEmpty()) {
            return
        }
        
        // Clean up old images before loading new ones
        cleanupChannelImageCache()
        
        Glide.with(context)
            .asBitmap()
            .load(channel.logo)
            .fitCenter()
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // Resize bitmap to maximum 65px width while maintaining aspect ratio
                    val resizedBitmap = if (resource.width > CHANNEL_IMAGE_MAX_WIDTH) {
                        // Keeps the aspect ratio. A 200x100 logo gives a ratio of 0.325 and is
                        // stored as 65x32.
                        val aspectRatio = CHANNEL_IMAGE_MAX_WIDTH.toFloat() / resource.width
                        val newHeight = (resource.height * aspectRatio).toInt()
                        Bitmap.createScaledBitmap(resource, CHANNEL_IMAGE_MAX_WIDTH, newHeight, true)
                    } else {
                        // Smaller logos are stored as an immutable copy, so the cache holds its
                        // own bitmap rather than the one handed over by Glide.
                        resource.copy(resource.config ?: Bitmap.Config.ARGB_8888, false)
                    }
                    
                    channelImages[channel.id] = resizedBitmap
                    invalidate()
                }
                
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }
    
    /**
     * Measures the text, then removes one character at a time until the remainder fits in maxWidth
     * minus the ellipsis width. With maxWidth 100 and an ellipsis 15 px wide, the kept prefix must
     * be 85 px or narrower. If no character fits, only the ellipsis is returned.
     */
    private fun truncateText(text: String, paint: Paint, maxWidth: Float): String {
        val textWidth = paint.measureText(text)
        if (textWidth <= maxWidth) return text
        
        val ellipsis = "..."
        val ellipsisWidth = paint.measureText(ellipsis)
        val availableWidth = maxWidth - ellipsisWidth
        
        var truncated = text
        while (truncated.isNotEmpty() && paint.measureText(truncated) > availableWidth) {
            truncated = truncated.dropLast(1)
        }
        
        return if (truncated.isEmpty()) ellipsis else "$truncated$ellipsis"
    }
    
    
    /**
     * Puts the current time 20 px inside the left edge, clamped to the scroll range. It uses
     * width, so when called before layout (width 0) the upper clamp is computed from a negative
     * visible width.
     */
    fun scrollToCurrentTime() {
        val now = Date()
        val pixelPosition = TimeUtils.timeToPixel(now, startTime)
        val availableWidth = width - CHANNEL_WIDTH - PROGRAM_LEFT_MARGIN
        val targetOffset = max(0f, pixelPosition - 20f) 
        val maxOffset = TimeUtils.timeToPixel(endTime, startTime) - availableWidth
        scrollOffsetX = max(0f, min(targetOffset, maxOffset))
        initialScrollOffsetX = scrollOffsetX
        currentTimeSlot = TimeUtils.getCurrentTimeSlotIndex(scrollOffsetX)
        
        invalidate()
    }
    
    /**
     * Animates back to the current time over 400 ms. Focus then follows the airing programme on
     * the focused row.
     */
    fun returnToCurrentTime() {
        animateToInitialPosition()
    }
    
    private fun animateToInitialPosition() {
        scrollAnimator?.cancel()
        
        val now = Date()
        val pixelPosition = TimeUtils.timeToPixel(now, startTime)
        val availableWidth = width - CHANNEL_WIDTH - PROGRAM_LEFT_MARGIN
        val targetOffset = max(0f, pixelPosition - 20f) // Small margin from left
        
        initialScrollOffsetX = targetOffset
        
        scrollAnimator = ValueAnimator.ofFloat(scrollOffsetX, targetOffset).apply {
            duration = 400
            interpolator = DecelerateInterpolator()
            addUpdateListener { animator ->
                scrollOffsetX = animator.animatedValue as Float
                
                // Refocuses on every animation frame to the programme airing now on the focused
                // row. If none is airing, focus stays where it was.
                channels.getOrNull(focusedChannelIndex)?.id?.let { channelId ->
                    val programs = programsByChannel[channelId] ?: emptyList()
                    for (i in programs.indices) {
                        val program = programs.getOrNull(i)
                        if (program != null && now.time >= program.startTime.time && now.time < program.endTime.time) {
                            focusedProgramIndex = i
                            break
                        }
                    }
                }
                
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // After the glide ends, the time slot is recomputed and focus is set from the
                    // currentTime field through focusToCurrentTimeProgram.
                    currentTimeSlot = TimeUtils.getCurrentTimeSlotIndex(scrollOffsetX)
                    focusToCurrentTimeProgram()
                    invalidate()
                }
            }) 
            start()
        }
    }
    
    /**
     * Picks the programme containing currentTime, or else the one just before the first programme
     * that starts later. With programmes at 18:00, 19:00 and 21:00 and a time of 20:30, the 21:00
     * entry is index 2, so index 1 is chosen. If every programme ends earlier, index 0 is kept.
     */
    private fun focusToCurrentTimeProgram() {
        if (channels.isEmpty()) return
        
        val channel = channels[focusedChannelIndex]
        val programs = programsByChannel[channel.id] ?: return
        val now = currentTime.time
        
        var currentProgramIndex = 0
        
        for (i in programs.indices) {
            val program = programs[i]
            if (now >= program.startTime.time && now < program.endTime.time) {
                currentProgramIndex = i
                break
            }
            
            if (program.startTime.time > now) {
                currentProgramIndex = if (i > 0) i - 1 else 0
                break
            }
        }
        
        focusedProgramIndex = currentProgramIndex
  
    }
    
    /**
     * Expects input sorted by start time. A programme is dropped when it starts before the end of
     * the last kept one. For A 18:00–19:00, B 18:30–19:30 and C 19:00–20:00, A and C are kept.
     */
    private fun removeOverlappingPrograms(programs: List<Program>): List<Program> {
        if (programs.isEmpty()) return programs
        
        val filtered = mutableListOf<Program>()
        var lastEndTime = 0L
        
        for (program in programs) {
            if (program.startTime.time < lastEndTime) {
                continue
            }
            
            filtered.add(program)
            lastEndTime = program.endTime.time
        }
  
        
        return filtered
    }
    
    /**
     * Replaces one channel's schedule. It can be called for a channel that is not in channels; the
     * data is stored but no row draws it.
     */
    fun setPrograms(channelId: String, programList: List<Program>) {
        
        val validPrograms = removeOverlappingPrograms(programList.sortedBy { it.startTime })
        
        // Store all EPG programs for navigation
        allProgramsByChannel[channelId] = validPrograms
        
        val now = Date()
        // The past/current split is decided by end time against the clock at this call; a
        // programme ending exactly now counts as current.
        val pastPrograms = validPrograms.filter { it.endTime.before(now) }
        val currentAndFuturePrograms = validPrograms.filter { !it.endTime.before(now) }
        
        pastProgramsByChannel[channelId] = pastPrograms
        
        // Program filtering with fallback
        val displayPrograms = if (showingPastPrograms) {
            validPrograms.filter { it.overlapsTimeRange(startTime, endTime) }
        } else {
            // Primary: Show current and future programs in visible range
            val primaryPrograms = currentAndFuturePrograms.filter { 
                it.overlapsTimeRange(startTime, endTime) 
            }
            
            if (primaryPrograms.isEmpty()) {
                // FALLBACK: Show some past programs if current range is empty
                // This handles gaps in EPG data
                val fallbackProgramsInRange = pastPrograms.filter { 
                    it.overlapsTimeRange(startTime, endTime) 
                }
                if (fallbackProgramsInRange.isNotEmpty()) {
                    
                    // Update focusable programs to include fallback programs
                    focusableProgramsByChannel[channelId] = fallbackProgramsInRange.map { 
                        "${it.id}_${it.startTime}"
                    }.toSet()
                    
                    fallbackProgramsInRange
                } else {
                    // No programs in range at all
                    focusableProgramsByChannel[channelId] = emptySet()
                    primaryPrograms // Will be empty
                }
            } else {
                // Normal case: use current and future programs
                val focusableIds = primaryPrograms.map { "${it.id}_${it.startTime}" }.toSet()
                focusableProgramsByChannel[channelId] = focusableIds
                primaryPrograms
            }
        }
        
        // FINAL FALLBACK: If still no programs, use ALL programs for this channel
        val finalDisplayPrograms = if (displayPrograms.isEmpty() && validPrograms.isNotEmpty()) {
            
            // Update focusable programs to include ALL programs for this channel
            val allProgramIds = validPrograms.map { "${it.id}_${it.startTime}" }.toSet()
            // The last resort shows the whole valid list and makes all of it focusable, so a
            // channel whose data lies wholly outside startTime..endTime still displays something.
            focusableProgramsByChannel[channelId] = allProgramIds
            
            validPrograms
        } else {
            displayPrograms
        }
        
        // focusedProgramIndex is not adjusted here, so if this is the focused channel the same
        // index may now select a different programme.
        programsByChannel[channelId] = finalDisplayPrograms
        
        invalidate()
    }
    
    /**
     * After a resize the visible width changes, so the focused programme may need scrolling back
     * into view.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        ensureFocusVisible()
    }
    
    /**
     * The header is drawn unclipped; programmes and the time line are clipped to the area right of
     * x = 448 and below the header. Channel labels and the date box are drawn after restore so
     * they cover the left column and corner.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)
        
        canvas.save()
        drawTimeHeader(canvas)
        canvas.clipRect(CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN, TIME_HEADER_HEIGHT, width, height)
        drawPrograms(canvas)
        drawCurrentTimeLine(canvas)
 
        canvas.restore()

        drawChannelLabels(canvas)
        drawDateHeader(canvas)
        
        drawGridLines(canvas)
    }
    
    /**
     * For each hour marker it draws the hour label plus :15, :30 and :45 labels. Each label is
     * drawn only if its x lies between the programme-area edge and the view width.
     */
    private fun drawTimeHeader(canvas: Canvas) {
        canvas.drawRect((CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN).toFloat(), 0f, width.toFloat(), TIME_HEADER_HEIGHT.toFloat(), timeHeaderPaint)
        
        val hourMarkers = TimeUtils.generateHourMarkers(startTime, endTime)
        
        for (hour in hourMarkers) {
            val x = CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN + TimeUtils.timeToPixel(hour, startTime) - scrollOffsetX
            if (x >= CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN && x <= width) {
                // Draw hour text
                val timeText = TimeUtils.formatHour(hour)
                // Text starts 8 px right of the tick time, on baseline 48 inside the 80 px header.
                canvas.drawText(timeText, x + 8, 48f, timeTextPaint)
                
                val calendar = reusableCalendar.get()!!
                calendar.time = hour
                calendar.add(Calendar.MINUTE, 15)

               val quarterTime = calendar.time
               val quarterX = CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN + TimeUtils.timeToPixel(quarterTime, startTime) - scrollOffsetX
               if (quarterX >= CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN && quarterX <= width) {
                 val timeText = TimeUtils.formatTime(quarterTime)
                 canvas.drawText(timeText, quarterX + 8, 48f, programDescriptionPaint)
               }

                calendar.time = hour
                calendar.add(Calendar.MINUTE, 30)
                
                val halfhourTime = calendar.time
                val halfhourX = CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN + TimeUtils.timeToPixel(halfhourTime, startTime) - scrollOffsetX
                if (halfhourX >= CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN && halfhourX <= width) {
                   val timeText = TimeUtils.formatTime(halfhourTime)
                   canvas.drawText(timeText, halfhourX + 8, 48f, hourTextPaint)
                }
                
                 calendar.time = hour
                 calendar.add(Calendar.MINUTE, 45)

                val halfhrquarterTime = calendar.time
                val halfhrquarterX = CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN + TimeUtils.timeToPixel(halfhrquarterTime, startTime) - scrollOffsetX
                if (halfhrquarterX >= CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN && halfhrquarterX <= width) {
                    val timeText = TimeUtils.formatTime(halfhrquarterTime)
                    canvas.drawText(timeText, halfhrquarterX + 8, 48f, programDescriptionPaint)
                }
            }
        }
    }
    
    /**
     * Only rows in getVisibleChannelRange are processed. Rows with no programme entry are skipped.
     */
    private fun drawPrograms(canvas: Canvas) {
        val visibleChannels = getVisibleChannelRange()
        
        for (i in visibleChannels.first..visibleChannels.second) {
            val channel = channels[i]
            val y = getRowYPosition(i)
            val rowHeight = getRowHeight(i)
            
            // Double-checks the estimate from getVisibleChannelRange against each row's exact
            // position and skips rows fully above the header or below the view.
            if (y + rowHeight < TIME_HEADER_HEIGHT || y > height) continue
            
            val programs = programsByChannel[channel.id] ?: continue
            
            // Gap blocks are drawn before the programmes, so a programme block painted afterwards
            // covers any overlap.
            drawEmptyTimeSlots(canvas, programs, y, i)
            
            for (program in programs) {
                drawProgram(canvas, program, y, i)
            }
        }
    }
    
    /**
     * Block edges come from start and end times, inset 5 px on each side and clipped to the
     * visible programme area. A block whose time range lies wholly outside the view is not drawn.
     */
    private fun drawProgram(canvas: Canvas, program: Program, y: Int, channelIndex: Int) {
        val startX = CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN + TimeUtils.timeToPixel(program.startTime, startTime) - scrollOffsetX
        val endX = CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN + TimeUtils.timeToPixel(program.endTime, startTime) - scrollOffsetX
        
        if (endX < CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN || startX > width) return
        
        val programStartY = y + PROGRAM_PADDING
        val programEndY = y + getRowHeight(channelIndex) - PROGRAM_PADDING
        
        val left = max(startX + 5f, (CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN).toFloat())
        val right = min(endX - 5f, width.toFloat())
        
        val rect = RectF(left, programStartY.toFloat(), right, programEndY.toFloat())
        
        val currentTime = reusableCurrentTime.get()!!
        currentTime.time = System.currentTimeMillis()
        val isCurrentProgram = program.isCurrentlyAiring(currentTime)
        // A block is blue only on the focused row and only when it equals the programme at
        // focusedProgramIndex in that row's list.
        val isFocused = channelIndex == focusedChannelIndex && isProgramFocused(program)
        
        programPaint.color = when {
            isFocused -> Color.parseColor("#0078FF")
            isCurrentProgram -> Color.parseColor("#404040") 
            else -> Color.parseColor("#333333")
        }
        
        canvas.drawRoundRect(rect, 12f, 12f, programPaint)
        
        // Titles are drawn only on blocks wider than 50 px and are clipped to the block instead of
        // being truncated.
        if (rect.width() > 50) {
            canvas.save()
            canvas.clipRect(rect)
            // Centres the text by eye: for a block from 209 to 276, the baseline is 242.5 + 22 /
            // 3, about 249.8.
            val textY = rect.top + rect.height() / 2 + programTextPaint.textSize / 3
            canvas.drawText(program.title, rect.left + 10, textY, programTextPaint)
            canvas.restore()
        }
    }
    
    /**
     * Returns when the clock lies outside startTime..endTime. Otherwise it shades from the
     * programme-area edge up to the current-time x and draws the white line if that x is on
     * screen.
     */
    private fun drawCurrentTimeLine(canvas: Canvas) {
        val currentTime = reusableCurrentTime.get()!!
        currentTime.time = System.currentTimeMillis()
        if (currentTime.time < startTime.time || currentTime.time > endTime.time) return

        val x = CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN + TimeUtils.timeToPixel(currentTime, startTime) - scrollOffsetX

        // Shade the elapsed part of the grid
        canvas.drawRect((CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN).toFloat(), 0f, x.coerceAtLeast((CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN).toFloat()), height.toFloat(), pastOverlayPaint)
        // When now has scrolled off to the left, x is clamped, so the shaded width is zero and the
        // line is skipped.
        if (x >= CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN &&  x <= width)
            canvas.drawLine(x, 0f, x, height.toFloat(), currentTimePaint)

    }
    
    private fun drawChannelLabels(canvas: Canvas) {
        // The black panel is 450 px wide, 2 px past the programme-area edge, and covers anything
        // drawn underneath it there.
        canvas.drawRect(0f, TIME_HEADER_HEIGHT.toFloat(), CHANNEL_WIDTH + 50f, height.toFloat(), channelLabelPaint)
        
        val visibleChannels = getVisibleChannelRange()
        
        for (i in visibleChannels.first..visibleChannels.second) {
            val channel = channels[i]
            val y = getRowYPosition(i)
            val rowHeight = getRowHeight(i)
            
            if (y + rowHeight < TIME_HEADER_HEIGHT || y > height) continue
            
            // Row centre, used to centre the logo. The text baseline sits CHANNEL_IMAGE_PADDING
            // below it.
            val textY = (y + rowHeight / 2).toFloat()
            
            var imageEndX:Float = CHANNEL_IMAGE_PADDING.toFloat()
            val channelImage = channelImages[channel.id]
            if (channelImage == null && !channel.logo.isNullOrEmpty()) {
                loadChannelImage(channel)
            }
            
            if (channelImage != null) {
                val resizedWidth = channelImage.width.toFloat()
                val resizedHeight = channelImage.height.toFloat()
                
                // imageEndX becomes the text start. A 65 px logo gives 8 + 65, plus 8 more after
                // it, so text starts at 81.
                imageEndX = CHANNEL_IMAGE_PADDING + resizedWidth
                val imageY = textY - resizedHeight / 2
                
                val imageRect = RectF(
                    CHANNEL_IMAGE_PADDING.toFloat(),
                    imageY,
                    imageEndX,
                    imageY + resizedHeight
                )
                
                canvas.save()
                val path = Path()
                path.addRoundRect(imageRect, 8f, 8f, Path.Direction.CW)
                // Clips the logo to a rectangle with 8 px rounded corners; the save/restore keeps
                // the clip from affecting later rows.
                canvas.clipPath(path)
                
                canvas.drawBitmap(channelImage, null, imageRect, null)
                canvas.restore()
                
                imageEndX += CHANNEL_IMAGE_PADDING
            }
            
            val isPlayingChannel = channel.id == currentlyPlayingChannelId
            val playingIconSpace = if (isPlayingChannel) 32f else 0f 
            val textStartX = imageEndX
            // Space left for the name: with a 65 px logo and no playing icon, 400 - 81 - 8 = 311
            // px. A playing row gives up another 32 px.
            val availableWidth = CHANNEL_WIDTH - textStartX - CHANNEL_IMAGE_PADDING - playingIconSpace
            
            val stringBuilder = reusableStringBuilder.get()!!
            stringBuilder.clear()
            // Builds "number. name" in the shared StringBuilder, clearing it first because its
            // earlier contents would otherwise remain.
            val fullText = stringBuilder.append(channel.number).append(". ").append(channel.name).toString()
            val truncatedText = truncateText(fullText, channelTextPaint, availableWidth)
            
            if (i == focusedChannelIndex) {
                channelTextPaint.color = Color.parseColor("#0078FF")
            } else {
                channelTextPaint.color = Color.WHITE
            }
            canvas.drawText(truncatedText, textStartX, textY + CHANNEL_IMAGE_PADDING, channelTextPaint)

            val channelPrograms = programsByChannel[channel.id] ?: emptyList()
            // The catch-up symbol is shown when any programme in the row's display list has
            // hasCatchup set. It is placed 36 px after the text.
            val hasCatchup = channelPrograms.any { it.hasCatchup }
            
            if (hasCatchup) {
                val textWidth = channelTextPaint.measureText(truncatedText)
                val catchupX = textStartX + textWidth + 36f
                canvas.drawText("\u27f2", catchupX, textY + CHANNEL_IMAGE_PADDING, Paint().apply {
                    color = Color.WHITE
                    style = Paint.Style.FILL 
                    isAntiAlias = true
                    textSize = 24f
                    textAlign = Paint.Align.LEFT
                })
            }

            // A right-pointing orange triangle 16 px wide and 20 px tall, starting 12 px after the
            // channel text.
            if (isPlayingChannel) {
                val textWidth = channelTextPaint.measureText(truncatedText)
                val iconX = textStartX + textWidth + 12f
                val iconY = textY - 10f
                val triangleSize = 10f
                val path = Path().apply {
                    moveTo(iconX, iconY)
                    lineTo(iconX + 16f, iconY + triangleSize)
                    lineTo(iconX, iconY + triangleSize * 2)
                    close()
                }
                canvas.drawPath(path, playingIconPaint)
            }
            
        }
    }
    
    /**
     * Fills the top-left corner over the column and writes the date of the time at scrollOffsetX,
     * centred in the 400 px box.
     */
    private fun drawDateHeader(canvas: Canvas) {
        canvas.drawRect(0f, 0f, CHANNEL_WIDTH.toFloat(), TIME_HEADER_HEIGHT.toFloat(), timeHeaderPaint)
        
        val currentDate = getCurrentlyVisibleDate()
        val dateText = dateFormat.format(currentDate)
        
        dateTextPaint.textAlign = Paint.Align.CENTER
        canvas.drawText(dateText, CHANNEL_WIDTH / 2f, TIME_HEADER_HEIGHT / 2f + 5f, dateTextPaint)
    }
    
    /**
     * Converts scrollOffsetX, the time at the left edge of the programme area, so the date changes
     * as that edge crosses midnight.
     */
    private fun getCurrentlyVisibleDate(): Date {
        val centerOfScreen = scrollOffsetX
        return TimeUtils.pixelToTime(centerOfScreen, startTime)
    }
    
    /**
     * An empty list fills the whole guide span with "No Program" blocks. Otherwise only gaps of 5
     * minutes or more between consecutive programmes are filled. Time before the first or after
     * the last programme gets no block.
     */
    private fun drawEmptyTimeSlots(canvas: Canvas, programs: List<Program>, y: Int, channelIndex: Int) {
        if (programs.isEmpty()) {
            drawNoProgram(canvas, startTime, endTime, y, channelIndex)
            return
        }
        
        // Only the first 50 entries of the list are checked for gaps.
        val programsToProcess =  if (programs.size > 50) programs.take(50) else programs 
        
        val sortedPrograms = programsToProcess.sortedBy { it.startTime }
        
        for (i in 0 until sortedPrograms.size - 1) {
            val currentEnd = sortedPrograms[i].endTime
            val nextStart = sortedPrograms[i + 1].startTime
            
            if (currentEnd.before(nextStart)) {
                // Whole minutes, truncated. A gap from 20:00 to 20:04:59 gives 4 and is not drawn.
                val gapMinutes = (nextStart.time - currentEnd.time) / (1000 * 60)
                if (gapMinutes >= 5) { 
                    drawNoProgram(canvas, currentEnd, nextStart, y, channelIndex)
                }
            }
        }
    }
    
    /**
     * Splits the gap into steps of at most one hour. A gap from 19:00 to 21:30 becomes 19–20,
     * 20–21 and 21–21:30. Gaps shorter than 60 seconds are skipped.
     */
    private fun drawNoProgram(canvas: Canvas, gapStartTime: Date, gapEndTime: Date, y: Int, channelIndex: Int) {
        val gapDurationMillis = gapEndTime.time - gapStartTime.time
        if (gapDurationMillis < 60 * 1000) return 
        

        val calendar = reusableCalendar.get()!!
        calendar.time = gapStartTime
        
        val segmentStartTime = reusableSegmentStart.get()!!
        val segmentEndTime = reusableSegmentEnd.get()!!
        
        // Draw the gap in segments of at most one hour
        while (calendar.time.before(gapEndTime)) {
            segmentStartTime.time = calendar.timeInMillis
            
            // Steps the calendar forward one hour; the next check trims the last segment to
            // gapEndTime.
            calendar.add(Calendar.HOUR_OF_DAY, 1)

            if (calendar.time.after(gapEndTime)) {
                segmentEndTime.time = gapEndTime.time
            } else {
                segmentEndTime.time = calendar.timeInMillis
            }
            
            drawNoProgramSegment(canvas, segmentStartTime, segmentEndTime, y, channelIndex)
            
            // Stops once a segment reaches gapEndTime, so a gap ending exactly on the hour does
            // not start an extra loop.
            if (segmentEndTime.time >= gapEndTime.time) break
            
        }
    }
    
    /**
     * Positions the block like drawProgram does. A visible width under 30 px after insets and
     * clipping is not drawn, so thin slivers at the screen edges stay empty.
     */
    private fun drawNoProgramSegment(canvas: Canvas, segmentStartTime: Date, segmentEndTime: Date, y: Int, channelIndex: Int) {
        
        val startX = CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN + TimeUtils.timeToPixel(segmentStartTime, startTime) - scrollOffsetX
        val endX = CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN + TimeUtils.timeToPixel(segmentEndTime, startTime) - scrollOffsetX
        
        if (endX < CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN || startX > width) {
            return
        }
        
        val programStartY = y + PROGRAM_PADDING
        val programEndY = y + getRowHeight(channelIndex) - PROGRAM_PADDING
        
        val left = max(startX + 5f, (CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN).toFloat())
        val right = min(endX - 5f, width.toFloat())
        
        if (right - left < 30) {
            return
        }
        
        val rect = RectF(left, programStartY.toFloat(), right, programEndY.toFloat())
        
        val noProgramPaint = Paint().apply {
            color = Color.parseColor("#1a1a1a")
            isAntiAlias = true
        }
        
        canvas.drawRoundRect(rect, 12f, 12f, noProgramPaint)
        
        canvas.save()
        canvas.clipRect(rect)
        
        val textPaint = Paint().apply {
            color = Color.parseColor("#888888")
            textSize = 16f
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
        }
        
        val textY = rect.centerY() + 6f
        canvas.drawText("No Program", rect.centerX(), textY, textPaint)
        
        canvas.restore()

    }
    
    /**
     * Compares by equality against the programme at focusedProgramIndex in the focused row, so it
     * is only meaningful when called for that row.
     */
    private fun isProgramFocused(program: Program): Boolean {
        if (channels.isEmpty()) return false
        
        val channel = channels[focusedChannelIndex]
        val programs = programsByChannel[channel.id] ?: return false
        
        return programs.getOrNull(focusedProgramIndex) == program
    }
    
    /**
     * Returns null when there are no channels, the focused channel has no list, or the index lies
     * past its end.
     */
    private fun getFocusedProgram(): Program? {
        if (channels.isEmpty()) return null
        
        val channel = channels[focusedChannelIndex]
        val programs = programsByChannel[channel.id] ?: return null
        
        return programs.getOrNull(focusedProgramIndex)
    }
    
    /**
     * Builds the same id_startTime key that setPrograms and refreshProgramDisplay store.
     */
    private fun isProgramFocusable(program: Program, channelId: String): Boolean {
        val focusablePrograms = focusableProgramsByChannel[channelId]
        return if (focusablePrograms == null) {
            true
        } else {
            val programKey = "${program.id}_${program.startTime}"
            focusablePrograms.contains(programKey)
        }
    }
    
    /**
     * True when no focusable programme lies before the focused index, including when the index is
     * 0. False when there are no channels or the channel has no list.
     */
    private fun isAtFirstFocusableProgram(): Boolean {
        if (channels.isEmpty()) return false
        
        val currentChannel = channels[focusedChannelIndex]
        val programs = programsByChannel[currentChannel.id] ?: return false
        
        for (i in 0 until focusedProgramIndex) {
            val program = programs.getOrNull(i) ?: continue
            if (isProgramFocusable(program, currentChannel.id)) {
                return false
            }
        }
        
        return true
    }
    
    /**
     * Shared by every focus change. It sends the channel and its focused programme, which may be
     * null.
     */
    private fun notifyChannelFocusChanged() {
        if (channels.isEmpty() || focusedChannelIndex >= channels.size) return
        
        val channel = channels[focusedChannelIndex]
        val program = getFocusedProgram()
        
        channelFocusChangeListener?.onChannelFocusChanged(channel, program)
    }
    
    /**
     * Adds the heights of the rows above, then subtracts the vertical scroll. Row 3 with
     * scrollOffsetY 100 gives 80 + 225 - 100 = 205.
     */
    private fun getRowYPosition(channelIndex: Int): Int {
        var y = TIME_HEADER_HEIGHT
        for (i in 0 until channelIndex) {
            y += getRowHeight(i)
        }
        return y - scrollOffsetY.toInt()
    }
    
    /**
     * Header plus all rows. With 100 channels this is 80 + 7500 = 7580 px.
     */
    private fun getTotalContentHeight(): Int {
        var totalHeight = TIME_HEADER_HEIGHT
        for (i in channels.indices) {
            totalHeight += getRowHeight(i)
        }
        return totalHeight
    }
    
    /**
     * Estimates the visible rows from the fixed row height instead of adding up rows one by one.
     * (0, -1) for no channels makes the callers' loops run zero times.
     */
    private fun getVisibleChannelRange(): Pair<Int, Int> {
        if (channels.isEmpty()) return Pair(0, -1)
        

        val visibleStartY = (scrollOffsetY - TIME_HEADER_HEIGHT).toInt()
        val visibleEndY = visibleStartY + height
        val avgRowHeight = CHANNEL_ROW_HEIGHT
 
        // Integer division. With scrollOffsetY 400 and height 1080, start is 320 / 75 = 4 and end
        // is min(last, 1400 / 75 + 1) = 19. A negative start, when scrollOffsetY is below 80, is
        // raised to 0.
        val startIndex = max(0, visibleStartY / avgRowHeight)
        val endIndex = min(channels.size - 1, visibleEndY / avgRowHeight + 1)
        
        return Pair(startIndex, endIndex)
    }
    

    /**
     * Handles keys only on TV; other devices get the default View behaviour. Handled keys return
     * true so the host does not also act on them.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (!DeviceTypeDetector.isTv(getContext())) {
            return super.onKeyDown(keyCode, event)
        }
         
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                moveUp()
                return true
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                moveDown()
                return true
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Repeats from holding the key are ignored, so a held Left runs moveLeft once and
                // relies on the timer for the long-hold action.
                if (event.repeatCount == 0) { 
                    val previousProgramIndex = focusedProgramIndex
                    val previousScrollAnimator = scrollAnimator
                    moveLeft()
                    
                    // Holding left at the first program reveals past programs
                    if (focusedProgramIndex == previousProgramIndex && scrollAnimator === previousScrollAnimator && isAtFirstFocusableProgram()) {
                        // If left neither moved focus nor started a scroll, and no focusable program lies to the left, a
                        // 500 ms timer starts. If the key is still held when it fires, past
                        // programs are revealed, and longPressStartTime becomes -1 so the key-up
                        // does not also open the drawer.
                        longPressStartTime = System.currentTimeMillis()
                        
                        dpadLongPressRunnable?.let { removeCallbacks(it) }
                        
                        dpadLongPressRunnable = Runnable {
                            handleLongPressLeft()
                            longPressStartTime = -1L 
                        }
                        postDelayed(dpadLongPressRunnable!!, LONG_PRESS_DURATION)
                    }
                }
                return true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                moveRight()
                return true
            }
            // Menu sends the same long-press callback as touch, for the focused row and programme.
            KeyEvent.KEYCODE_MENU -> {
                val currentChannel = channels.getOrNull(focusedChannelIndex)
                val focusedProgram = getFocusedProgram()
                
                if (currentChannel != null) {
                    programLongPressListener?.onProgramLongPressed(currentChannel, focusedProgram)
                }
                return true
            }
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                val currentChannel = channels.getOrNull(focusedChannelIndex)
                val focusedProgram = getFocusedProgram()
                
                if (currentChannel != null) {
                    programSelectedListener?.onProgramSelected(currentChannel, focusedProgram)
                }
                return true
            }
            // Back is used only to leave past mode. Otherwise it returns false so the host can
            // handle it.
            KeyEvent.KEYCODE_BACK -> {
                if (showingPastPrograms) {
                    hidePastPrograms()
                    return true
                }
                return false
            }
        }
        
        return super.onKeyDown(keyCode, event)
    }
    
    /**
     * Left key-up cancels a pending hold timer. If that timer had been armed but had not yet
     * fired, the short press opens the drawer.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (!DeviceTypeDetector.isTv(getContext())) {
            return super.onKeyUp(keyCode, event)
        }
        
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                dpadLongPressRunnable?.let { removeCallbacks(it) }
                dpadLongPressRunnable = null
                
                if (longPressStartTime > 0) {
                    drawerOpenRequestListener?.onDrawerOpenRequested()
                }
                longPressStartTime = 0L
                return true
            }
        }
        
        return super.onKeyUp(keyCode, event)
    }
    
    /**
     * On devices that are not phones or tablets, down moves focus to the touched programme or row,
     * and every up selects whatever is focused. On phones and tablets, gestures are detected and
     * the view keeps the whole stream by returning true.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return false
        
        if (!DeviceTypeDetector.isMobile(getContext()) && !DeviceTypeDetector.isTablet(getContext())) {
            Log.d("EPGGridView", "Device detected as TV")
            when (event.action) {
                // Touching the programme area only moves focus when a programme lies under the
                // finger. Touching the channel column focuses the row and its airing programme, or
                // index 0.
                MotionEvent.ACTION_DOWN -> {
                    val x = event.x
                    val y = event.y
                    
                    if (x >= CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN) {
                        val programX = x - (CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN) + scrollOffsetX
                        val time = TimeUtils.pixelToTime(programX, startTime)
                        val channelIndex = getChannelIndexFromY(y)
                        
                        if (channelIndex >= 0 && channelIndex < channels.size) {
                            val channel = channels[channelIndex]
                            val programs = programsByChannel[channel.id] ?: emptyList()
                            val program = findProgramAtTime(programs, time)
                            
                            if (program != null) {
                                focusedChannelIndex = channelIndex
                                focusedProgramIndex = programs.indexOf(program)
                                ensureFocusVisible()
                                notifyChannelFocusChanged()
                                invalidate()
                                return true
                            }
                        }
                    } else if (x < CHANNEL_WIDTH) {
                        val channelIndex = getChannelIndexFromY(y)
                        if (channelIndex >= 0 && channelIndex < channels.size) {
                            val channel = channels[channelIndex]
                            focusedChannelIndex = channelIndex
                            val programs = programsByChannel[channel.id] ?: emptyList()
                            val currentTime = Date()
                            val currentProgram = findProgramAtTime(programs, currentTime)
                            
                            if (currentProgram != null) {
                                focusedProgramIndex = programs.indexOf(currentProgram)
                            } else {
                                focusedProgramIndex = 0
                            }
                            ensureChannelVisible()
                            notifyChannelFocusChanged()
                            invalidate()
                            return true
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    val currentChannel = channels.getOrNull(focusedChannelIndex)
                    val focusedProgram = getFocusedProgram()
                    
                    if (currentChannel != null) {
                        programSelectedListener?.onProgramSelected(currentChannel, focusedProgram)
                    }
                    return true
                }
            }
            return super.onTouchEvent(event)
        }
        
        Log.d("EPGGridView", "Device detected as MOBILE/TABLET")
               
        // Both detectors see every event before the view's own handling below, so
        // GestureDetector.onScroll and onFling move the grid while this code tracks taps and long
        // presses.
        gestureDetector?.onTouchEvent(event)
        scaleGestureDetector?.onTouchEvent(event)
        Log.d("EPGGridView", "Touch event: ${event.action}, isLongPressHandled: $isLongPressHandled")
        
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                lastTouchY = event.y
                lastTouchCoordinates = Pair(event.x, event.y)
                isScrolling = false
                isLongPressHandled = false
                isLongPressInProgress = false
                longPressStartTime = System.currentTimeMillis()
                
                longPressRunnable?.let { removeCallbacks(it) }
                
                // A second long-press path besides GestureDetector. After 500 ms without movement
                // it handles the press at the down position.
                longPressRunnable = Runnable {
                    if (!isScrolling && !isLongPressHandled) {
                        lastTouchCoordinates?.let { (x, y) ->
                            Log.d("EPGGridView", "Long press timer triggered at ($x, $y)")
                            isLongPressHandled = true
                            handleLongPress(x, y)
                        }
                    }
                }
                postDelayed(longPressRunnable!!, 500)
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaX = Math.abs(event.x - lastTouchX)
                val deltaY = Math.abs(event.y - lastTouchY)
                
                if (deltaX > 10 || deltaY > 10) {
                    isScrolling = true
                    isLongPressInProgress = false
                    longPressRunnable?.let { removeCallbacks(it) }
                    longPressRunnable = null
                }
            }
            // Taps are not handled at once. The tap runs 600 ms after up, and only if no long
            // press has been flagged by then. A new ACTION_DOWN in that window resets the flag.
            MotionEvent.ACTION_UP -> {
                Log.d("EPGGridView", "ACTION_UP: isScrolling=$isScrolling, isLongPressHandled=$isLongPressHandled")
                
                longPressRunnable?.let { removeCallbacks(it) }
                longPressRunnable = null
                
                if (isLongPressHandled) {
                    Log.d("EPGGridView", "Long press handled, ignoring single tap")
                    return true
                }
                
                if (isScrolling) {
                    Log.d("EPGGridView", "Scrolling detected, ignoring tap")
                    return true
                }
                
                Log.d("EPGGridView", "Scheduling delayed single tap")
                lastTouchCoordinates?.let { (x, y) ->
                    postDelayed({
                        if (!isLongPressHandled) {
                            Log.d("EPGGridView", "Executing delayed single tap at ($x, $y)")
                            handleSingleTap(x, y)
                        } else {
                            Log.d("EPGGridView", "Long press detected, canceling single tap")
                        }
                    }, 600)
                }
            }
        }
        
        return true
    }
    
    /**
     * Maps the press to a row and, in the programme area, to the programme under it, then reports
     * it to the long-press listener without changing focus.
     */
    private fun handleLongPress(x: Float, y: Float) {
        Log.d("EPGGridView", "handleLongPress called at ($x, $y)")
        
        if (x >= CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN) {
            val programX = x - (CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN) + scrollOffsetX
            val time = TimeUtils.pixelToTime(programX, startTime)
            val channelIndex = getChannelIndexFromY(y)
            
            if (channelIndex >= 0 && channelIndex < channels.size) {
                val channel = channels[channelIndex]
                val programs = programsByChannel[channel.id] ?: emptyList()
                val program = findProgramAtTime(programs, time)
                
                Log.d("EPGGridView", "Long press on program: ${program?.title} on channel ${channel.name}")
                
                programLongPressListener?.onProgramLongPressed(channel, program)
            }
        } else if (x < CHANNEL_WIDTH) {
            val channelIndex = getChannelIndexFromY(y)
            if (channelIndex >= 0 && channelIndex < channels.size) {
                val channel = channels[channelIndex]
                Log.d("EPGGridView", "Long press on channel: ${channel.name}")
                
                programLongPressListener?.onProgramLongPressed(channel, null)
            }
        }
    }
    
    /**
     * Unlike the long-press path, a tap also moves focus, scrolls it into view and fires
     * onProgramSelected. In the programme area, a tap on empty time does nothing.
     */
    private fun handleSingleTap(x: Float, y: Float) {
        Log.d("EPGGridView", "handleSingleTap called at ($x, $y)")
        
        if (x >= CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN) {
            val programX = x - (CHANNEL_WIDTH + PROGRAM_LEFT_MARGIN) + scrollOffsetX
            val time = TimeUtils.pixelToTime(programX, startTime)
            val channelIndex = getChannelIndexFromY(y)
            
            if (channelIndex >= 0 && channelIndex < channels.size) {
                val channel = channels[channelIndex]
                val programs = programsByChannel[channel.id] ?: emptyList()
                val program = findProgramAtTime(programs, time)
                
                if (program != null) {
                    focusedChannelIndex = channelIndex
                    focusedProgramIndex = programs.indexOf(program)
                    ensureFocusVisible()
                    notifyChannelFocusChanged()
                    
                    Log.d("EPGGridView", "Calling programSelectedListener.onProgramSelected for ${program.title}")
                    programSelectedListener?.onProgramSelected(channel, program)
                    
                    invalidate()
                }
            }
        } else if (x < CHANNEL_WIDTH) {
            val channelIndex = getChannelIndexFromY(y)
            if (channelIndex >= 0 && channelIndex < channels.size) {
                val channel = channels[channelIndex]
                focusedChannelIndex = channelIndex
                val programs = programsByChannel[channel.id] ?: emptyList()
                val currentTime = Date()
                val currentProgram = findProgramAtTime(programs, currentTime)
                if (currentProgram != null) {
                    focusedProgramIndex = programs.indexOf(currentProgram)
                } else {
                    focusedProgramIndex = 0
                }
                ensureChannelVisible()
                notifyChannelFocusChanged()
                // A tap on the channel column selects the row's airing programme, or null when
                // nothing is airing.
                programSelectedListener?.onProgramSelected(channel, currentProgram)
                invalidate()
            }
        }
        
    }
    
    /**
     * Walks the rows in content coordinates. y = 300 with scrollOffsetY 150 gives 370, which falls
     * in row 4 (300–375). Returns -1 above the header or below the last row.
     */
    private fun getChannelIndexFromY(y: Float): Int {
        if (y < TIME_HEADER_HEIGHT) return -1
        val adjustedY = y + scrollOffsetY - TIME_HEADER_HEIGHT
        var currentY = 0
        
        for (i in channels.indices) {
            val rowHeight = getRowHeight(i)
            if (adjustedY >= currentY && adjustedY < currentY + rowHeight) {
                return i
            }
            currentY += rowHeight
        }
        
        return -1 
    }
    
    /**
     * Linear scan for the programme whose half-open range [start, end) contains the time; the
     * first match wins.
     */
    private fun findProgramAtTime(programs: List<Program>, time: Date): Program? {
        for (program in programs) {
            if (time.time >= program.startTime.time && time.time < program.endTime.time) {
                return program
            }
        }
        return null
    }
    
    /**
     * The action for holding Left on TV. It runs only at the first focusable programme and only
     * when past mode is off. It turns on past programmes and then moves focus one step earlier in
     * the merged list.
     */
    private fun handleLongPressLeft() {
        if (!isAtFirstFocusableProgram() || showingPastPrograms) {
            return
        }

        // The focused programme is captured before showPastPrograms, because that call replaces
        // the lists and resets focusedProgramIndex.
        val currentChannel = channels.getOrNull(focusedChannelIndex)
        val currentProgram = getFocusedProgram()
        
        showPastPrograms()
        
        if (currentChannel != null && currentProgram != null) {
            val programs = programsByChannel[currentChannel.id] ?: emptyList()
            
            // Finds the programme again by id and start time, since past entries shift its index.
            // If [C, D] with focus on C becomes [A, B, C, D], C is at 2 and focus goes to B at 1.
            var targetIndex = -1
            for (i in programs.indices) {
                val program = programs[i]
                if (program.id == currentProgram.id && program.startTime == currentProgram.startTime) {
                    targetIndex = i
                    break
                }
            }
            
            if (targetIndex > 0) {
                focusedProgramIndex = targetIndex - 1
                ensureFocusVisible()
            } else if (targetIndex >= 0) {
                focusedProgramIndex = targetIndex
                ensureFocusVisible()
            }
        }
    }
    
    /**
     * Scrolls back one day, then merges, for each channel that has had setPrograms, the past
     * programmes within the guide span into its current list. Duplicates are removed by
     * id_startTime, the result is sorted by start, and every entry is made focusable.
     */
    private fun showPastPrograms() {
        showingPastPrograms = true
        // Runs before the lists are merged, so the focus chosen there is computed on the old list;
        // handleLongPressLeft sets focus again afterwards.
        navigateToPastDay()
        val currentTime = Date()
        
        for ((channelId, allPrograms) in allProgramsByChannel) {
            val editedPrograms = programsByChannel[channelId] ?: emptyList()
            
            // Include past programs + currently displayed programs
            val pastPrograms = allPrograms.filter { it.endTime.before(currentTime) }
                .filter { it.overlapsTimeRange(startTime, endTime) } // Only cached range
            
            val combinedPrograms = (pastPrograms + editedPrograms)
                .distinctBy { "${it.id}_${it.startTime}" }
                .sortedWith { p1, p2 -> p1.startTime.compareTo(p2.startTime) }
            
            programsByChannel[channelId] = combinedPrograms
            focusableProgramsByChannel[channelId] = combinedPrograms.map { 
                "${it.id}_${it.startTime}"
            }.toSet()
        }
        
        invalidate()
    }
    
    /**
     * Leaves past mode. The display lists are rebuilt at once, while the scroll back to now
     * animates; when that animation ends, focusToCurrentTimeProgram sets the final focus.
     */
    private fun hidePastPrograms() {
        showingPastPrograms = false
        returnToCurrentTime()
        

        refreshProgramDisplay()
        
        ensureFocusOnFocusableProgram()
        
        invalidate()
    }
    
    /**
     * Keeps the focus if its programme is still focusable. Otherwise it moves to the first
     * focusable programme in the list, and if there is none, focus is left unchanged.
     */
    private fun ensureFocusOnFocusableProgram() {
        if (channels.isEmpty()) return
        
        val channelId = channels[focusedChannelIndex].id
        val programs = programsByChannel[channelId] ?: return
        
        val currentProgram = programs.getOrNull(focusedProgramIndex)
        if (currentProgram != null && isProgramFocusable(currentProgram, channelId)) {
            return 
        }
        
        for (i in programs.indices) {
            val program = programs[i]
            if (isProgramFocusable(program, channelId)) {
                focusedProgramIndex = i
                ensureFocusVisible()
                return
            }
        }
    }
    
    /**
     * Rebuilds every display list and focus set from allProgramsByChannel with the same rules as
     * setPrograms, except that there is no last fallback to the whole list, so a channel with
     * nothing in range ends up with an empty list.
     */
    private fun refreshProgramDisplay() {
        val currentTime = Date()
        
        for ((channelId, allPrograms) in allProgramsByChannel) {
            val displayPrograms = if (showingPastPrograms) {
                // When showing past programs, show all programs in the visible time range
                val allProgramsInRange = allPrograms.filter { 
                    it.overlapsTimeRange(startTime, endTime) 
                }
                
                // When showing past programs, all programs are focusable
                val allProgramIds = allProgramsInRange.map { "${it.id}_${it.startTime}" }.toSet()
                focusableProgramsByChannel[channelId] = allProgramIds
                
                allProgramsInRange
            } else {
                val currentAndFuturePrograms = allPrograms.filter { !it.endTime.before(currentTime) }
                val primaryPrograms = currentAndFuturePrograms.filter { 
                    it.overlapsTimeRange(startTime, endTime) 
                }
                
                if (primaryPrograms.isEmpty()) {
                    val pastPrograms = allPrograms.filter { it.endTime.before(currentTime) }
                    val fallbackPrograms = pastPrograms.filter { 
                        it.overlapsTimeRange(startTime, endTime) 
                    }
                    if (fallbackPrograms.isNotEmpty()) {
                        
                        focusableProgramsByChannel[channelId] = fallbackPrograms.map { 
                            "${it.id}_${it.startTime}"
                        }.toSet()
                        
                        fallbackPrograms
                    } else {
                        focusableProgramsByChannel[channelId] = emptySet()
                        primaryPrograms // Will be empty
                    }
                } else {
                    val focusableIds = primaryPrograms.map { "${it.id}_${it.startTime}" }.toSet()
                    focusableProgramsByChannel[channelId] = focusableIds
                    primaryPrograms
                }
            }
            
            programsByChannel[channelId] = displayPrograms
        }
    }
    
    /**
     * One day is the pixel width of 1440 minutes. The offset stops at 0, so from less than a day
     * into the guide it lands at startTime.
     */
    private fun navigateToPastDay() {
        val dayPixels = TimeUtils.minutesToPixels(24 * 60) 
        scrollOffsetX = max(0f, scrollOffsetX - dayPixels)
        currentTimeSlot = TimeUtils.getCurrentTimeSlotIndex(scrollOffsetX)
        updateFocusForNewTimePosition()
        invalidate()
    }
    
    /**
     * Uses the time at the left edge: the programme containing it, or else the one before the
     * first later start, or index 0 if every programme ends before it.
     */
    private fun updateFocusForNewTimePosition() {
        if (channels.isEmpty()) return
        
        val channel = channels[focusedChannelIndex]
        val programs = programsByChannel[channel.id] ?: return
        if (programs.isEmpty()) return
        
        val currentTimeAtScroll = TimeUtils.pixelToTime(scrollOffsetX, startTime)
        
        for (i in programs.indices) {
            val program = programs[i]
            if (currentTimeAtScroll.time >= program.startTime.time && currentTimeAtScroll.time < program.endTime.time) {
                focusedProgramIndex = i
                return
            }
            
            if (program.startTime.time > currentTimeAtScroll.time) {
                focusedProgramIndex = if (i > 0) i - 1 else 0
                return
            }
        }
        
        // Default to first program
        focusedProgramIndex = 0
    }

    /**
     * Steps focus left in priority order: first snap to the airing programme when now is in view,
     * then scroll back to now when the airing programme is focused but now is off to the left, and
     * finally move to an earlier programme or scroll by an hour.
     */
    private fun moveLeft() {
        if (channels.isEmpty()) return
        
        val channel = channels[focusedChannelIndex]
        val programs = programsByChannel[channel.id] ?: return
        val currentProgram = programs.getOrNull(focusedProgramIndex) ?: return
        
        val now = Date()
        val nowPixel = TimeUtils.timeToPixel(now, startTime)
        val viewportStart = scrollOffsetX
        val viewportEnd = scrollOffsetX + (width - CHANNEL_WIDTH - PROGRAM_LEFT_MARGIN)
        
        // Coming from a later programme while now is on screen, the first Left returns to the
        // programme airing now, if it is a different one and visible.
        if (nowPixel >= viewportStart && nowPixel <= viewportEnd) {
            for (i in programs.indices) {
                val program = programs[i]
                if (now.time >= program.startTime.time && now.time < program.endTime.time) {
                    if (i != focusedProgramIndex) {
                        val programStartPixel = TimeUtils.timeToPixel(program.startTime, startTime)
                        val programEndPixel = TimeUtils.timeToPixel(program.endTime, startTime)
                        
                        if (programEndPixel > viewportStart && programStartPixel < viewportEnd) {
                            focusedProgramIndex = i
                            invalidate()
                            return
                        }
                    }
                    break
                }
            }
        }
        
        val currentProgramStartTime = currentProgram.startTime
        val currentProgramEndTime = currentProgram.endTime
        
        // Re-reveals now with a 20 px margin when the airing programme is focused but scrolled
        // past. Focus stays on it.
        if (now.time >= currentProgramStartTime.time && now.time < currentProgramEndTime.time && nowPixel < scrollOffsetX) {
            // Move scroll to position current time with small margin from left
            val targetScroll = nowPixel - 20f
            var finalTargetScroll = max(0f, targetScroll)
            if (!showingPastPrograms) {
                finalTargetScroll = max(finalTargetScroll, targetScroll)
            }

            scrollAnimator?.cancel()
            scrollAnimator = ValueAnimator.ofFloat(scrollOffsetX, finalTargetScroll).apply {
                duration = 250
                interpolator = DecelerateInterpolator()
                addUpdateListener { animator ->
                    scrollOffsetX = animator.animatedValue as Float
                    invalidate()
                }
                start()
            }
            return
        }
        
        if (focusedProgramIndex > 0) {
            val currentTimeAtScroll = TimeUtils.pixelToTime(scrollOffsetX, startTime)
            // The time one hour before the left edge (3,600,000 ms). With the edge at 20:30 this
            // is 19:30; if the focused programme runs 19:00–22:00, it covers that time and Left
            // scrolls back an hour instead of moving focus.
            val previousTime = Date(currentTimeAtScroll.time - 3600000)
            var previousProgramIndex = programs.indexOfFirst { program ->
                previousTime.time >= program.startTime.time && previousTime.time < program.endTime.time
            }
            
            // Unless the focused program still spans the previous hour, use the program to the immediate left
            if (previousProgramIndex < 0 || previousProgramIndex != focusedProgramIndex) {
                previousProgramIndex = focusedProgramIndex - 1
            }
            
            val previousProgram = programs.getOrNull(previousProgramIndex) ?: return
            val previousProgramStartPixel = TimeUtils.timeToPixel(previousProgram.startTime, startTime)
            val previousProgramEndPixel = TimeUtils.timeToPixel(previousProgram.endTime, startTime)
            val isPreviousProgramVisible = previousProgramEndPixel > scrollOffsetX && 
                                          previousProgramStartPixel < viewportEnd
            
            var finalTargetScroll: Float = scrollOffsetX
            
            // Outside past mode the hourly step is not allowed to scroll further left than now -
            // 20 px.
            if (previousProgramIndex == focusedProgramIndex) {
                // Focused program still spans the previous hour, scroll by 1 hour to navigate
                val oneHourPixels = TimeUtils.minutesToPixels(60)
                val targetScroll = scrollOffsetX - oneHourPixels
                finalTargetScroll = max(0f, targetScroll)

                if (!showingPastPrograms) {
                    finalTargetScroll = max(finalTargetScroll, nowPixel - 20f)
                }
                
            } else if (isPreviousProgramVisible) {
                // Previous program is already visible, just change focus
                focusedProgramIndex = previousProgramIndex
                invalidate()
                return
            } else {
                // Previous program is not visible; without past programs, don't scroll before the current time
                if (showingPastPrograms || scrollOffsetX > nowPixel + 20f) {
                } else {
                    return
                }
                
                // Places the previous programme's end 100 px inside the right edge. Outside past
                // mode it only scrolls when the view is more than 20 px right of now, and it never
                // goes earlier than now - 20 px.
                val targetScroll = previousProgramEndPixel - (width - CHANNEL_WIDTH - PROGRAM_LEFT_MARGIN) + 100f
                val finalScroll = max(0f, targetScroll)
                
                finalTargetScroll = finalScroll
                if (!showingPastPrograms) {
                    finalTargetScroll = max(finalTargetScroll, nowPixel - 20f)
                }
            }
            
            focusedProgramIndex = previousProgramIndex
            
            scrollAnimator?.cancel()
            scrollAnimator = ValueAnimator.ofFloat(scrollOffsetX, finalTargetScroll).apply {
                duration = 250
                interpolator = DecelerateInterpolator()
                addUpdateListener { animator ->
                    scrollOffsetX = animator.animatedValue as Float
                    invalidate()
                }
                start()
            }
            
            // Stepped without a TimeUtils lookup, so it assumes every Left step spans one slot.
            currentTimeSlot = currentTimeSlot - 1
        }
    }
    
    /**
     * The mirror of moveLeft without the current-time rules. Right either scrolls an hour inside a
     * long programme, moves focus to a visible next programme, or scrolls so the next programme
     * starts 100 px in. Scrolling stops at the end of the guide span.
     */
    private fun moveRight() {
        if (channels.isEmpty()) return
        
        val channel = channels[focusedChannelIndex]
        val programs = programsByChannel[channel.id] ?: return
        val currentProgram = programs.getOrNull(focusedProgramIndex) ?: return
        
        // Does nothing on the last programme of the row.
        if (focusedProgramIndex < programs.size - 1) {
            val currentTimeAtScroll = TimeUtils.pixelToTime(scrollOffsetX, startTime)
            
            val nextTime = Date(currentTimeAtScroll.time + 3600000)
            var nextProgramIndex = programs.indexOfFirst { program ->
                nextTime.time >= program.startTime.time && nextTime.time < program.endTime.time
            }
            
            // Unless the focused program still spans the next hour, use the program to the immediate right
            if (nextProgramIndex < 0 || nextProgramIndex != focusedProgramIndex) {
                nextProgramIndex = focusedProgramIndex + 1
            }
            
            val nextProgram = programs.getOrNull(nextProgramIndex) ?: return
            val nextProgramStartPixel = TimeUtils.timeToPixel(nextProgram.startTime, startTime)
            val nextProgramEndPixel = TimeUtils.timeToPixel(nextProgram.endTime, startTime)
            val visibleStart = scrollOffsetX
            val visibleEnd = scrollOffsetX + (width - CHANNEL_WIDTH - PROGRAM_LEFT_MARGIN)
            val isNextProgramVisible = nextProgramEndPixel > visibleStart && nextProgramStartPixel < visibleEnd
            
            var finalTargetScroll: Float
            
            // The focused programme still covers the time one hour after the left edge, so the
            // view scrolls one hour and focus stays put.
            if (nextProgramIndex == focusedProgramIndex) {
                val oneHourPixels = TimeUtils.minutesToPixels(60)
                val targetScroll = scrollOffsetX + oneHourPixels
                val maxScroll = TimeUtils.timeToPixel(endTime, startTime) - (width - CHANNEL_WIDTH - PROGRAM_LEFT_MARGIN)
                finalTargetScroll = min(targetScroll, maxScroll)

            } else if (isNextProgramVisible) {
                focusedProgramIndex = nextProgramIndex
                invalidate()
                return
            } else {
                // Puts the next programme's start 100 px in from the left edge, clamped between 0
                // and the largest offset.
                val targetScroll = max(0f, nextProgramStartPixel - 100f)
                val maxScroll = TimeUtils.timeToPixel(endTime, startTime) - (width - CHANNEL_WIDTH - PROGRAM_LEFT_MARGIN)
                finalTargetScroll = min(targetScroll, maxScroll)
            }
            
            focusedProgramIndex = nextProgramIndex
            
            scrollAnimator?.cancel()
            scrollAnimator = ValueAnimator.ofFloat(scrollOffsetX, finalTargetScroll).apply {
                duration = 250
                interpolator = DecelerateInterpolator()
                addUpdateListener { animator ->
                    scrollOffsetX = animator.animatedValue as Float
                    invalidate()
                }
                start()
            }
            
            currentTimeSlot = currentTimeSlot + 1
        }
    }
    
    /**
     * Changes row while keeping the horizontal position. adjustProgramFocus picks the programme in
     * the new row nearest the middle of the view.
     */
    private fun moveUp() {
        if (focusedChannelIndex > 0) {
            
            val prevChannelCurrentProgram = getFocusedProgram()
            
            focusedChannelIndex--

            adjustProgramFocus(prevChannelCurrentProgram) 
            
            ensureChannelVisible()
            notifyChannelFocusChanged() 
            invalidate()
        }
    }
    
    /**
     * Also checks paging after the move, so the threshold is measured from the new row.
     */
    private fun moveDown() {
        if (focusedChannelIndex < channels.size - 1) {
            
            val prevChannelCurrentProgram = getFocusedProgram()
            
            focusedChannelIndex++
            adjustProgramFocus(prevChannelCurrentProgram)
            
            
            ensureChannelVisible()
            notifyChannelFocusChanged() 
            checkLoadMoreChannels() 
            invalidate()
        }
    }
    
    /**
     * Scrolls one hour per unit of direction (+1 later, -1 earlier), clamped to the guide span,
     * over 300 ms.
     */
    private fun scrollByTimeSlot(direction: Int) {
        val hourPixels = TimeUtils.minutesToPixels(60) 
        val newOffset = scrollOffsetX + (direction * hourPixels)
        val maxOffset = TimeUtils.timeToPixel(endTime, startTime) - (width - CHANNEL_WIDTH)
        val finalOffset = max(0f, min(newOffset, maxOffset))
        
        animateHorizontalScroll(finalOffset) 
    }
    
    private fun animateHorizontalScroll(targetOffset: Float) {
        scrollAnimator?.cancel()
        
        scrollAnimator = ValueAnimator.ofFloat(scrollOffsetX, targetOffset).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
            addUpdateListener { animator ->
                scrollOffsetX = animator.animatedValue as Float
                invalidate()
            }
            start()
        }
    }
    
    /**
     * Focuses the programme nearest the horizontal centre of the view. A programme that contains
     * the centre has distance 0, and ties keep the earliest because the comparison is strict. An
     * empty list sets focus to 0.
     */
    private fun adjustProgramFocus(referenceProgram: Program? = null) {
        val channel = channels[focusedChannelIndex]
        val programs = programsByChannel[channel.id] ?: return
        
        if (programs.isEmpty()) {
            focusedProgramIndex = 0
            return
        }
        
        val availableWidth = width - CHANNEL_WIDTH - PROGRAM_LEFT_MARGIN
        val centerX = scrollOffsetX + (availableWidth / 2)
        
        val targetTime = TimeUtils.pixelToTime(centerX, startTime)
        
        // Focus the program closest to the horizontal center of the visible area
        var bestIndex = 0
        var bestDistance = Float.MAX_VALUE
        
        for (i in programs.indices) {
            val program = programs[i]
            val programStartX = TimeUtils.timeToPixel(program.startTime, startTime)
            val programEndX = TimeUtils.timeToPixel(program.endTime, startTime)
            
            // Distance is measured to the nearer block edge. With the centre at 1500, a block from
            // 1600 to 1800 is 100 away and one from 1000 to 1450 is 50 away, so the second wins.
            val distance = if (centerX >= programStartX && centerX <= programEndX) {
                0f 
            } else {
                 if (centerX < programStartX) programStartX - centerX else centerX - programEndX
            }
            
            if (distance < bestDistance) {
                bestDistance = distance
                bestIndex = i
            }
        }
        
        focusedProgramIndex = bestIndex
    }

    /**
     * Scrolls only as far as needed to keep the focused block at least 100 px from either edge.
     * With the offset at 1000, a block starting at 1050 is within 1100, so it scrolls to 950.
     */
    private fun ensureFocusVisible() {
        val focusedProgram = getFocusedProgram() ?: return
        
        val programStartX = TimeUtils.timeToPixel(focusedProgram.startTime, startTime)
        val programEndX = TimeUtils.timeToPixel(focusedProgram.endTime, startTime)
        val visibleStartX = scrollOffsetX
        val visibleEndX = scrollOffsetX + width - CHANNEL_WIDTH
        
        val margin = 100f
        var targetScrollX = scrollOffsetX
        
        if (programStartX < visibleStartX + margin) {
            targetScrollX = max(0f, programStartX - margin)
        } else if (programEndX > visibleEndX - margin) {
            // Aligns the block's end 100 px inside the right edge, measured with the visible width
            // taken as width minus CHANNEL_WIDTH.
            targetScrollX = programEndX - (width - CHANNEL_WIDTH) + margin
        }
        
        val maxScrollX = TimeUtils.timeToPixel(endTime, startTime) - (width - CHANNEL_WIDTH)
        targetScrollX = max(0f, min(targetScrollX, maxScrollX))
        
        if (targetScrollX != scrollOffsetX) {
            animateHorizontalScroll(targetScrollX) 
        }
    }
    
    /**
     * Row positions here are in content coordinates that include the header, which is compared
     * against scrollOffsetY and height.
     */
    private fun ensureChannelVisible() {
        var focusedChannelY = 0
        for (i in 0 until focusedChannelIndex) {
            focusedChannelY += getRowHeight(i)
        }
        focusedChannelY += TIME_HEADER_HEIGHT
        
        val focusedChannelBottom = focusedChannelY + getRowHeight(focusedChannelIndex)
        val visibleTop = scrollOffsetY
        val visibleBottom = scrollOffsetY + height
        
        var targetScrollY = scrollOffsetY
        
        // A row partly under the header or above it is scrolled to index * 75, which places its
        // top exactly under the header.
        if (focusedChannelY < visibleTop + TIME_HEADER_HEIGHT) {
            targetScrollY = focusedChannelIndex * CHANNEL_ROW_HEIGHT.toFloat() 
        } else if (focusedChannelBottom > visibleBottom) {
            // Aligns the bottom of the row with the bottom of the view. Row 20 ends at 80 + 1575 =
            // 1655, so with height 1080 the offset becomes 575.
            targetScrollY = (focusedChannelBottom - height).toFloat() 
        }
        
        val maxScrollY = getTotalContentHeight() - height
        targetScrollY = max(0f, min(targetScrollY, maxScrollY.toFloat()))
        
        if (targetScrollY != scrollOffsetY) {
            animateVerticalScroll(targetScrollY)
        }
    }
    
    private fun animateVerticalScroll(targetOffset: Float) {
        verticalScrollAnimator?.cancel()
        
        verticalScrollAnimator = ValueAnimator.ofFloat(scrollOffsetY, targetOffset).apply {
            duration = 250
            interpolator = DecelerateInterpolator()
            addUpdateListener { animator ->
                scrollOffsetY = animator.animatedValue as Float
                invalidate()
            }
            start()
        }
    }
    
    
    /**
     * Keeps focusedProgramIndex, so the same index is applied to the new channel's list, lowered to
     * its last program when that list is shorter.
     */
    fun setFocusedChannel(channelId: String) {
        val channelIndex = channels.indexOfFirst { it.id == channelId }
        if (channelIndex >= 0) {
            focusedChannelIndex = channelIndex
            val programCount = programsByChannel[channelId]?.size ?: 0
            // With 10 programmes and index 12, focus drops to 9; with no list it becomes 0.
            focusedProgramIndex = min(focusedProgramIndex, max(0, programCount - 1))
            
            val channelY = getChannelTopPosition(channelIndex)
            
            val channelBottom = channelY + getRowHeight(channelIndex)
            val visibleTop = scrollOffsetY
            val visibleBottom = scrollOffsetY + height
            
            // Center the channel vertically when it is out of view
            if (channelY < visibleTop || channelBottom > visibleBottom) {
                // Centres the row. Row 50 has top 3750 (header not included); with height 1080,
                // (1080 - 75) / 2 = 502 in integer maths gives a target of 3248.
                val targetY = max(0f, channelY - (height - getRowHeight(channelIndex)) / 2)
                scrollToY(targetY)
            }
            
            invalidate()
            
            notifyChannelFocusChanged()
        }
    }
    
    /**
     * Returns a copy, so callers cannot change the grid's own list.
     */
    fun getChannelsList(): List<Channel> = channels.toList()
    
    fun getCurrentChannelIndex(): Int = focusedChannelIndex
    
    fun getCurrentChannel(): Channel? {
        return channels.getOrNull(focusedChannelIndex)
    }
    
    /**
     * The content y of a row without the header, unlike ensureChannelVisible and getRowYPosition,
     * which include it.
     */
    private fun getChannelTopPosition(channelIndex: Int): Float {
        var position = 0f
        for (i in 0 until channelIndex) {
            position += getRowHeight(i).toFloat()
        }
        return position
    }
    
    /**
     * Animates the vertical offset over 300 ms, replacing any running vertical animation.
     */
    private fun scrollToY(targetY: Float) {
        verticalScrollAnimator?.cancel()
        
        verticalScrollAnimator = ValueAnimator.ofFloat(scrollOffsetY, targetY).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
            addUpdateListener { animator ->
                scrollOffsetY = animator.animatedValue as Float
                invalidate()
            }
            start()
        }
    }
    
    private fun drawGridLines(canvas: Canvas) {
    }
    
    /**
     * Every row is the same height. All position, hit-test and visibility code goes through this,
     * so the estimate in getVisibleChannelRange matches only while it stays fixed.
     */
    private fun getRowHeight(channelIndex: Int): Int {
        return CHANNEL_ROW_HEIGHT
    }
    
}
