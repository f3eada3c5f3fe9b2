/*
 * Shows recordings in a TV layout: a left sidebar of categories filters a centered list of
 * recordings, and a detail card describes the focused recording. The ViewModel's categories and
 * filteredRecordings flows feed the two adapters while the view is at least STARTED. Focusing a
 * category triggers a 300 ms debounced selectCategory call, while clicking one applies it at once.
 * Moving into the list hides the sidebar and Left brings it back, and the host activity can route
 * Left and Right keys through the two public handlers. Clicking or deleting a recording branches
 * on its status to stop, cancel, play or delete it.
 */
package com.pridavo.oneplay.fragments.recordings

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.FullscreenPlayerActivity
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.entities.Recording
import com.pridavo.oneplay.database.entities.RecordingStatus
import com.pridavo.oneplay.databinding.FragmentRecordingsTvBinding
import com.pridavo.oneplay.fragments.BaseTvFragment
import com.pridavo.oneplay.recording.RecordingScheduler
import com.pridavo.oneplay.recording.RecordingService
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Recordings screen for Android TV.
 *
 * Features:
 * - Category sidebar with filtering on focus
 * - Focus debouncing (300ms) to prevent rapid category selections
 * - Recording list grouped by the list adapter
 * - Detail panel with recording information
 */
class RecordingsTvFragment : BaseTvFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the binding getter throws outside that
     * window, including when the host activity calls a key handler after the view is gone.
     */
    private var _binding: FragmentRecordingsTvBinding? = null
    private val binding get() = _binding!!

    /**
     * Obtained with ViewModelProvider(this), so it is scoped to the fragment and outlives each
     * view it creates.
     */
    private lateinit var viewModel: RecordingsViewModel
    private var categoryAdapter: CategoriesAdapter? = null
    private var recordingsAdapter: RecordingListAdapter? = null

    // Focus management
    private val focusHandler = Handler(Looper.getMainLooper())
    /**
     * The pending debounced category filter, kept so that a newer focus event can remove it before
     * it runs.
     */
    private var focusRunnable: Runnable? = null
    /**
     * The pending callback that ends the focus trap, replaced on each category focus so that the
     * 1000 ms window restarts.
     */
    private var focusTrapRunnable: Runnable? = null
    /**
     * True for FOCUS_TRAP_MS after the latest category focus change, and while true a Right press
     * from the sidebar is consumed without moving focus.
     */
    private var isFocusTrappedInCategories = false
    private var isCategoryChangeInProgress = false
    /**
     * Mirrors the visibility of the categories container, and only hideCategories and
     * showCategories change the two together.
     */
    private var areCategoriesVisible = true
    /**
     * The category applied last, whether by the focus debounce or by a click, and null means none
     * has been chosen yet, which the adapter shows as "all".
     */
    private var currentSelectedCategoryId: String? = null

    // Last displayed recordings
    private var currentRecordingsList: List<Recording> = emptyList()

    companion object {
        private const val TAG = "RecordingsTvFragment"
        // Focus must rest on one category this long before it is applied, so D-pad moves through
        // several rows filter only on the last one.
        private const val FOCUS_DEBOUNCE_MS = 300L
        private const val FOCUS_TRAP_MS = 1000L
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRecordingsTvBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Created before the initialize calls and observeData so that the collectors find the
        // adapters in place, since the null-safe adapter calls would drop emissions that arrive
        // before then.
        viewModel = ViewModelProvider(this)[RecordingsViewModel::class.java]

        initializeCategories()
        initializeRecordingsList()
        initializeSettings()

        // Observe ViewModel data
        observeData()
    }

    /**
     * Initialize category list on left sidebar
     */
    private fun initializeCategories() {
        binding.categoriesContainer.visibility = View.VISIBLE

        binding.vgvCategories.apply {
            visibility = View.VISIBLE
            isFocusable = true
            isFocusableInTouchMode = true

            // Center vertically for better focus (list view centered)
            windowAlignment = VerticalGridView.WINDOW_ALIGN_BOTH_EDGE
            windowAlignmentOffset = 0
            windowAlignmentOffsetPercent = 50f
            itemAlignmentOffset = 0
            itemAlignmentOffsetPercent = 50f
            // Half the screen height as padding above and below, with clipping off, lets even the
            // first and last rows scroll to the vertical center, and at 1080 px height that is 540
            // px on each side.
            val verticalPadding = resources.displayMetrics.heightPixels / 2
            setPadding(0, verticalPadding, 0, verticalPadding)
            setClipToPadding(false)
        }

        categoryAdapter = CategoriesAdapter(
            onCategoryFocus = { category ->
                handleCategoryFocused(category)
            },
            onCategoryClick = { category ->
                handleCategorySelected(category)
            }
        )
        binding.vgvCategories.adapter = categoryAdapter
        // Restores the highlight when the view is recreated, because currentSelectedCategoryId
        // outlives the view while this adapter is new.
        categoryAdapter?.setSelectedCategory(currentSelectedCategoryId)
    }

    /**
     * Initialize recordings list
     */
    private fun initializeRecordingsList() {
        // Set container width
        val displayMetrics = resources.displayMetrics
        // The screen width minus 50 dp and 16 dp, each converted and truncated on its own, so at
        // 1920 px and density 2.0 this gives 1920 - 100 - 32 = 1788 px.
        val width = displayMetrics.widthPixels - (50 * displayMetrics.density).toInt() - (16 * displayMetrics.density).toInt()
        binding.recordingsContainer.layoutParams.width = width

        recordingsAdapter = RecordingListAdapter(
            onRecordingFocused = { recording ->
                updateDetailPanel(recording)
            },
            onClick = { recording ->
                onRecordingClick(recording)
            },
            onDeleteClick = { recording ->
                onRecordingDelete(recording)
            }
        )

        binding.vgvRecordings.apply {
            adapter = recordingsAdapter

            // Center vertically for better selection (list view centered)
            windowAlignment = VerticalGridView.WINDOW_ALIGN_BOTH_EDGE
            windowAlignmentOffset = 0
            windowAlignmentOffsetPercent = 50f
            itemAlignmentOffset = 0
            itemAlignmentOffsetPercent = 50f
            val verticalPadding = resources.displayMetrics.heightPixels / 2
            setPadding(0, verticalPadding, 0, verticalPadding)
            setClipToPadding(false)

            // Item spacing (4dp between items)
            setItemSpacing((4 * resources.displayMetrics.density).toInt())

            // Listen for focus changes to auto-hide categories
            setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
                // The sidebar hides only when the list itself holds focus, so selection changes
                // while focus is elsewhere leave it shown.
                override fun onChildViewHolderSelected(parent: RecyclerView, child: RecyclerView.ViewHolder?, position: Int, subposition: Int) {
                    // Hide categories when RecyclerView gets focus
                    if (child != null && areCategoriesVisible && binding.vgvRecordings.hasFocus()) {
                        hideCategories()
                    }
                }
            })

            // D-pad Left key to show categories
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) {
                    // Only ACTION_DOWN acts, and the matching ACTION_UP returns false, while
                    // returning true on the down press consumes it.
                    showCategories()
                    binding.vgvCategories.requestFocus()
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * Initialize settings button
     */
    private fun initializeSettings() {
        binding.ivSettings.visibility = View.GONE
    }

    /**
     * Observe ViewModel StateFlows
     */
    private fun observeData() {
        // Observe categories
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection pauses when the view lifecycle drops below STARTED and resumes when it
            // returns, and the launch in viewLifecycleOwner's scope ends together with the view.
            viewModel.categories
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect { categories ->
                    categoryAdapter?.submitList(categories)
                }
        }

        // Observe filtered recordings
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.filteredRecordings
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect { recordings ->
                    displayRecordings(recordings)
                }
        }
    }

    /**
     * Display recordings
     */
    private fun displayRecordings(recordings: List<Recording>) {
        // Compared with the new list so that the empty state and content views switch only when
        // emptiness changes, so going from 3 to 5 recordings leaves them alone while going from 3
        // to 0 shows the empty state, and since the starting list is empty, a first empty emission
        // leaves both views as the layout set them.
        val wasEmpty = currentRecordingsList.isEmpty()
        currentRecordingsList = recordings

        recordingsAdapter?.submitGroupedList(recordings)

        // Update visibility
        val isEmpty = recordings.isEmpty()
        if (isEmpty != wasEmpty) {
            binding.emptyState.visibility = if (isEmpty) View.VISIBLE else View.GONE
            binding.contentContainer.visibility = if (isEmpty) View.GONE else View.VISIBLE
        }
    }

    /**
     * Update detail panel with recording information
     */
    private fun updateDetailPanel(recording: Recording) {
        binding.detailCard.visibility = View.VISIBLE

        // Title
        binding.tvDetailTitle.text = recording.programTitle ?: recording.channelName

        // Date/time
        val dateFormat = SimpleDateFormat("h:mm a", Locale.getDefault())
        // Whole minutes, truncated, so a span of 5,430,000 ms (90.5 min) shows as 90 min.
        val duration = (recording.endTime - recording.startTime) / 60000
        // An in-progress recording shows its start, end and duration, and any other status shows
        // the weekday and date with the start time, then the end time, with no duration.
        val dateText = if (recording.status == RecordingStatus.RECORDING) {
            "${dateFormat.format(Date(recording.startTime))} — ${dateFormat.format(Date(recording.endTime))} ——— $duration min"
        } else {
            val fullDateFormat = SimpleDateFormat("EEE, MMM d, h:mm", Locale.getDefault())
            "${fullDateFormat.format(Date(recording.startTime))} — ${dateFormat.format(Date(recording.endTime))}"
        }
        binding.tvDetailDatetime.text = dateText

        // Description
        if (recording.programDescription.isNullOrEmpty()) {
            // The description view is made visible in both branches, with a placeholder when the
            // text is null or empty.
            binding.tvDetailDescription.text = "No information"
            binding.tvDetailDescription.visibility = View.VISIBLE
        } else {
            binding.tvDetailDescription.text = recording.programDescription
            binding.tvDetailDescription.visibility = View.VISIBLE
        }
    }

    /**
     * Handle category focused (filtering with debouncing)
     */
    private fun handleCategoryFocused(category: RecordingCategory) {
        // Skip if already selected
        if (category.id == currentSelectedCategoryId) return

        // Trap focus in categories for 1 second
        trapFocusInCategories()

        // Cancel pending filter
        focusRunnable?.let { focusHandler.removeCallbacks(it) }

        // Schedule new filter with 300ms debounce
        focusRunnable = Runnable {
            // Runs on the main looper once the debounce delay has passed without a newer focus
            // event.
            isCategoryChangeInProgress = true
            // Recorded only when the debounce fires, so until then the early-return check still
            // compares against the previously applied category.
            currentSelectedCategoryId = category.id

            // Trigger ViewModel filter update
            viewModel.selectCategory(category.id)
            // Redraws the sidebar so that the highlight moves to the applied category.
            categoryAdapter?.setSelectedCategory(category.id)
        }

        // For example, if focus moves A, B, C within 300 ms, each call removes the previous
        // runnable and only C is applied, 300 ms after focus reached it.
        focusHandler.postDelayed(focusRunnable!!, FOCUS_DEBOUNCE_MS)
    }

    /**
     * Handle category selected (click)
     */
    private fun handleCategorySelected(category: RecordingCategory) {
        // A click applies the category straight away, without the debounce delay or the focus
        // trap.
        currentSelectedCategoryId = category.id
        viewModel.selectCategory(category.id)
        categoryAdapter?.setSelectedCategory(category.id)
    }

    /**
     * Trap focus in categories to prevent accidental focus escape
     */
    private fun trapFocusInCategories() {
        // Each category focus removes the old end callback, so the trap lasts 1000 ms after the
        // most recent focus change rather than after the first.
        focusTrapRunnable?.let { focusHandler.removeCallbacks(it) }
        isFocusTrappedInCategories = true

        focusTrapRunnable = Runnable {
            isFocusTrappedInCategories = false
        }

        focusHandler.postDelayed(focusTrapRunnable!!, FOCUS_TRAP_MS)
    }

    /**
     * Hide categories sidebar
     */
    private fun hideCategories() {
        // GONE rather than INVISIBLE, so the sidebar gives up its layout space while hidden.
        binding.categoriesContainer.visibility = View.GONE
        areCategoriesVisible = false
    }

    /**
     * Show categories sidebar
     */
    private fun showCategories() {
        binding.categoriesContainer.visibility = View.VISIBLE
        areCategoriesVisible = true
    }

    /**
     * Handle Left D-pad from recordings list (show categories)
     */
    fun handleLeftKeyFromActivity(): Boolean {
        // Acts only when the sidebar is hidden, and returning false otherwise leaves the Left
        // press to the caller.
        if (!areCategoriesVisible) {
            showCategories()
            binding.vgvCategories.requestFocus()
            return true
        }
        return false
    }

    /**
     * Handle Right D-pad from categories list (hide categories, focus recordings)
     */
    fun handleRightKeyFromActivity(): Boolean {
        // While the sidebar holds focus this always returns true and consumes Right, but focus
        // moves to the list only once the trap has expired and the list has recordings, otherwise
        // the press is swallowed and focus stays put.
        if (areCategoriesVisible && binding.vgvCategories.hasFocus()) {
            // Hide categories when moving to recordings
            if (!isFocusTrappedInCategories && currentRecordingsList.isNotEmpty()) {
                hideCategories()
                binding.vgvRecordings.requestFocus()
            }
            return true
        }
        return false
    }

    /**
     * Handle recording click based on status
     */
    private fun onRecordingClick(recording: Recording) {
        // Clicking the item of a live or scheduled recording asks for confirmation first, and a
        // completed one plays directly.
        when (recording.status) {
            RecordingStatus.RECORDING -> {
                // Show stop confirmation
                showStopRecordingDialog(recording)
            }

            RecordingStatus.SCHEDULED -> {
                // Show cancel schedule confirmation
                showCancelScheduledDialog(recording)
            }

            RecordingStatus.COMPLETED -> {
                // Play the recording
                val filePath = recording.filePath
                // A completed recording with no stored path shows a toast instead of opening the
                // player.
                if (filePath != null) {
                    // The local file path goes to the player as the content URL, together with the
                    // channel and programme details and the catch-up and recording flags.
                    val intent = Intent(requireContext(), FullscreenPlayerActivity::class.java).apply {
                        putExtra("content_type", "catchup")
                        putExtra("content_url", filePath)
                        putExtra("channel_id", recording.channelId)
                        putExtra("channel_name", recording.channelName)
                        putExtra("channel_logo", recording.channelLogo)
                        putExtra("program_title", recording.programTitle)
                        putExtra("program_description", recording.programDescription)
                        putExtra("program_start_time", recording.startTime)
                        putExtra("program_end_time", recording.endTime)
                        putExtra("standalone_catchup", true)
                        putExtra("recording_playback", true)
                    }
                    startActivity(intent)
                } else {
                    Toast.makeText(context, "Recording file not found", Toast.LENGTH_SHORT).show()
                }
            }

            else -> {
                // Other statuses - do nothing
            }
        }
    }

    /**
     * Handle delete recording
     */
    private fun onRecordingDelete(recording: Recording) {
        // Unlike a click, delete acts at once with no dialog, and the status picks what happens.
        when (recording.status) {
            RecordingStatus.RECORDING -> {
                // Stop recording first
                val requireContext = requireContext()
                // Only the capture is stopped here, and the database row is not updated, unlike
                // the stop dialog, which marks it COMPLETED.
                RecordingService.stopRecording(requireContext, recording.id)
                Toast.makeText(context, "Recording stopped", Toast.LENGTH_SHORT).show()
            }

            RecordingStatus.SCHEDULED -> {
                // Cancel scheduled recording
                viewLifecycleOwner.lifecycleScope.launch {
                    val requireContext = requireContext()
                    val scheduler = RecordingScheduler(requireContext)
                    // Launched in the view lifecycle scope, so this work is cancelled if the view
                    // is destroyed first.
                    scheduler.cancelScheduledRecording(recording.id)
                    Toast.makeText(context, "Recording cancelled", Toast.LENGTH_SHORT).show()
                }
            }

            RecordingStatus.COMPLETED -> {
                // Delete file and remove from database
                viewLifecycleOwner.lifecycleScope.launch {
                    val requireContext = requireContext()
                    val db = AppDatabase.getInstance(requireContext)
                    // The file is removed first, then the row, and the row is deleted whatever
                    // File.delete returns, with only the row going when there is no path.
                    recording.filePath?.let { filePath ->
                        File(filePath).delete()
                    }
                    db.recordingDao().delete(recording)
                    Toast.makeText(context, "Recording deleted", Toast.LENGTH_SHORT).show()
                }
            }

            else -> {
                // Other statuses - do nothing
            }
        }
    }

    /**
     * Show stop recording confirmation
     */
    private fun showStopRecordingDialog(recording: Recording) {
        AlertDialog.Builder(requireContext())
            .setTitle("Stop recording?")
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Stop") { _, _ ->
                val requireContext = requireContext()
                // Stops the service first, then a coroutine re-reads the row and marks it
                // COMPLETED with its stored path and size.
                RecordingService.stopRecording(requireContext, recording.id)

                viewLifecycleOwner.lifecycleScope.launch {
                    val db = AppDatabase.getInstance(requireContext())
                    val currentRecording = db.recordingDao().getById(recording.id)
                    // Updated only if the row still says RECORDING, so a status that was already
                    // changed elsewhere is not overwritten.
                    if (currentRecording != null && currentRecording.status == RecordingStatus.RECORDING) {
                        db.recordingDao().updateCompleted(
                            id = recording.id,
                            status = RecordingStatus.COMPLETED,
                            filePath = currentRecording.filePath,
                            fileSize = currentRecording.fileSize
                        )
                    }
                }

                // Shown at once, before the database update launched above has finished.
                Toast.makeText(context, "Recording stopped", Toast.LENGTH_SHORT).show()
            }
            .show()
    }

    /**
     * Show cancel scheduled recording confirmation
     */
    private fun showCancelScheduledDialog(recording: Recording) {
        // "Remove" cancels the schedule through RecordingScheduler, and "Cancel" only closes the
        // dialog.
        AlertDialog.Builder(requireContext())
            .setTitle("Cancel scheduled recording?")
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Remove") { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch {
                    val requireContext = requireContext()
                    val scheduler = RecordingScheduler(requireContext)
                    scheduler.cancelScheduledRecording(recording.id)
                    Toast.makeText(context, "Recording cancelled", Toast.LENGTH_SHORT).show()
                }
            }
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both callbacks are removed so that neither runs after the view is gone, and the debounce
        // one would otherwise still call the ViewModel and the adapter.
        focusRunnable?.let { focusHandler.removeCallbacks(it) }
        focusTrapRunnable?.let { focusHandler.removeCallbacks(it) }
        _binding = null
    }

    /**
     * Adapter for the category sidebar
     */
    private class CategoriesAdapter(
        private val onCategoryFocus: (RecordingCategory) -> Unit,
        private val onCategoryClick: (RecordingCategory) -> Unit
    ) : RecyclerView.Adapter<CategoriesAdapter.ViewHolder>() {

        /**
         * Replaced wholesale by submitList, and every row reads from this list by position.
         */
        private var items: List<RecordingCategory> = emptyList()
        private var selectedCategoryId: String? = null

        /**
         * Swaps the whole list and rebinds every row without diffing, so each row gets fresh
         * listeners for its category.
         */
        fun submitList(newItems: List<RecordingCategory>) {
            items = newItems
            notifyDataSetChanged()
        }

        /**
         * Rebinds every row so that both the old and new selected rows redraw.
         */
        fun setSelectedCategory(categoryId: String?) {
            selectedCategoryId = categoryId
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_category_filter, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val category = items[position]
            // The category with id "all" counts as selected when nothing is chosen, so a highlight
            // shows before the first selection.
            val isSelected = category.id == selectedCategoryId ||
                           (category.id == "all" && selectedCategoryId == null)
            holder.bind(category, isSelected, onCategoryFocus, onCategoryClick)
        }

        override fun getItemCount(): Int = items.size

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Looked up once per holder and reused whenever a recycled row is bound again.
             */
            private val categoryName: TextView = view.findViewById(R.id.tv_category_name)

            fun bind(
                category: RecordingCategory,
                isSelected: Boolean,
                onFocus: (RecordingCategory) -> Unit,
                onClick: (RecordingCategory) -> Unit
            ) {
                categoryName.text = category.name

                // The selected state is separate from focus, so the applied category stays marked
                // while focus moves down the list.
                itemView.isSelected = isSelected

                // Set focus listener
                itemView.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        // Fires only when focus is gained, and the fragment debounces these calls
                        // before filtering.
                        onFocus(category)
                    }
                }

                // Set click listener
                itemView.setOnClickListener {
                    // A click passes the category straight through to handleCategorySelected,
                    // which applies it without delay.
                    onClick(category)
                }
            }
        }
    }
}
