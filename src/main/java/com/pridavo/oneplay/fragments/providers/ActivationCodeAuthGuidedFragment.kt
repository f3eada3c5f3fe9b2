/*
 * Shows a TV form for a provider name, domain and activation code on top of a leanback guided
 * step, then hands the trimmed values to AddProviderSyncFragment. The guided step's own view is
 * kept but hidden. onCreateView builds the form, fills each field from saved state first and the
 * fragment arguments second, and wires key, click and editor listeners. onSaveInstanceState writes
 * the same three keys back, so a rebuilt view gets the typed text again. The form reference and
 * the navigating flag are shared state: form is cleared in onDestroyView, and navigating blocks a
 * second push until onResume or a new view resets it.
 */
package com.pridavo.oneplay.fragments.providers

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.leanback.app.GuidedStepSupportFragment
import com.pridavo.oneplay.R
import com.pridavo.oneplay.fragments.AddProviderSyncFragment
import com.pridavo.oneplay.utils.TvKeyboard

class ActivationCodeAuthGuidedFragment : GuidedStepSupportFragment() {

    /**
     * Holds the inflated form while a view exists; hideKeyboard, continueToSync and
     * onSaveInstanceState return early or skip their work when it is null, so calls after
     * onDestroyView do nothing.
     */
    private var form: View? = null
    /**
     * Set once a push to the sync step has started, so repeated Continue presses add only one
     * fragment; cleared when the view is rebuilt or the fragment resumes.
     */
    private var navigating = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base guided view is still created and kept in the hierarchy, only made invisible, so
        // the base class has its views while the custom form is what the user sees.
        val guidedView = requireNotNull(super.onCreateView(inflater, container, savedInstanceState))
        guidedView.visibility = View.INVISIBLE

        val root = FrameLayout(requireContext())
        root.addView(guidedView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        val formView = inflater.inflate(R.layout.view_provider_activation_tv, root, false)
        root.addView(formView)
        form = formView
        navigating = false

        listOf(
            R.id.activation_name to ARG_PROVIDER_NAME,
            R.id.activation_domain to ARG_DOMAIN,
            R.id.activation_code to ARG_ACTIVATION_CODE
        ).forEach { (viewId, argumentId) ->
            val field = formView.findViewById<EditText>(viewId)
            // Saved text wins over arguments, and with neither the field is empty; e.g. no saved
            // state and a null domain argument give an empty domain field.
            field.setText(
                savedInstanceState?.getString(argumentId)
                    ?: arguments?.getString(argumentId).orEmpty()
            )
            // Focus alone does not raise the soft keyboard; a click calls TvKeyboard.open.
            // Resetting the flag when focus leaves restores this for the next time the field gains
            // focus.
            field.showSoftInputOnFocus = false
            field.setOnClickListener { TvKeyboard.open(field) }
            field.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) field.showSoftInputOnFocus = false
            }
            // D-pad navigation between fields while the on-screen keyboard is hidden
            field.setOnKeyListener { _, keyCode, event ->
                if (ViewCompat.getRootWindowInsets(field)
                        ?.isVisible(WindowInsetsCompat.Type.ime()) == true
                ) {
                    // While the IME inset is visible, keys fall through to normal EditText
                    // handling, so arrows stay with the editor instead of switching fields.
                    return@setOnKeyListener false
                }

                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        // Center and Enter click only on key-up, but both down and up are
                        // consumed, so one press gives one click.
                        if (event.action == KeyEvent.ACTION_UP) field.performClick()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP -> {
                        // Focus moves on key-down and the up event is still consumed. The target
                        // comes from the field's nextFocusDown or nextFocusUp id, which the
                        // preset-domain block rewires; an id with no matching view leaves focus
                        // where it is.
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            val target = when (keyCode) {
                                KeyEvent.KEYCODE_DPAD_DOWN -> field.nextFocusDownId
                                else -> field.nextFocusUpId
                            }
                            formView.findViewById<View>(target)?.requestFocus()
                        }
                        true
                    }
                    else -> false
                }
            }
            field.setOnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_NEXT -> {
                        // Next opens the keyboard on the nextFocusForward field; if no such
                        // EditText is found it returns false, so the default editor action runs.
                        formView.findViewById<EditText>(field.nextFocusForwardId)?.let { next ->
                            TvKeyboard.open(next)
                            true
                        } ?: false
                    }
                    // Done does not submit; it closes the keyboard and parks focus on Continue.
                    EditorInfo.IME_ACTION_DONE -> {
                        hideKeyboard()
                        formView.findViewById<View>(R.id.activation_continue).requestFocus()
                        true
                    }
                    else -> false
                }
            }
        }

        // A preset domain replaces the domain field, so focus skips it
        if (PRESET_DOMAIN.isNotEmpty()) {
            // The domain text is set even though its container is hidden, so validation in
            // continueToSync passes for it and the sync step receives it.
            formView.findViewById<EditText>(R.id.activation_domain).setText(
                PRESET_DOMAIN
            )
            formView.findViewById<View>(R.id.activation_domain_container).visibility = View.GONE
            formView.findViewById<View>(R.id.activation_name).nextFocusDownId =
                R.id.activation_code
            formView.findViewById<View>(R.id.activation_name).nextFocusForwardId =
                R.id.activation_code
            formView.findViewById<View>(R.id.activation_code).nextFocusUpId =
                R.id.activation_name
        }
        formView.findViewById<Button>(R.id.activation_continue).setOnClickListener { continueToSync() }
        formView.findViewById<Button>(R.id.activation_back).setOnClickListener {
            hideKeyboard()
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        // Posted so focus is requested after layout; the view === root check skips it when the
        // view was destroyed or replaced before the post ran.
        root.post {
            if (view === root) {
                formView.findViewById<View>(R.id.activation_name).requestFocus()
            }
        }
        return root
    }

    override fun onResume() {
        super.onResume()
        navigating = false
        // On return to this step, refocuses the name field only if nothing in the form holds
        // focus, so an existing focus is kept.
        form?.post {
            if (form?.hasFocus() == false) {
                form?.findViewById<View>(R.id.activation_name)?.requestFocus()
            }
        }
    }

    /**
     * Writes the current text under the argument keys, which onCreateView reads first on
     * recreation; nothing is written when there is no view.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        form?.let { formView ->
            listOf(
                R.id.activation_name to ARG_PROVIDER_NAME,
                R.id.activation_domain to ARG_DOMAIN,
                R.id.activation_code to ARG_ACTIVATION_CODE
            ).forEach { (viewId, argumentId) ->
                outState.putString(argumentId, formView.findViewById<EditText>(viewId).text.toString())
            }
        }
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        form = null
        super.onDestroyView()
    }

    private fun hideKeyboard() {
        val formView = form ?: return
        TvKeyboard.close(formView)
    }

    private fun continueToSync() {
        if (navigating) return
        val formView = form ?: return
        val fields = listOf(
            R.id.activation_name,
            R.id.activation_domain,
            R.id.activation_code
        ).associateWith { formView.findViewById<EditText>(it).text.toString().trim() }

        // Fields are checked in name, domain, code order, and trim makes whitespace-only count as
        // empty. E.g. name "A", domain filled, code "  " shows the error and focuses the code
        // field.
        fields.keys.firstOrNull { fields.getValue(it).isEmpty() }?.let { missingId ->
            formView.findViewById<TextView>(R.id.activation_error).apply {
                setText(R.string.auth_fill_all_fields)
                visibility = View.VISIBLE
            }
            formView.findViewById<View>(missingId).requestFocus()
            return
        }

        // The flag is set before the add, so a second click during the transaction returns early.
        navigating = true
        hideKeyboard()
        formView.findViewById<View>(R.id.activation_error).visibility = View.GONE
        // The provider id comes straight from the arguments and may be null; the other three
        // values are the trimmed field texts.
        GuidedStepSupportFragment.add(
            parentFragmentManager,
            AddProviderSyncFragment.newInstanceWithActivation(
                arguments?.getString(ARG_PROVIDER_ID),
                fields.getValue(R.id.activation_name),
                fields.getValue(R.id.activation_domain),
                fields.getValue(R.id.activation_code)
            ),
            R.id.guidedstep_container
        )
    }

    companion object {

        /**
         * These keys serve both the fragment arguments and the saved instance state.
         */
        private const val ARG_ACTIVATION_CODE = "activation_code"
        private const val ARG_DOMAIN = "domain"
        private const val ARG_PROVIDER_ID = "provider_id"
        private const val ARG_PROVIDER_NAME = "provider_name"

        private const val PRESET_DOMAIN = "https://api.example:8443"

        /**
         * Every value is optional; a null stays null in the bundle and becomes empty text in the
         * form.
         */
        fun newInstance(
            providerId: String? = null,
            providerName: String? = null,
            domain: String? = null,
            activationCode: String? = null
        ): ActivationCodeAuthGuidedFragment =
            ActivationCodeAuthGuidedFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PROVIDER_ID, providerId)
                    putString(ARG_PROVIDER_NAME, providerName)
                    putString(ARG_DOMAIN, domain)
                    putString(ARG_ACTIVATION_CODE, activationCode)
                }
            }
    }
}
