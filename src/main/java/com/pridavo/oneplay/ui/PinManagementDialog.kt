/*
 * Runs a two-stage PIN setup in which the user types a four-digit PIN and then types it again, and
 * a match is stored through PinManager.setPin. newPin fills first, and confirmPin fills only once
 * newPin holds four digits. onNumberClick, onClearClick, onBackClick and updatePinDisplay all
 * choose the stage by checking whether newPin is full. A complete confirmation runs processPin. On
 * a match it saves, shows a toast, calls onPinSetup and dismisses; on a mismatch it shows an error
 * and restarts both stages. Views are reached through _binding, which is valid only between
 * onCreateView and onDestroyView.
 */
package com.pridavo.oneplay.ui

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.pridavo.oneplay.R
import com.pridavo.oneplay.databinding.DialogPinManagementBinding
import com.pridavo.oneplay.utils.DeviceTypeDetector
import com.pridavo.oneplay.utils.PinManager

class PinManagementDialog : DialogFragment() {

    enum class PinMode {
        SETUP
    }

    private var _binding: DialogPinManagementBinding? = null
    /**
     * Throws outside the view's lifetime, so showError and its delayed hide read _binding
     * directly.
     */
    private val binding get() = _binding!!

    /**
     * Held only in this field and not in the arguments, so a recreated fragment has none until
     * setPinManagementListener is called again.
     */
    private var listener: PinManagementListener? = null
    /**
     * Filled from the arguments in onCreate, with SETUP as the default.
     */
    private var mode: PinMode = PinMode.SETUP
    /**
     * confirmPin stays empty until newPin reaches four digits, because only then are digits routed
     * to it.
     */
    private var newPin = ""
    private var confirmPin = ""

    interface PinManagementListener {
        fun onPinSetup()
        fun onPinChanged()
        fun onPinRemoved()
    }

    companion object {
        private const val ARG_MODE = "mode"

        /**
         * The mode goes into the arguments Bundle, which the fragment keeps when it is recreated.
         */
        fun newInstance(mode: PinMode): PinManagementDialog {
            return PinManagementDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_MODE, mode)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to SETUP when there are no arguments or the stored value is not a PinMode.
        mode = arguments?.getSerializable(ARG_MODE) as? PinMode ?: PinMode.SETUP
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        
        // Same width rule as onViewCreated.
        dialog.window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                val displayMetrics = resources.displayMetrics
                val screenWidth = displayMetrics.widthPixels
            val density = displayMetrics.density
            val isTablet = DeviceTypeDetector.isTablet(requireContext())
            val widthPercentage = when {
                isTablet -> 0.5f
                screenWidth > 1200 -> 0.6f
                screenWidth > 800 -> 0.7f
                else -> 0.85f
            }
            // A 720 px phone at density 2 gives 720 × 0.85 = 612, which lies inside 400..800, so
            // the dialog is 612 px wide.
            val calculatedWidth = (screenWidth * widthPercentage).toInt()
            val minWidth = (200 * density).toInt()
            val maxWidth = (400 * density).toInt()
            val finalWidth = calculatedWidth.coerceIn(minWidth, maxWidth)
            setLayout(finalWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        
            return dialog
        }
        
        override fun onCreateView(
        inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
        _binding = DialogPinManagementBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Additional window configuration
        dialog?.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            // Repeats the width rule from onCreateDialog now that the view exists, this time
            // through the window attributes together with centre gravity.
            val displayMetrics = resources.displayMetrics
            val screenWidth = displayMetrics.widthPixels
            val density = displayMetrics.density
            val isTablet = DeviceTypeDetector.isTablet(requireContext())
            val widthPercentage = when {
                isTablet -> 0.5f
                screenWidth > 1200 -> 0.6f
                screenWidth > 800 -> 0.7f
                else -> 0.85f
            }
            val calculatedWidth = (screenWidth * widthPercentage).toInt()
            val minWidth = (200 * density).toInt()
            val maxWidth = (400 * density).toInt()
            val finalWidth = calculatedWidth.coerceIn(minWidth, maxWidth)
            val params = attributes.apply {
                width = finalWidth
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
            // The window's own attributes are changed, so the dialog keeps its flags and touches
            // outside it never reach the screen behind.
            attributes = params
        }
        
        setupViews()
        setupClickListeners()
        // Runs after setupViews with both PINs empty, so the first redraw shows the hint with the
        // entry text.
        updatePinDisplay()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun setupViews() {
        binding.tvTitle.text = getString(R.string.pin_setup_title)
        binding.tvDescription.text = getString(R.string.pin_entry_description)
        binding.btnCancel.text = getString(R.string.pin_entry_cancel)
        binding.pinDots.visibility = View.INVISIBLE
        
        // Allow dialog to be cancelable
        isCancelable = true
    }

    private fun setupClickListeners() {
        // Number buttons
        binding.btn0.setOnClickListener { onNumberClick("0") }
        binding.btn1.setOnClickListener { onNumberClick("1") }
        binding.btn2.setOnClickListener { onNumberClick("2") }
        binding.btn3.setOnClickListener { onNumberClick("3") }
        binding.btn4.setOnClickListener { onNumberClick("4") }
        binding.btn5.setOnClickListener { onNumberClick("5") }
        binding.btn6.setOnClickListener { onNumberClick("6") }
        binding.btn7.setOnClickListener { onNumberClick("7") }
        binding.btn8.setOnClickListener { onNumberClick("8") }
        binding.btn9.setOnClickListener { onNumberClick("9") }

        // Control buttons
        binding.btnClear.setOnClickListener { onClearClick() }
        // Cancel closes the dialog without calling the listener. Plain dismiss is tried only if
        // dismissAllowingStateLoss throws.
        binding.btnCancel.setOnClickListener { 
            try {
                dismissAllowingStateLoss() 
            } catch (e: Exception) {
                android.util.Log.e("PinManagementDialog", "Error dismissing dialog: ${e.message}", e)
                // Fallback to regular dismiss if dismissAllowingStateLoss fails
                try {
                    dismiss()
                } catch (e2: Exception) {
                    android.util.Log.e("PinManagementDialog", "Fallback dismissal also failed: ${e2.message}", e2)
                }
            }
        }
        // Ensure the cancel button is focusable and clickable
        binding.btnCancel.isFocusable = true
        binding.btnCancel.isClickable = true
        binding.btnBack.setOnClickListener { onBackClick() }
    }

    private fun onNumberClick(number: String) {
        // Picks the stage being typed. After digits 1,2,3,4 newPin is full, so digits 5,6,7,8 go
        // to confirmPin. Once confirmPin is also full, this target has four digits and further
        // digits are ignored.
        val currentTarget = if (newPin.length < 4) newPin else confirmPin

        if (currentTarget.length < 4) {
            if (newPin.length < 4) {
                newPin += number
            } else {
                confirmPin += number
            }

            updatePinDisplay()

            // Process once the confirmation PIN is complete
            if (confirmPin.length == 4) {
                processPin()
            }
        }
    }

    private fun onClearClick() {
        // Clears only the stage in progress. With newPin full this empties the confirmation and
        // leaves the first PIN in place.
        if (newPin.length == 4) {
            confirmPin = ""
        } else {
            newPin = ""
        }
        updatePinDisplay()
    }
    
    private fun onBackClick() {
        // Once newPin is full, Back edits only confirmPin. With confirmPin empty it changes
        // nothing, so the first PIN cannot be edited again except through the mismatch reset.
        if (newPin.length == 4) {
            if (confirmPin.length > 0) {
                confirmPin = confirmPin.dropLast(1)
            }
        } else {
            if (newPin.length > 0) {
                newPin = newPin.dropLast(1)
            }
        }
        updatePinDisplay()
    }

    private fun processPin() {
        // A match saves newPin; a mismatch discards both entries.
        if (newPin == confirmPin) {
            // PINs match - setup PIN
            val success = PinManager.setPin(newPin)

            // On failure, both PINs stay at four digits and digits are ignored. Clear or Back
            // shortens confirmPin, and refilling it runs processPin again.
            if (success) {
                Toast.makeText(requireContext(), R.string.pin_setup_success, Toast.LENGTH_SHORT).show()
                listener?.onPinSetup()
                dismiss()
            } else {
                showError("Failed to set PIN")
            }
        } else {
            // PINs don't match - show error and start over
            showError(getString(R.string.pin_mismatch_error))
            // The entry resets at once, while the error text stays visible for its own 3000 ms.
            resetPin()
        }
    }



    private fun updatePinDisplay() {
        // Right after newPin fills, this picks the empty confirmPin. Case 0 then hides the dots
        // and switches the hint to the confirmation text.
        val currentPin = if (newPin.length < 4) newPin else confirmPin

        when (currentPin.length) {
            0 -> {
                binding.pinDots.visibility = View.INVISIBLE
                binding.tvPinHint.visibility = View.VISIBLE
                updateHintText()
            }
            1 -> {
                binding.pinDots.visibility = View.VISIBLE
                binding.tvPinHint.visibility = View.INVISIBLE
                binding.dot1.setImageResource(R.drawable.ic_pin_dot_filled)
                binding.dot2.setImageResource(R.drawable.ic_pin_dot_empty)
                binding.dot3.setImageResource(R.drawable.ic_pin_dot_empty)
                binding.dot4.setImageResource(R.drawable.ic_pin_dot_empty)
            }
            2 -> {
                binding.dot1.setImageResource(R.drawable.ic_pin_dot_filled)
                binding.dot2.setImageResource(R.drawable.ic_pin_dot_filled)
                binding.dot3.setImageResource(R.drawable.ic_pin_dot_empty)
                binding.dot4.setImageResource(R.drawable.ic_pin_dot_empty)
            }
            3 -> {
                binding.dot1.setImageResource(R.drawable.ic_pin_dot_filled)
                binding.dot2.setImageResource(R.drawable.ic_pin_dot_filled)
                binding.dot3.setImageResource(R.drawable.ic_pin_dot_filled)
                binding.dot4.setImageResource(R.drawable.ic_pin_dot_empty)
            }
            4 -> {
                binding.dot1.setImageResource(R.drawable.ic_pin_dot_filled)
                binding.dot2.setImageResource(R.drawable.ic_pin_dot_filled)
                binding.dot3.setImageResource(R.drawable.ic_pin_dot_filled)
                binding.dot4.setImageResource(R.drawable.ic_pin_dot_filled)
            }
        }
    }

    private fun updateHintText() {
        // Runs only from the length-0 case. An empty newPin means the first stage; otherwise
        // newPin is full and the confirmation stage has just begun.
        binding.tvPinHint.text = when {
            newPin.isEmpty() -> getString(R.string.pin_entry_hint)
            else -> getString(R.string.pin_confirm_description)
        }
    }

    private fun showError(message: String) {
        // Does nothing when no view exists. Otherwise it shows the message and posts a hide after
        // 3000 ms that checks _binding again, since the view may be gone by then.
        _binding?.let { binding ->
            binding.tvError.text = message
            binding.tvError.visibility = View.VISIBLE

            // Hide error after a short delay
            binding.root.postDelayed({
                _binding?.tvError?.visibility = View.GONE
            }, 3000)
        }
    }

    private fun resetPin() {
        // Both stages go back to empty, so the next digit fills newPin again and the hint returns
        // to the entry text.
        newPin = ""
        confirmPin = ""
        updatePinDisplay()
    }

    fun setPinManagementListener(listener: PinManagementListener) {
        // Call this after newInstance; without it a successful setup still saves and dismisses,
        // but nothing is notified.
        this.listener = listener
    }
}
