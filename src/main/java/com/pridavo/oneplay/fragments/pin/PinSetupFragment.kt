/*
 * Leanback guided-step screen in which the user picks a four-digit PIN on four number pickers and
 * saves it through PinManager, with OK and Cancel actions beside them. One boolean argument, set
 * in newInstance, switches between first setup and change: it picks the texts, and in the change
 * case the stored PIN is removed before the new one is set. onViewCreated finds the pickers and
 * links their focus, onResume focuses the first one, and a submit comes from either the last
 * picker's done listener or the OK action. Success ends the activity with RESULT_OK and Cancel
 * ends it with RESULT_CANCELED.
 */
package com.pridavo.oneplay.fragments.pin

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import com.pridavo.oneplay.R
import com.pridavo.oneplay.ui.guidedstep.PinGuidanceStylist
import com.pridavo.oneplay.ui.pin.PinNumberPicker
import com.pridavo.oneplay.utils.PinManager

class PinSetupFragment : GuidedStepSupportFragment() {

    /**
     * Read on each access. With no arguments or no such key it gives false, which is the setup
     * flow.
     */
    private val isChangeFlow: Boolean
        get() = arguments?.getBoolean(ARG_IS_CHANGE_FLOW, false) == true

    override fun onCreateGuidanceStylist(): GuidanceStylist = PinGuidanceStylist()

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val title = getString(
            if (isChangeFlow) R.string.pin_change_title else R.string.pin_setup_title
        )
        val description = getString(
            if (isChangeFlow) R.string.pin_change_enter_new else R.string.pin_setup_description
        )
        // The breadcrumb is empty and there is no icon; only the title and description change with
        // the flow.
        return GuidanceStylist.Guidance(title, description, "", null)
    }

    override fun onCreateActions(
        actions: MutableList<GuidedAction>,
        savedInstanceState: Bundle?
    ) {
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

    /**
     * Set in onViewCreated. handleSubmit reads it without a check, so it must not run before the
     * view exists. onResume checks isInitialized before using it.
     */
    private lateinit var pickers: List<PinNumberPicker>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "onViewCreated: isChangeFlow=$isChangeFlow")

        // Find the inline pin pickers
        val picker1 = view.findViewById<PinNumberPicker>(R.id.pin_picker_1)
        val picker2 = view.findViewById<PinNumberPicker>(R.id.pin_picker_2)
        val picker3 = view.findViewById<PinNumberPicker>(R.id.pin_picker_3)
        val picker4 = view.findViewById<PinNumberPicker>(R.id.pin_picker_4)

        pickers = listOf(picker1, picker2, picker3, picker4)
        Log.d(TAG, "pickers found: ${pickers.map { it.id }}")

        // Configure each picker
        for (picker in pickers) {
            // Each digit is limited to 0..9, so the joined PIN is always four characters long,
            // e.g. pickers 1, 0, 4, 7 give "1047".
            picker.setValueRange(0, 9)
        }

        // Wire up navigation between pickers
        picker1.nextNumberPicker = picker2
        picker2.nextNumberPicker = picker3
        picker3.nextNumberPicker = picker4

        // The back links mirror the forward links, giving the chain 1⇄2⇄3⇄4. picker1 has no
        // previous picker and picker4 has no next one, because its end is handled by the done
        // listener and the right focus target.
        picker2.previousNumberPicker = picker1
        picker3.previousNumberPicker = picker2
        picker4.previousNumberPicker = picker3

        // Submit the PIN when the last picker is done
        picker4.setOnDoneListener { handleSubmit() }

        // Wire RIGHT from last picker to actions grid
        val actionsGrid = guidedActionsStylist.actionsGridView
        Log.d(TAG, "actionsGrid=$actionsGrid")
        // If the stylist has no grid, neither the RIGHT nor the LEFT link is made.
        if (actionsGrid != null) {
            picker4.rightFocusTarget = actionsGrid
            // Wire LEFT from actions grid back to last picker
            actionsGrid.setOnKeyInterceptListener { event ->
                if (event.action == KeyEvent.ACTION_DOWN &&
                    event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                ) {
                    Log.d(TAG, "actionsGrid LEFT intercepted, focusing picker4")
                    picker4.requestFocus()
                    // Returning true consumes the key so the grid does not also move focus. Every
                    // other key, and the key-up half of LEFT, returns false and reaches the grid
                    // as usual.
                    true
                } else {
                    false
                }
            }
        }

        Log.d(TAG, "pickers wired up")
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume: isAdded=$isAdded pickersInit=${::pickers.isInitialized}")

        // Post focus request to run after layout/focus settles
        view?.post {
            Log.d(TAG, "onResume post: isAdded=$isAdded pickersInit=${::pickers.isInitialized}")
            // The posted block runs later, so it checks again that the fragment is still attached
            // and that the pickers exist before it focuses the first digit.
            if (isAdded && ::pickers.isInitialized) {
                val focused = pickers[0].requestFocus()
                Log.d(TAG, "onResume requestFocus result=$focused")
            }
        }
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        Log.d(TAG, "onGuidedActionClicked: id=${action.id}")
        when (action.id) {
            ACTION_ID_OK -> handleSubmit()
            ACTION_ID_CANCEL -> {
                // Cancel ends the activity without touching the stored PIN.
                activity?.setResult(Activity.RESULT_CANCELED)
                activity?.finish()
            }
        }
    }

    private fun handleSubmit() {
        val pin = pickers.joinToString("") { it.value.toString() }
        Log.d(TAG, "handleSubmit: isChangeFlow=$isChangeFlow")

        // This screen never asks for the current PIN. In the change flow it clears the stored one
        // and then sets the new one.
        if (isChangeFlow) {
            Log.d(TAG, "handleSubmit: force removing old PIN")
            PinManager.forceRemovePin()
        }

        if (PinManager.setPin(pin)) {
            Log.d(TAG, "handleSubmit: PIN set successfully")
            val messageRes = if (isChangeFlow) R.string.pin_change_success else R.string.pin_setup_success
            Toast.makeText(requireContext(), messageRes, Toast.LENGTH_SHORT).show()
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        } else {
            Log.d(TAG, "handleSubmit: PIN set FAILED")
            showError("Failed to set PIN")
            // On failure every digit is reset and focus returns to the first picker, so the user
            // enters the PIN again from the start.
            for (picker in pickers) {
                picker.resetValue()
            }
            pickers[0].requestFocus()
        }
    }

    private fun showError(message: String) {
        // Returns quietly if the view is gone or has no error TextView.
        val errorView = view?.findViewById<TextView>(R.id.tv_pin_error) ?: return
        errorView.text = message
        errorView.visibility = View.VISIBLE
        // The message hides itself after 3000 ms. The isAdded check skips the change once the
        // fragment is no longer attached.
        errorView.postDelayed({
            if (isAdded) errorView.visibility = View.GONE
        }, 3000)
    }

    companion object {
        private const val TAG = "PinSetupFragment"
        private const val ARG_IS_CHANGE_FLOW = "arg_is_change_flow"
        /**
         * onGuidedActionClicked tells the two actions apart by these ids and ignores any other id.
         */
        private const val ACTION_ID_OK = 1L
        private const val ACTION_ID_CANCEL = 2L

        /**
         * The only place in this file that sets the flow flag. A fragment created without it falls
         * back to the setup flow.
         */
        fun newInstance(isChangeFlow: Boolean): PinSetupFragment {
            return PinSetupFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_IS_CHANGE_FLOW, isChangeFlow)
                }
            }
        }
    }
}
