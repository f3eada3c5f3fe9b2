/*
 * Shows the catchup wizard's confirmation step: the chosen program's title and start time as
 * guidance, with Play and Go back actions. Everything it needs arrives in the arguments bundle
 * built by newInstance, and nothing is loaded until Play is clicked. Play looks the program up
 * again in the offline guide to get its archive URL. It then starts FullscreenPlayerActivity with
 * the channel and program details and finishes the host activity. Go back pops the fragment back
 * stack.
 */
package com.pridavo.oneplay.fragments.catchup

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.lifecycle.lifecycleScope
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.FullscreenPlayerActivity
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.ui.guidedstep.CenteredGuidanceStylist
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Step 3 of Catchup flow: Confirm selection and play.
 * Shows program details and a Play button.
 */
class CatchupDateSelectionFragment : GuidedStepSupportFragment() {
    
    companion object {
        const val ARG_PROVIDER_ID = "provider_id"
        const val ARG_CHANNEL_ID = "channel_id"
        const val ARG_CHANNEL_NAME = "channel_name"
        const val ARG_EPG_CHANNEL_ID = "epg_channel_id"
        const val ARG_PROGRAM_ID = "program_id"
        const val ARG_PROGRAM_TITLE = "program_title"
        const val ARG_PROGRAM_START_TIME = "program_start_time"
        
        /**
         * onGuidedActionClicked switches on these ids and ignores any other id.
         */
        const val ACTION_ID_PLAY = 1L
        const val ACTION_ID_BACK = 2L
        
        /**
         * Only providerId and epgChannelId may be null; a null providerId makes playProgram stop
         * before it reads the guide.
         */
        fun newInstance(
            providerId: String?,
            channelId: String,
            channelName: String,
            epgChannelId: String?,
            programId: String,
            programTitle: String,
            programStartTime: Long
        ): CatchupDateSelectionFragment {
            return CatchupDateSelectionFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PROVIDER_ID, providerId)
                    putString(ARG_CHANNEL_ID, channelId)
                    putString(ARG_CHANNEL_NAME, channelName)
                    putString(ARG_EPG_CHANNEL_ID, epgChannelId)
                    putString(ARG_PROGRAM_ID, programId)
                    putString(ARG_PROGRAM_TITLE, programTitle)
                    putLong(ARG_PROGRAM_START_TIME, programStartTime)
                }
            }
        }
    }
    
    /**
     * Long form for the guidance text: full weekday and month names, two-digit day, four-digit
     * year and 24-hour time, in the device locale.
     */
    private val dateFormat = SimpleDateFormat("EEEE, MMMM dd, yyyy 'at' HH:mm", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    
    override fun onCreateGuidanceStylist(): GuidanceStylist {
        return CenteredGuidanceStylist()
    }
    
    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val programTitle = arguments?.getString(ARG_PROGRAM_TITLE) ?: getString(R.string.catchup_unknown)
        // Bundle.getLong gives 0 for a missing key and the elvis only covers missing arguments, so
        // either way a missing time is formatted as the epoch start in local time.
        val programStartTime = arguments?.getLong(ARG_PROGRAM_START_TIME) ?: 0L
        val dateStr = dateFormat.format(Date(programStartTime))
        
        return GuidanceStylist.Guidance(
            getString(R.string.catchup_ready_to_play),
            getString(R.string.catchup_program_date, programTitle, dateStr),
            getString(R.string.catchup_step_3_of_3),
            null
        )
    }
    
    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        val programStartTime = arguments?.getLong(ARG_PROGRAM_START_TIME) ?: 0L
        val programDate = Date(programStartTime)
        val startCal = Calendar.getInstance().apply { time = programDate }
        
        // Play action
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_ID_PLAY)
                .title(getString(R.string.catchup_play))
                .description(getString(R.string.catchup_play_desc))
                .build()
        )
        
        // Go back action
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_ID_BACK)
                .title(getString(R.string.catchup_go_back))
                .description(getString(R.string.catchup_select_different))
                .build()
        )
    }
    
    override fun onGuidedActionClicked(action: GuidedAction) {
        when (action.id) {
            ACTION_ID_PLAY -> {
                // Playback starts asynchronously, so this returns before the player opens.
                playProgram()
            }
            
            ACTION_ID_BACK -> {
                // Go back to previous step using fragment backstack
                fragmentManager?.popBackStack()
            }
        }
    }
    
    private fun playProgram() {
        try {
            // A missing channel or program id ends here with no feedback. The names fall back to
            // empty strings because they are only passed on as display extras.
            val channelId = arguments?.getString(ARG_CHANNEL_ID) ?: return
            val channelName = arguments?.getString(ARG_CHANNEL_NAME) ?: ""
            val programId = arguments?.getString(ARG_PROGRAM_ID) ?: return
            val programTitle = arguments?.getString(ARG_PROGRAM_TITLE) ?: ""
            // The start time sent to the player comes from these arguments, while the end time
            // comes from the program found in the guide.
            val programStartTime = arguments?.getLong(ARG_PROGRAM_START_TIME) ?: 0L
            
            Log.d("CatchupDate", "Playing catchup: channel=$channelId, program=$programId")

            // The programme's archive URL comes from the guide, then the player starts and the wizard closes.
            lifecycleScope.launch {
                try {
                val providerId = arguments?.getString(ARG_PROVIDER_ID) ?: return@launch
                // Re-reads this provider's past programs for the channel and matches on the
                // program id. If the program is no longer in the guide, or has no catchupUrl,
                // nothing plays and nothing is shown.
                val program = EpgRepository.offline(AppDatabase.getInstance(requireContext()))
                    .getPastProgramsForCatchup(providerId, channelId).find { it.id == programId } ?: return@launch
                val catchupUrl = program.catchupUrl ?: return@launch
                startActivity(Intent(requireContext(), FullscreenPlayerActivity::class.java).apply {
                    putExtra("content_type", "catchup")
                    putExtra("content_url", catchupUrl)
                    putExtra("channel_id", channelId)
                    putExtra("channel_name", channelName)
                    putExtra("program_title", programTitle)
                    putExtra("program_start_time", programStartTime)
                    // Converts the Date to epoch milliseconds, the same unit as
                    // program_start_time.
                    putExtra("program_end_time", program.endTime.time)
                    putExtra("standalone_catchup", true)
                })
                // Finishing after startActivity closes the whole wizard, so it is not left beneath
                // the player.
                requireActivity().finish()
                } catch (e: Exception) {
                    Log.e("CatchupDate", "Error playing program", e)
                }
            }
        } catch (e: Exception) {
            Log.e("CatchupDate", "Error playing program", e)
        }
    }
}
