/*
 * Runs a small TV guided-step flow in which the user picks how long to record one channel. The
 * root step offers five fixed lengths and a custom entry, and the custom entry stacks a second
 * step on top. Both steps report through onDurationSelected, the only place that ends the flow.
 * That method reads the launching intent's extras: if a channel id is present it also starts
 * scheduling in a background coroutine. In every case it returns the minutes as the RESULT_OK
 * result and finishes. Callers should build the intent with one of the createIntent overloads so
 * the extra keys match what is read back.
 */
package com.pridavo.oneplay.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import com.pridavo.oneplay.recording.RecordingScheduler
import com.pridavo.oneplay.ui.guidedstep.CenteredGuidanceStylist
import com.pridavo.oneplay.utils.OrientationUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Guided activity for scheduling timed recordings.
 *
 * Without EXTRA_CHANNEL_ID: just pick duration and return RESULT_DURATION_MINUTES.
 *
 * With EXTRA_CHANNEL_ID: schedule recording immediately and return RESULT_DURATION_MINUTES.
 */
class TimedRecordingGuidedActivity : FragmentActivity() {

    companion object {
        /**
         * These keys are written by createIntent and read in both onCreate and onDurationSelected,
         * so a renamed key has to stay consistent across all three.
         */
        const val EXTRA_CHANNEL_ID = "channel_id"
        const val EXTRA_CHANNEL_NAME = "channel_name"
        const val EXTRA_CHANNEL_LOGO = "channel_logo"

        /** Result extra: duration in minutes chosen by the user */
        const val RESULT_DURATION_MINUTES = "duration_minutes"

        /** Duration-only mode — channel_id not required, just picks duration */
        fun createIntent(context: Context, channelName: String): Intent {
            // Leaving out EXTRA_CHANNEL_ID is exactly what makes onDurationSelected skip
            // scheduling and only return the minutes.
            return Intent(context, TimedRecordingGuidedActivity::class.java).apply {
                putExtra(EXTRA_CHANNEL_NAME, channelName)
            }
        }

        /** Schedules recording immediately for a specific channel */
        fun createIntent(
            context: Context,
            channelId: String,
            channelName: String,
            channelLogo: String?
        ): Intent {
            return Intent(context, TimedRecordingGuidedActivity::class.java).apply {
                putExtra(EXTRA_CHANNEL_ID, channelId)
                putExtra(EXTRA_CHANNEL_NAME, channelName)
                // A null logo is stored as a null extra, so getStringExtra later yields null and
                // the scheduler receives a null logo.
                putExtra(EXTRA_CHANNEL_LOGO, channelLogo)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OrientationUtils.lockLandscapeForTv(this)

        // After recreation the fragment manager restores the guided step itself, so adding it
        // again here would stack a second root step.
        if (savedInstanceState == null) {
            // With no name extra the title falls back to "Channel", the same default the fragment
            // uses for a missing argument.
            val channelName = intent.getStringExtra(EXTRA_CHANNEL_NAME) ?: "Channel"
            GuidedStepSupportFragment.addAsRoot(
                this,
                DurationSelectionFragment.newInstance(channelName),
                android.R.id.content
            )
        }
    }

    internal fun onDurationSelected(minutes: Int) {
        // The id is read from the intent on every call rather than stored, and whether it is null
        // is the only thing that selects scheduling mode.
        val channelId = intent.getStringExtra(EXTRA_CHANNEL_ID)

        if (channelId != null) {
            // Schedule immediately; GlobalScope so it outlives this finishing activity
            val scheduler = RecordingScheduler(this)
            GlobalScope.launch {
                // Here a missing name becomes "Unknown", unlike the "Channel" fallback used for
                // the on-screen title.
                scheduler.scheduleTimedRecording(
                    channelId = channelId,
                    channelName = intent.getStringExtra(EXTRA_CHANNEL_NAME) ?: "Unknown",
                    channelLogo = intent.getStringExtra(EXTRA_CHANNEL_LOGO),
                    durationMinutes = minutes
                )
            }
        }

        // Return duration to caller
        setResult(Activity.RESULT_OK, Intent().apply {
            // The result is set right after launch returns, so it carries only the chosen minutes
            // and says nothing about whether scheduling succeeded.
            putExtra(RESULT_DURATION_MINUTES, minutes)
        })
        // Finishing delivers the result to the caller and also closes a custom step if one was
        // stacked on top.
        finish()
    }

    /**
     * Root step: five fixed lengths and a way into the custom step.
     */
    class DurationSelectionFragment : GuidedStepSupportFragment() {

        companion object {
            private const val ARG_CHANNEL_NAME = "channel_name"
            /**
             * These ids only need to be unique within this fragment, and onGuidedActionClicked
             * turns each one into minutes.
             */
            private const val ACTION_30_MIN = 1L
            private const val ACTION_1_HR   = 2L
            private const val ACTION_2_HR   = 3L
            private const val ACTION_3_HR   = 4L
            private const val ACTION_4_HR   = 5L
            private const val ACTION_CUSTOM = 6L

            /**
             * The name is passed through the arguments bundle, so it is still present when the
             * fragment is recreated.
             */
            fun newInstance(channelName: String): DurationSelectionFragment {
                return DurationSelectionFragment().apply {
                    arguments = Bundle().apply { putString(ARG_CHANNEL_NAME, channelName) }
                }
            }
        }

        override fun onCreateGuidanceStylist(): GuidanceStylist = CenteredGuidanceStylist()

        override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
            val channelName = arguments?.getString(ARG_CHANNEL_NAME) ?: "Channel"
            // The breadcrumb is empty and there is no icon, so only the title and description
            // show.
            return GuidanceStylist.Guidance("Record $channelName", "Select recording duration", "", null)
        }

        override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
            actions.add(GuidedAction.Builder(requireContext()).id(ACTION_30_MIN).title("30 minutes").build())
            actions.add(GuidedAction.Builder(requireContext()).id(ACTION_1_HR).title("1 hour").build())
            actions.add(GuidedAction.Builder(requireContext()).id(ACTION_2_HR).title("2 hours").build())
            actions.add(GuidedAction.Builder(requireContext()).id(ACTION_3_HR).title("3 hours").build())
            actions.add(GuidedAction.Builder(requireContext()).id(ACTION_4_HR).title("4 hours").build())
            actions.add(GuidedAction.Builder(requireContext()).id(ACTION_CUSTOM).title("Custom duration")
                .description("Choose exact minutes").build())
        }

        override fun onGuidedActionClicked(action: GuidedAction) {
            // Each fixed id maps to minutes, for example ACTION_2_HR gives 120 and ACTION_4_HR
            // gives 240. An id not listed here does nothing.
            when (action.id) {
                ACTION_30_MIN -> selectDuration(30)
                ACTION_1_HR   -> selectDuration(60)
                ACTION_2_HR   -> selectDuration(120)
                ACTION_3_HR   -> selectDuration(180)
                ACTION_4_HR   -> selectDuration(240)
                ACTION_CUSTOM -> showCustomPicker()
            }
        }

        private fun selectDuration(minutes: Int) {
            (activity as? TimedRecordingGuidedActivity)?.onDurationSelected(minutes)
        }

        private fun showCustomPicker() {
            // The custom step goes onto the same fragment manager above this list, so backing out
            // of it returns to these choices.
            GuidedStepSupportFragment.add(parentFragmentManager, CustomDurationFragment())
        }
    }

    /**
     * Step for typing an exact number of minutes, handed to the activity when confirmed.
     */
    class CustomDurationFragment : GuidedStepSupportFragment() {

        companion object {
            /**
             * These ids overlap numerically with the root step's ids, but each fragment handles
             * only its own clicks.
             */
            private const val ACTION_MINUTES  = 1L
            private const val ACTION_CONFIRM  = 2L
        }

        override fun onCreateGuidanceStylist(): GuidanceStylist = CenteredGuidanceStylist()

        override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
            return GuidanceStylist.Guidance(
                "Custom Duration",
                "Enter recording duration in minutes (15 - 480)",
                "",
                null
            )
        }

        override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
            // The editable description holds the typed minutes. It starts at 60, and the number
            // input type brings up a digit keyboard.
            actions.add(
                GuidedAction.Builder(requireContext())
                    .id(ACTION_MINUTES)
                    .title("Minutes")
                    .description("60")
                    .descriptionEditable(true)
                    .descriptionEditInputType(android.text.InputType.TYPE_CLASS_NUMBER)
                    .build()
            )
            actions.add(
                GuidedAction.Builder(requireContext())
                    .id(ACTION_CONFIRM)
                    .title("Start Recording")
                    .build()
            )
        }

        override fun onGuidedActionClicked(action: GuidedAction) {
            // Only the confirm action ends the step. Editing the minutes row triggers nothing
            // here, and the value is read when confirm is clicked.
            if (action.id == ACTION_CONFIRM) {
                // The text is parsed and clamped: "600" becomes 480, "5" becomes 15, and empty,
                // non-numeric or too-large-for-Int text such as "99999999999" gives null and falls
                // back to 60.
                val minutes = findActionById(ACTION_MINUTES)
                    ?.description?.toString()?.toIntOrNull()?.coerceIn(15, 480) ?: 60
                (activity as? TimedRecordingGuidedActivity)?.onDurationSelected(minutes)
            }
        }
    }
}
