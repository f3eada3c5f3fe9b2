/*
 * Asks the user to confirm deleting a custom provider. It shows a stock AlertDialog on phones and
 * tablets, and a custom-laid-out dialog on other devices. The constructor is private, so callers
 * go through the companion show(), which routes by device type. In each variant, confirming runs
 * onDeleteConfirmed and then dismisses, while Cancel runs onCancelled. The custom dialog inflates
 * its views in onCreate, so its setup and key handling depend on that having run. An empty
 * provider name is shown as "Custom Provider".
 */
package com.pridavo.oneplay.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager

import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.databinding.DialogDeleteProviderBinding
import com.pridavo.oneplay.utils.DeviceTypeDetector

/**
 * DeleteProviderDialog - confirmation dialog for deleting custom providers
 *
 * TV Mode: Custom styled dialog with focus management
 * Mobile Mode: Standard AlertDialog
 */
class DeleteProviderDialog private constructor(
    context: Context,
    private val customProvider: CustomProvider,
    private val onDeleteConfirmed: () -> Unit,
    private val onCancelled: () -> Unit
) : Dialog(context) {

    companion object {
        /**
         * Show the delete confirmation dialog
         * Automatically selects TV or Mobile version
         */
        fun show(
            context: Context,
            customProvider: CustomProvider,
            onDeleteConfirmed: () -> Unit,
            onCancelled: () -> Unit = {}
        ) {
            // Tablets count as mobile here, so the custom dialog appears only on devices that are
            // neither phones nor tablets.
            val isMobile = DeviceTypeDetector.isMobile(context) || DeviceTypeDetector.isTablet(context)

            if (isMobile) {
                showMobileDialog(context, customProvider, onDeleteConfirmed, onCancelled)
            } else {
                val dialog = DeleteProviderDialog(context, customProvider, onDeleteConfirmed, onCancelled)
                dialog.show()
            }
        }

        /**
         * Mobile Version - Standard AlertDialog
         */
        private fun showMobileDialog(
            context: Context,
            customProvider: CustomProvider,
            onDeleteConfirmed: () -> Unit,
            onCancelled: () -> Unit
        ) {
            val providerName = customProvider.name.ifEmpty { "Custom Provider" }

            AlertDialog.Builder(context)
                .setTitle("Delete Provider")
                .setMessage("Are you sure you want to delete \"$providerName\"?\n\nThis action cannot be undone.")
                .setPositiveButton("Delete") { dialogInterface, _ ->
                    onDeleteConfirmed()
                    dialogInterface.dismiss()
                }
                .setNegativeButton("Cancel") { dialogInterface, _ ->
                    onCancelled()
                    dialogInterface.dismiss()
                }
                .setCancelable(true)
                .setOnCancelListener {
                    // Runs when the dialog is cancelled by the back key or an outside touch. The
                    // buttons call dismiss rather than cancel, so this listener does not add a
                    // second onCancelled after Cancel is tapped.
                    onCancelled()
                }
                .show()
        }
    }

    /**
     * Assigned in onCreate, which Dialog runs during the first show(). Reading it before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: DialogDeleteProviderBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogDeleteProviderBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        setCancelable(true)
        setCanceledOnTouchOutside(true)

        // Set dialog width to 700dp (fixed, no responsive scaling)
        val displayMetrics = context.resources.displayMetrics
        // The width is not capped to the screen. For example, density 2.0 gives 1400 px whatever
        // the display width is.
        val widthPx = (700 * displayMetrics.density).toInt()

        window?.apply {
            setLayout(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Dim the content behind the dialog
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        // Must come after setContentView, because setupTvUI reads views from the inflated binding.
        setupTvUI()
    }

    /**
     * Binds the provider name and both buttons. Focus starts on Cancel, so an immediate select
     * press cancels instead of deleting.
     */
    private fun setupTvUI() {
        // Display provider name
        val providerName = customProvider.name.ifEmpty { "Custom Provider" }
        binding.tvProviderName.text = providerName

        // Cancel button
        binding.btnCancel.setOnClickListener {
            onCancelled()
            dismiss()
        }

        // Delete button
        binding.btnDelete.setOnClickListener {
            onDeleteConfirmed()
            dismiss()
        }

        // Set initial focus to Cancel button
        binding.btnCancel.requestFocus()

        // Focus highlighting
        binding.btnCancel.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // A focused button is drawn fully opaque and an unfocused one at 0.8 alpha, which
                // shows where remote focus is.
                binding.btnCancel.alpha = 1.0f
            } else {
                binding.btnCancel.alpha = 0.8f
            }
        }

        binding.btnDelete.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.btnDelete.alpha = 1.0f
            } else {
                binding.btnDelete.alpha = 0.8f
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent): Boolean {
        when (keyCode) {
            // Back is intercepted so that onCancelled runs before dismissal. Returning true keeps
            // the event from Dialog's default back handling.
            android.view.KeyEvent.KEYCODE_BACK -> {
                onCancelled()
                dismiss()
                return true
            }
        }
        // Every key other than back falls through to the default Dialog handling.
        return super.onKeyDown(keyCode, event)
    }
}
