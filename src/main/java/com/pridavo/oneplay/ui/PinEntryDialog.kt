/*
 * Shows a modal four-digit PIN keypad and reports the result to a PinEntryListener. Digits come
 * from the on-screen buttons or from hardware number and numpad keys. All of them go through
 * onNumberClick, which appends to enteredPin and redraws the four dots through updatePinDisplay.
 * The fourth digit triggers verifyPin, which asks PinManager and then either notifies the listener
 * and dismisses, or shows an error and clears the entry after a delay. Views are reached through
 * _binding, which exists only between onCreateView and onDestroyView, so the key listener and the
 * delayed callback check it before use.
 */
package com.pridavo.oneplay.ui

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.pridavo.oneplay.R
import com.pridavo.oneplay.databinding.DialogPinEntryBinding
import com.pridavo.oneplay.utils.DeviceTypeDetector
import com.pridavo.oneplay.utils.PinManager

class PinEntryDialog : DialogFragment() {

    private var _binding: DialogPinEntryBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so code that can run outside that
     * span tests _binding instead.
     */
    private val binding get() = _binding!!

    /**
     * Held only in this field and not in the arguments, so a fragment the system recreates has no
     * listener until setPinEntryListener is called again. Every call site uses ?. and skips a
     * missing listener.
     */
    private var listener: PinEntryListener? = null
    private var enteredPin = ""
    private val correctPin = "1234"

    interface PinEntryListener {
        fun onPinVerified()
        fun onPinFailed()
        fun onPinCancelled()
    }

    companion object {
    fun newInstance(): PinEntryDialog {
        return PinEntryDialog()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        android.util.Log.d("PinEntryDialog", "onCreateDialog called")
        val dialog = super.onCreateDialog(savedInstanceState)
        // A tap outside leaves the dialog open, so it closes only through verification or one of
        // the cancel paths below.
        dialog.setCanceledOnTouchOutside(false)
        
        // Add key listener
        dialog.setOnKeyListener { _, keyCode, event ->
            // Handle both main keyboard keycodes (KEYCODE_0-9: 7-16) and numpad keycodes (KEYCODE_NUMPAD_0-9: 144-153)
            val numberKey = when {
                // Maps a key to its digit, for example KEYCODE_7 minus KEYCODE_0 gives 7, and
                // numpad key 149 minus 144 gives 5.
                keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> keyCode - KeyEvent.KEYCODE_0
                keyCode in 144..153 -> keyCode - 144  // KEYCODE_NUMPAD_0 is 144
                else -> null
            }
            
            when {
                // Acts only on the first ACTION_DOWN, so holding a key adds one digit. Returning
                // true for the up and repeat events as well stops them from being passed on. The
                // _binding check skips keys that arrive when no view exists.
                _binding != null && numberKey != null -> {
                    if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                        onNumberClick(numberKey.toString())
                    }
                    true
                }
                // The delete key acts like the on-screen back button and removes the last digit.
                _binding != null && keyCode == KeyEvent.KEYCODE_DEL -> {
                    if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                        onBackClick()
                    }
                    true
                }
                (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) && 
                    event.action == KeyEvent.ACTION_UP -> {
                    // Fires on key up. Consuming that event keeps the dialog's default back
                    // handling from also running, so this path calls onPinCancelled once.
                    onCancelClick()
                    true
                }
                else -> false
            }
        }
        
        // Width is a share of the screen clamped to 200 to 400 dp; onViewCreated repeats this.
        dialog.window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                val displayMetrics = resources.displayMetrics
                val screenWidth = displayMetrics.widthPixels
            val density = displayMetrics.density
            // requireContext does not throw here because onCreateDialog runs while the fragment is
            // attached.
            val isTablet = DeviceTypeDetector.isTablet(requireContext())
            val widthPercentage = when {
                isTablet -> 0.5f
                screenWidth > 1200 -> 0.6f
                screenWidth > 800 -> 0.7f
                else -> 0.85f
            }
            // For a 1080 px phone at density 2.75, the width is 1080 × 0.7 = 756, which lies
            // inside 550..1100, so it stays 756 px. A tablet 2560 px wide at density 2 gives 1280,
            // which is clamped to 800.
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
        _binding = DialogPinEntryBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        android.util.Log.d("PinEntryDialog", "onViewCreated called")
        
        // Additional window configuration
        dialog?.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            // This is the same width calculation as in onCreateDialog, applied again now that the
            // view exists. This time it goes through the window attributes, together with centre
            // gravity.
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
            // The window's own attributes are changed, so the dialog keeps its flags (dim, modal
            // touch) and touches outside it never reach the screen behind.
            attributes = params
        }
        
        // setupViews runs before updatePinDisplay, so the first redraw sees an empty PIN and
        // leaves the hint showing instead of the dots.
        setupViews()
        setupClickListeners()
        updatePinDisplay()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here is what makes the _binding checks in the key listener and the
        // delayed reset skip their work once the view is gone.
        _binding = null
    }

    private fun setupViews() {
        binding.tvTitle.text = getString(R.string.pin_entry_title)
        binding.tvDescription.text = getString(R.string.pin_entry_description)
        binding.pinDots.visibility = View.INVISIBLE // Initially hide dots
        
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
        binding.btnCancel.setOnClickListener { onCancelClick() }
        binding.btnCancel.isFocusable = true
        binding.btnCancel.isClickable = true
        binding.btnBack.setOnClickListener { onBackClick() }
    }

    private fun onNumberClick(number: String) {
        // Digits beyond four are ignored. This includes the 1500 ms after a wrong PIN, until the
        // posted reset empties enteredPin.
        if (enteredPin.length < 4) {
            enteredPin += number
            updatePinDisplay()
            
            // Verification starts as soon as the fourth digit lands; there is no separate confirm
            // step.
            if (enteredPin.length == 4) {
                verifyPin()
            }
        }
    }

    private fun onClearClick() {
        enteredPin = ""
        updatePinDisplay()
    }
    
    private fun onBackClick() {
        // An empty entry is left unchanged and the display is not redrawn.
        if (enteredPin.length > 0) {
            enteredPin = enteredPin.dropLast(1)
            updatePinDisplay()
        }
    }

    private fun onCancelClick() {
        try {
            // The listener hears of the cancellation before the dialog is dismissed. If
            // dismissAllowingStateLoss throws, plain dismiss is tried and any second failure is
            // only logged.
            listener?.onPinCancelled()
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            android.util.Log.e("PinEntryDialog", "Error dismissing dialog: ${e.message}", e)
            // Fallback to regular dismiss if dismissAllowingStateLoss fails
            try {
                dismiss()
            } catch (e2: Exception) {
                android.util.Log.e("PinEntryDialog", "Fallback dismissal also failed: ${e2.message}", e2)
            }
        }
    }
    
    // Notify the listener when the dialog is cancelled
    override fun onCancel(dialog: android.content.DialogInterface) {
        // Covers cancellation that comes through the dialog itself rather than through
        // onCancelClick, which dismisses without a cancel event.
        listener?.onPinCancelled()
        super.onCancel(dialog)
    }

    private fun updatePinDisplay() {
        // Cases 2 to 4 do not touch visibility and rely on case 1 having shown the dots. The PIN
        // grows one digit at a time from empty, so it always passes length 1. Clear and the
        // failed-PIN reset drop it to 0, which hides the dots again.
        when (enteredPin.length) {
            0 -> {
                binding.pinDots.visibility = View.INVISIBLE
                binding.tvPinHint.visibility = View.VISIBLE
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

    private fun verifyPin() {
        // PinManager alone decides whether the four digits are accepted.
        if (PinManager.verifyPin(enteredPin)) {
            // The listener is notified before dismiss, while the fragment is still attached.
            listener?.onPinVerified()
            dismiss()
        } else {
            // On a mismatch the entry stays at four digits while the error shows. After 1500 ms
            // the posted block empties it, redraws the dots and hides the error, but only if the
            // view still exists.
            binding.tvError.text = getString(R.string.pin_entry_error)
            binding.tvError.visibility = View.VISIBLE
            
            // Clear entered PIN after a short delay
            binding.root.postDelayed({
                // Check if binding still exists before accessing views
                if (_binding != null) {
                    enteredPin = ""
                    updatePinDisplay()
                    binding.tvError.visibility = View.GONE
                }
            }, 1500)
        }
    }

    fun setPinEntryListener(listener: PinEntryListener) {
        // Call this after newInstance and before input starts; until then results are dropped.
        this.listener = listener
    }
}
