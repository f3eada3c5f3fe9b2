/*
 * Shows one channel's past programs as a leanback guided step for catchup, and on a click pushes
 * the date-selection step. The arguments set by newInstance carry the provider, channel and EPG
 * ids. onCreate starts a coroutine that reads past programs from the offline EPG repository on the
 * IO dispatcher and then rebuilds the actions. The programs field is shared state: updateActions
 * turns it into actions whose ids are list indexes, and the click handler maps an id back to its
 * program. While the list is empty a disabled placeholder shows.
 */
package com.pridavo.oneplay.fragments.catchup

import android.os.Bundle
import android.util.Log
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import androidx.lifecycle.lifecycleScope
import com.pridavo.oneplay.R
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.ui.guidedstep.CenteredGuidanceStylist
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CatchupProgramSelectionFragment : GuidedStepSupportFragment() {

  /**
   * Empty until loadPrograms assigns it; action ids are indexes into whatever list was set when
   * the actions were last built.
   */
  private var programs: List<Program> = emptyList()
  /**
   * Formats a start time as weekday, month, day and 24-hour time in the device locale.
   */
  private val dateFormat = SimpleDateFormat("EEE, MMM dd 'at' HH:mm", Locale.getDefault())

  companion object {
    const val ARG_PROVIDER_ID = "provider_id"
    const val ARG_CHANNEL_ID = "channel_id"
    const val ARG_CHANNEL_NAME = "channel_name"
    const val ARG_EPG_CHANNEL_ID = "epg_channel_id"
    const val ARG_SELECTED_PROGRAM_ID = "selected_program_id"
    const val ARG_SELECTED_PROGRAM_TITLE = "selected_program_title"
    const val ARG_SELECTED_PROGRAM_START_TIME = "selected_program_start_time"

    // providerId and epgChannelId may be null; with no provider id, loadPrograms stops early and
    // the placeholder stays.
    fun newInstance(
      providerId: String?,
      channelId: String,
      channelName: String,
      epgChannelId: String?
    ): CatchupProgramSelectionFragment {
      return CatchupProgramSelectionFragment().apply {
        arguments = Bundle().apply {
          putString(ARG_PROVIDER_ID, providerId)
          putString(ARG_CHANNEL_ID, channelId)
          putString(ARG_CHANNEL_NAME, channelName)
          putString(ARG_EPG_CHANNEL_ID, epgChannelId)
        }
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    loadPrograms()
  }

  override fun onCreateGuidanceStylist(): GuidanceStylist {
    return CenteredGuidanceStylist()
  }

  override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
    val channelName = arguments?.getString(ARG_CHANNEL_NAME) ?: getString(R.string.catchup_unknown)
    return GuidanceStylist.Guidance(
      getString(R.string.catchup_select_program),
      getString(R.string.catchup_choose_program, channelName),
      getString(R.string.catchup_step_2_of_3),
      null
    )
  }

  override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
    // This runs before the load finishes, so the empty-list placeholder shows until programs
    // arrive. The step shows this parameter list once this returns, so it takes the built actions.
    updateActions()
    actions.addAll(this.actions)
  }

  private fun loadPrograms() {
    lifecycleScope.launch {
      try {
        // A missing provider or channel id ends the coroutine with no log and no rebuild, leaving
        // the placeholder shown by onCreateActions.
        val providerId = arguments?.getString(ARG_PROVIDER_ID) ?: return@launch
        val channelId = arguments?.getString(ARG_CHANNEL_ID) ?: return@launch
        val epgChannelId = arguments?.getString(ARG_EPG_CHANNEL_ID)

        // requireContext throws if the fragment has detached by now; the catch below then logs it.
        val database = AppDatabase.getInstance(requireContext())
        val epgRepository = EpgRepository.offline(database)

        // The query runs on the IO dispatcher, while the assignment and updateActions resume on
        // lifecycleScope's main dispatcher, so the list and actions change only on the main
        // thread.
        programs = withContext(Dispatchers.IO) {
          epgRepository.getPastProgramsForCatchup(providerId, channelId)
        }

        Log.d("CatchupProgram", "Loaded ${programs.size} past programs")
        updateActions()
      } catch (e: Exception) {
        Log.e("CatchupProgram", "Error loading programs", e)
        updateActions()
      }
    }
  }

  private fun updateActions() {
    val actionList = mutableListOf<GuidedAction>()

    if (programs.isEmpty()) {
      actionList.add(
        GuidedAction.Builder(requireContext())
          .id(-1)
          .title(getString(R.string.catchup_no_past_programs))
          .description(getString(R.string.catchup_no_programs_for_channel))
          .enabled(false)
          .build()
      )
    } else {
      // Each action id is the index of its program in the list
      programs.forEachIndexed { index, program ->
        val timeStr = dateFormat.format(program.startTime)
        actionList.add(
          GuidedAction.Builder(requireContext())
            .id(index.toLong())
            .title(program.title)
            .description(timeStr)
            .build()
        )
      }
    }

    // The whole list is replaced, so each rebuild drops the old program entries.
    // setActions hands the new list to the adapter that shows it.
    actions = actionList
  }

  override fun onGuidedActionClicked(action: GuidedAction) {
    // Drops the placeholder and any id past the list; with 3 programs only ids 0, 1 and 2 pass.
    if (action.id < 0 || action.id >= programs.size) return

    val program = programs[action.id.toInt()]
    val providerId = arguments?.getString(ARG_PROVIDER_ID)
    // Missing channel id or name become empty strings here, while provider and EPG ids may stay
    // null.
    val channelId = arguments?.getString(ARG_CHANNEL_ID) ?: ""
    val channelName = arguments?.getString(ARG_CHANNEL_NAME) ?: ""
    val epgChannelId = arguments?.getString(ARG_EPG_CHANNEL_ID)

    // The start time is passed as epoch milliseconds from Date.time.
    val nextFragment = CatchupDateSelectionFragment.newInstance(
      providerId,
      channelId,
      channelName,
      epgChannelId,
      program.id,
      program.title,
      program.startTime.time
    )

    // Pushes the next step onto this fragment's manager; the !! throws if the fragment is no
    // longer attached.
    GuidedStepSupportFragment.add(fragmentManager!!, nextFragment)
  }
}
