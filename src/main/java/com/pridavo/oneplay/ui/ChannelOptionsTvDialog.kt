/*
 * Shows a side-panel dialog of per-channel actions: toggling the channel's stored favorite flag,
 * starting, stopping or cancelling a recording of the given program, opening the archive of an
 * ended program, and requesting a timed recording. The constructor inflates the layout, sizes the
 * window and wires every button in a fixed order, and each setup method reads the shared
 * `binding`. Database lookups run in `GlobalScope` coroutines and switch to `Dispatchers.Main`
 * before touching views. Results go back to the caller only through the optional callbacks, which
 * fire after a favorite write or right after a recording request is launched.
 */
package com.pridavo.oneplay.ui

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.pridavo.oneplay.R
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.databinding.DialogChannelOptionsTvBinding
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.utils.CustomProviderManager
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * TV Channel Options Dialog - Right-side panel for recording and favorite options
 */
class ChannelOptionsTvDialog(
    context: Context,
    private val channel: Channel,
    private val program: Program? = null,
    private val onFavoriteChanged: (() -> Unit)? = null,
    private val onRecordingAction: (() -> Unit)? = null,
    private val onTimedRecordingRequested: ((channelId: String, channelName: String, channelLogo: String?) -> Unit)? = null
) : Dialog(context) {

    /**
     * Assigned in `init` before any setup method runs, because every one of them reads views from
     * it.
     */
    private val binding: DialogChannelOptionsTvBinding
    /**
     * Declared above `init`, so it is initialized before the setup methods read it, since Kotlin
     * runs property initializers and `init` blocks in source order.
     */
    private val database = AppDatabase.getInstance(context)

    init {
        binding = DialogChannelOptionsTvBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        // Back press and touches outside the panel both close it, on top of the explicit cancel
        // button.
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        // Configure as right-side panel
        setupWindow()

        // Display channel info
        displayChannelInfo()

        // Setup mobile buttons
        setupButtonsForDeviceType()

        // Setup buttons
        setupFavoriteButton()
        // Stop and cancel-scheduled buttons only get listeners later, once the recording lookup
        // finishes, so they may stay hidden for a moment after the dialog appears.
        setupRecordingButtons()
        setupCancelButton()

        Log.d("ChannelOptionsDialog", "Dialog initialized for channel: ${channel.name}")
    }

    /**
     * Disable focus on buttons for mobile devices
     */
    private fun setupButtonsForDeviceType() {
        // On mobile, the favorite and cancel buttons are made unfocusable, and `show()` makes the
        // matching check before it requests focus.
        if (com.pridavo.oneplay.utils.DeviceTypeDetector.isMobile(context)) {
            // Mobile-specific button configuration
            binding.apply {
                // Make favorite button not focusable
                btnOptionChannelFavorite.isFocusable = false
                btnOptionChannelFavorite.isFocusableInTouchMode = false

                // Make cancel button not focusable
                btnOptionCancel.isFocusable = false
                btnOptionCancel.isFocusableInTouchMode = false
            }
        }
    }

    /**
     * Configure window as right-side overlay panel
     */
    private fun setupWindow() {
        window?.apply {
            setGravity(Gravity.END)

            // The width is a fraction of the physical pixel width. For example, a 1920 px tablet
            // gives 768 px (40%), and a 1080 px phone gives 810 px (75%). The height fills the
            // screen.
            attributes?.apply {
                val displayMetrics = context.resources.displayMetrics
                // Use 40% width for tablets (sw600dp+), 75% for phones
                val isTablet = context.resources.configuration.screenWidthDp >= 600
                val widthPercent = if (isTablet) 0.40 else 0.75
                width = (displayMetrics.widthPixels * widthPercent).toInt()
                height = android.view.ViewGroup.LayoutParams.MATCH_PARENT
            }

            setDimAmount(0.6f) // Dim background by 60%
            // A mask of `FLAG_NOT_FOCUSABLE` with value 0 clears that flag, so the panel window
            // can take key focus for D-pad navigation.
            setFlags(
                0,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
        }
    }

    /**
     * Display channel name and logo in header
     */
    private fun displayChannelInfo() {
        binding.tvOptionsChannelName.text = channel.name

        // The logo is decoded at no more than 150×150. Both a null URL (fallback) and a failed
        // load (error) show the `notfound` drawable.
        Glide.with(context)
            .load(channel.logo)
            .fallback(R.drawable.notfound)
            .error(R.drawable.notfound)
            .centerInside()
            .override(150, 150)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .transition(DrawableTransitionOptions.withCrossFade(150))
            .into(binding.ivOptionsChannelLogo)
    }

    /**
     * Setup favorite button - checks current status and toggles on click
     */
    private fun setupFavoriteButton() {
        val favButton = binding.btnOptionChannelFavorite

        // Set initial text
        favButton.text = favButton.context.getString(R.string.option_channel_favorite)

        // Load current favorite status asynchronously
        GlobalScope.launch {
            // If no provider is active, the coroutine returns early and the button keeps the
            // default "favorite" text set above.
            try {
                val activeProvider = CustomProviderManager.getActiveProvider()
                val providerId = activeProvider?.id ?: return@launch

                val dbChannel = database.channelDao()
                    .getByProviderAndChannelId(providerId, channel.id)
                // A channel with no stored row counts as not a favorite.
                val isFavorite = dbChannel?.isFavorite ?: false

                withContext(Dispatchers.Main) {
                    favButton.text = if (isFavorite) {
                        favButton.context.getString(R.string.option_channel_unfavorite)
                    } else {
                        favButton.context.getString(R.string.option_channel_favorite)
                    }
                }
            } catch (e: Exception) {
                Log.e("ChannelOptionsDialog", "Error loading channel favorite status", e)
                // On any failure, the text falls back to the "add" wording.
                withContext(Dispatchers.Main) {
                    favButton.text = favButton.context.getString(R.string.option_channel_favorite)
                }
            }
        }

        // Handle click - toggle favorite
        favButton.setOnClickListener {
            // Toggle the button text immediately
            favButton.text = if (favButton.text.toString().contains("Add")) {
                "Remove from Favorite"
            } else {
                "Add to Favorite"
            }

            // Perform the actual toggle in background
            GlobalScope.launch {
                // The new value is worked out from the stored row, not from the button text. The
                // text set just above is only a placeholder until the main-thread update below.
                try {
                    val activeProvider = CustomProviderManager.getActiveProvider()
                    val providerId = activeProvider?.id ?: return@launch

                    // With no active provider or no matching row, nothing is written and the
                    // callback is not invoked.
                    val dbChannel = database.channelDao()
                        .getByProviderAndChannelId(providerId, channel.id) ?: return@launch

                    val newFavoriteStatus = !dbChannel.isFavorite
                    database.channelDao().updateFavorite(
                        dbChannel.id,
                        newFavoriteStatus
                    )
                    // The in-memory `Channel` is updated too, so callers holding the same object
                    // see the new flag without reloading it.
                    channel.isFavorite = newFavoriteStatus

                    // Update button text on main thread and notify activity
                    withContext(Dispatchers.Main) {
                        favButton.text = if (newFavoriteStatus) {
                            favButton.context.getString(R.string.option_channel_unfavorite)
                        } else {
                            favButton.context.getString(R.string.option_channel_favorite)
                        }
                        // Notify activity to reload channel list
                        onFavoriteChanged?.invoke()
                    }
                } catch (e: Exception) {
                    Log.e("ChannelOptionsDialog", "Error saving channel favorite", e)
                    withContext(Dispatchers.Main) {
                        favButton.text = favButton.context.getString(R.string.option_channel_favorite)
                    }
                }
            }
        }
    }

    /**
     * Setup recording buttons - displays appropriate buttons based on current state
     */
    private fun setupRecordingButtons() {
        val now = Date()

        // Show program info if available
        if (program != null) {
            // The start and end times use the device locale in a 12-hour format, e.g. "News • 8:00
            // PM - 8:30 PM".
            binding.tvProgramInfo.visibility = View.VISIBLE
            val timeFormat = java.text.SimpleDateFormat("h:mm a", java.util.Locale.getDefault())
            binding.tvProgramInfo.text = "${program.title} • ${timeFormat.format(program.startTime)} - ${timeFormat.format(program.endTime)}"
        }

        // Check current recording status for this program
        if (program != null && (!program.hasStarted(now) || program.isCurrentlyAiring(now))) {
            // Future or currently airing program - check if already being recorded/scheduled
            GlobalScope.launch {
                try {
                    val recordingDao = database.recordingDao()
                    // `first()` takes one snapshot of each flow, so the buttons reflect the state
                    // at the moment the dialog opened and do not update afterwards.
                    val currentRecordings = recordingDao.getCurrentlyRecording().first()
                    val scheduledRecordings = recordingDao.getScheduled().first()

                    // Check if there's an active recording for this program
                    val activeRecording = currentRecordings.find {
                        // This is a half-open overlap test in epoch milliseconds. A recording from
                        // 10:00 to 10:30 matches a program from 10:15 to 11:00, but it does not
                        // match a program starting at 10:30, because 10:30 > 10:30 is false.
                        it.channelId == channel.id &&
                        it.startTime < program.endTime.time &&
                        it.endTime > program.startTime.time
                    }

                    // Check if there's a scheduled recording for this program
                    val scheduledRecording = scheduledRecordings.find {
                        it.channelId == channel.id &&
                        it.startTime < program.endTime.time &&
                        it.endTime > program.startTime.time
                    }

                    withContext(Dispatchers.Main) {
                        // An active recording takes priority over a scheduled one, and only one of
                        // the three buttons becomes visible.
                        when {
                            // Show Stop Recording if actively recording
                            activeRecording != null -> {
                                binding.btnOptionStopRecording.visibility = View.VISIBLE
                                binding.btnOptionStopRecording.setOnClickListener {
                                    // The dialog is dismissed and the callback fires straight
                                    // away. The stop call runs in its own coroutine, so
                                    // `onRecordingAction` can run before the stop completes.
                                    dismiss()
                                    val scheduler = com.pridavo.oneplay.recording.RecordingScheduler(context)
                                    GlobalScope.launch {
                                        scheduler.stopActiveRecording(activeRecording.id)
                                    }
                                    onRecordingAction?.invoke()
                                }
                            }
                            // Show Cancel Scheduled if scheduled but not started
                            scheduledRecording != null -> {
                                binding.btnOptionCancelScheduled.visibility = View.VISIBLE
                                binding.btnOptionCancelScheduled.setOnClickListener {
                                    dismiss()
                                    val scheduler = com.pridavo.oneplay.recording.RecordingScheduler(context)
                                    GlobalScope.launch {
                                        scheduler.cancelScheduledRecording(scheduledRecording.id)
                                    }
                                    onRecordingAction?.invoke()
                                }
                            }
                            // Show Record Program if not recorded yet
                            else -> {
                                binding.btnOptionRecordProgram.visibility = View.VISIBLE
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e("ChannelOptionsDialog", "Error checking recording status", e)
                    // Default to showing record button
                    withContext(Dispatchers.Main) {
                        // If the lookup throws, the record button is shown, and its listener is
                        // already attached below.
                        binding.btnOptionRecordProgram.visibility = View.VISIBLE
                    }
                }
            }

            // Record Program button handler
            binding.btnOptionRecordProgram.setOnClickListener {
                // The listener is attached outside the coroutine, but the button only becomes
                // clickable once it is made visible above. The scheduling coroutine is launched
                // and `onRecordingAction` runs without waiting for it. A null channel name is sent
                // as "Unknown".
                dismiss()
                val scheduler = com.pridavo.oneplay.recording.RecordingScheduler(context)
                GlobalScope.launch {
                    scheduler.scheduleProgramRecording(
                        channelId = channel.id,
                        channelName = channel.name ?: "Unknown",
                        channelLogo = channel.logo,
                        programTitle = program.title,
                        programDescription = program.description,
                        startTime = program.startTime.time,
                        endTime = program.endTime.time
                    )
                }
                onRecordingAction?.invoke()
            }
        } else if (program != null && program.hasStarted(now) && !program.isCurrentlyAiring(now)) {
            // Program has ended - check if it has catchup
            val hasCatchup = program.hasCatchup

            // A program that has started and is no longer airing shows the archive button only
            // when it has catchup. Here the click just closes the dialog.
            if (hasCatchup) {
                binding.btnOptionWatchArchive.visibility = View.VISIBLE
                binding.btnOptionWatchArchive.setOnClickListener {
                    dismiss()
                }
            }
        }

        // Timed Recording button handler (always visible for manual time entry)
        binding.btnOptionRecordTimed.setOnClickListener {
            // This listener is attached in every case, whether or not `program` is null. The
            // caller's callback takes precedence, and `TimedRecordingGuidedActivity` is started
            // directly only when none was given.
            dismiss()

            // Invoke callback if provided, otherwise launch activity directly
            if (onTimedRecordingRequested != null) {
                onTimedRecordingRequested.invoke(channel.id, channel.name ?: "Unknown", channel.logo)
            } else {
                val intent = com.pridavo.oneplay.activities.TimedRecordingGuidedActivity.createIntent(
                    context,
                    channel.id,
                    channel.name ?: "Unknown",
                    channel.logo
                )
                context.startActivity(intent)
            }
        }
    }

    /**
     * Setup cancel button
     */
    private fun setupCancelButton() {
        // This only closes the dialog. It does not invoke any callback.
        binding.btnOptionCancel.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Focus is requested after `super.show()`, once the window exists. On TV this puts D-pad focus
     * on the favorite button, while on mobile that button was made unfocusable in
     * `setupButtonsForDeviceType`.
     */
    override fun show() {
        super.show()
        Log.d("ChannelOptionsDialog", "Dialog shown for channel: ${channel.name}")

        // Only request focus on first button if not mobile
        if (!com.pridavo.oneplay.utils.DeviceTypeDetector.isMobile(context)) {
            binding.btnOptionChannelFavorite.requestFocus()
        }
    }
}
