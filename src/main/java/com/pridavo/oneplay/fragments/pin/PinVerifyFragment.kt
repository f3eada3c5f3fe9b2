/*
 * Shows a four-digit PIN entry step and checks the digits with PinManager. On success it either
 * finishes the host activity with RESULT_OK or, in the change flow, pushes PinSetupFragment. The
 * guidance text and the OK/Cancel actions are built first. onViewCreated then finds the four digit
 * pickers, chains them for navigation and links the last one to the actions grid, and onResume
 * puts focus on the first digit once layout is done. Submission comes from either the last
 * picker's done listener or the OK action. Both go through handleSubmit, which reads the pickers
 * list filled in onViewCreated.
 */
package com.pridavo.oneplay.fragments.pin

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.widget.TextView
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import com.pridavo.oneplay.R
import com.pridavo.oneplay.ui.guidedstep.PinGuidanceStylist
import com.pridavo.oneplay.ui.pin.PinNumberPicker
import com.pridavo.oneplay.utils.PinManager

class PinVerifyFragment : GuidedStepSupportFragment() {

    /**
     * Null until onViewCreated stores the four pickers in digit order. handleSubmit dereferences
     * it with !!, so it depends on the view having been created.
     */
    private var pickers: List<PinNumberPicker>? = null

    /**
     * Read from the arguments on every access. Missing arguments or a missing key give false,
     * which is the plain entry mode.
     */
    private val isChangeFlow: Boolean
        get() = arguments?.getBoolean(ARG_IS_CHANGE_FLOW, false) ?: false

    override fun onCreateGuidanceStylist(): GuidanceStylist {
        return PinGuidanceStylist()
    }

    /**
     * Title and description both switch on the same flag. The change flow asks for the current PIN
     * before a new one is set.
     */
    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val title = if (isChangeFlow) {
            getString(R.string.pin_change_title)
        } else {
            getString(R.string.pin_entry_title)
        }
        val description = if (isChangeFlow) {
            getString(R.string.pin_change_enter_current)
        } else {
            getString(R.string.pin_entry_description)
        }

        // Uses an empty breadcrumb and no icon.
        return GuidanceStylist.Guidance(title, description, "", null)
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // The ids added here are the only values onGuidedActionClicked acts on.
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_ID_OK)
                .title(getString(R.string.ok))
                .build()
        )
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_ID_CANCEL)
                .title(getString(R.string.pin_entry_cancel))
                .build()
        )
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.d(TAG, "onViewCreated: isChangeFlow=$isChangeFlow")

        val picker1 = view.findViewById<PinNumberPicker>(R.id.pin_picker_1)
        val picker2 = view.findViewById<PinNumberPicker>(R.id.pin_picker_2)
        val picker3 = view.findViewById<PinNumberPicker>(R.id.pin_picker_3)
        val picker4 = view.findViewById<PinNumberPicker>(R.id.pin_picker_4)

        pickers = listOf(picker1, picker2, picker3, picker4)

        Log.d(TAG, "pickers found: ${pickers!!.map { it.id }}")

        // Each picker holds one decimal digit, so handleSubmit always joins exactly four
        // characters; for example, digits 1, 0, 0, 7 give "1007".
        pickers!!.forEach { it.setValueRange(0, 9) }

        // The links form a chain picker1 ↔ picker2 ↔ picker3 ↔ picker4. No previous link is set on
        // picker1 and no next link on picker4.
        picker1.nextNumberPicker = picker2
        picker2.nextNumberPicker = picker3
        picker3.nextNumberPicker = picker4
        picker2.previousNumberPicker = picker1
        picker3.previousNumberPicker = picker2
        picker4.previousNumberPicker = picker3

        // Finishing the last digit submits directly, without the user having to move to OK.
        picker4.setOnDoneListener { handleSubmit() }

        // Wire picker4 RIGHT to the actions grid so DPAD navigation between picker and buttons works.
        val actionsGrid = guidedActionsStylist.actionsGridView
        Log.d(TAG, "actionsGrid=$actionsGrid")
        if (actionsGrid != null) {
            picker4.rightFocusTarget = actionsGrid
            // Also intercept LEFT on the actions grid so DPAD_LEFT jumps back to picker4.
            actionsGrid.setOnKeyInterceptListener { event ->
                if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    Log.d(TAG, "actionsGrid LEFT intercepted, focusing picker4")
                    picker4.requestFocus()
                    true
                } else false
            }
        }

        Log.d(TAG, "pickers wired up")
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume: isAdded=$isAdded pickersInit=${pickers != null}")
        // Post to the view's message queue so focus is requested after the current layout work.
        view?.post {
            Log.d(TAG, "onResume post: isAdded=$isAdded pickersInit=${pickers != null}")
            // The posted runnable can run after the fragment has been removed, so it does nothing
            // unless the fragment is still added.
            if (isAdded) {
                // Request focus on picker1 and log the result.
                pickers?.let {
                    Log.d(TAG, "onResume requestFocus result=${it[0].requestFocus()}")
                }
            }
        }
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        Log.d(TAG, "onGuidedActionClicked: id=${action.id}")
        // Any other action id is ignored.
        when (action.id) {
            ACTION_ID_OK -> handleSubmit()
            ACTION_ID_CANCEL -> {
                activity?.setResult(Activity.RESULT_CANCELED)
                activity?.finish()
            }
        }
    }

    private fun handleSubmit() {
        // Concatenates the picker values in order to form the candidate PIN.
        val pin = pickers!!.joinToString("") { it.value.toString() }
        Log.d(TAG, "handleSubmit: isChangeFlow=$isChangeFlow")

        if (PinManager.verifyPin(pin)) {
            Log.d(TAG, "handleSubmit: PIN verified OK")
            if (isChangeFlow) {
                Log.d(TAG, "handleSubmit: navigating to PinSetupFragment")
                // The current PIN is confirmed, so the next guided step is pushed on top and this
                // activity stays open.
                GuidedStepSupportFragment.add(parentFragmentManager, PinSetupFragment.newInstance(true))
            } else {
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
        } else {
            Log.d(TAG, "handleSubmit: PIN verification FAILED")
            showError(getString(R.string.pin_entry_error))
            // After a failure, every digit is cleared and focus goes back to the first picker, so
            // the user retypes from the start.
            pickers!!.forEach { it.resetValue() }
            pickers!![0].requestFocus()
        }
    }

    private fun showError(message: String) {
        view?.findViewById<TextView>(R.id.tv_pin_error)?.apply {
            text = message
            visibility = android.view.View.VISIBLE
            // Hides the message 3000 ms later, but only if the fragment is still added when the
            // delayed action runs.
            postDelayed({ if (isAdded) visibility = android.view.View.GONE }, 3000)
        }
    }

    companion object {
        private const val TAG = "PinVerifyFragment"
        private const val ARG_IS_CHANGE_FLOW = "arg_is_change_flow"
        private const val ACTION_ID_OK = 1L
        private const val ACTION_ID_CANCEL = 2L

        /**
         * Stores the flag in the arguments Bundle, where isChangeFlow reads it back.
         */
        fun newInstance(isChangeFlow: Boolean): PinVerifyFragment {
            return PinVerifyFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_IS_CHANGE_FLOW, isChangeFlow)
                }
            }
        }
    }
}
