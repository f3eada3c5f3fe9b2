/*
 * Builds a TV credentials form and lays it over a leanback guided-step view, which is inflated but
 * left invisible inside a shared FrameLayout host. Each of the four text fields is filled from
 * saved state or, failing that, from the arguments. While no on-screen keyboard is showing, D-pad
 * keys are handled by hand. Continue trims the values, applies the branded name and domain, stops
 * at the first empty field, and otherwise adds an AddProviderSyncFragment. The navigating flag
 * blocks repeat submissions until onResume clears it, and form is nulled in onDestroyView so late
 * callbacks find nothing.
 */
package com.pridavo.oneplay.fragments.providers

import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.leanback.app.GuidedStepSupportFragment
import com.pridavo.oneplay.R
import com.pridavo.oneplay.fragments.AddProviderSyncFragment
import com.pridavo.oneplay.utils.BrandedProviderLogin
import com.pridavo.oneplay.utils.RememberedLoginForm
import com.pridavo.oneplay.utils.TvKeyboard

class CredentialsAuthGuidedFragment : GuidedStepSupportFragment() {
    /**
     * The inflated credentials layout, set only while the view exists; callbacks reach it through
     * safe calls because they can run after onDestroyView.
     */
    private var form: View? = null
    /**
     * Set to true once the sync step has been added, so further Continue presses do nothing;
     * onCreateView and onResume set it back to false.
     */
    private var navigating = false

    /**
     * In branded mode the name and domain containers are hidden, so focus starts on username
     * instead of name.
     */
    private fun getFirstInputId(): Int {
        return if (BrandedProviderLogin.enabled) R.id.credentials_username else R.id.credentials_name
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val guidedView = super.onCreateView(inflater, container, savedInstanceState)
            ?: throw IllegalArgumentException("Required value was null.")
        // The guided view stays in the host but is not shown; the form added after it supplies
        // everything the user sees.
        guidedView.visibility = View.INVISIBLE

        val host = FrameLayout(requireContext())
        host.addView(
            guidedView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // Inflated with attachToRoot false and then added as the second child, so it is drawn
        // above the guided view.
        val root = inflater.inflate(R.layout.view_provider_credentials_tv, host, false)
        host.addView(root)
        form = root
        navigating = false

        // These field-to-key pairs must match the list in onSaveInstanceState, or restored text
        // would go to the wrong field.
        listOf(
            R.id.credentials_name to ARG_PROVIDER_NAME,
            R.id.credentials_domain to ARG_DOMAIN,
            R.id.credentials_username to ARG_USERNAME,
            R.id.credentials_password to ARG_PASSWORD
        ).forEach { (id, key) ->
            root.findViewById<EditText>(id).apply {
                // Saved state takes priority over arguments, so edits survive recreation; if
                // neither has a value the field gets an empty string.
                setText(savedInstanceState?.getString(key) ?: arguments?.getString(key).orEmpty())
                // Focus alone does not bring up the keyboard; it opens only on click, through
                // TvKeyboard.open.
                showSoftInputOnFocus = false
                setOnClickListener { TvKeyboard.open(this) }
                setOnFocusChangeListener { _, focused -> if (!focused) showSoftInputOnFocus = false }
                setOnKeyListener { _, keyCode, event ->
                    val imeOpen = ViewCompat.getRootWindowInsets(this)
                        ?.isVisible(WindowInsetsCompat.Type.ime()) == true
                    // While the IME is visible, keys go to default handling so the keyboard can
                    // use them.
                    if (imeOpen) return@setOnKeyListener false
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                            // The click fires on key-up, but both key-down and key-up are
                            // consumed, so one press opens the keyboard once.
                            if (event.action == KeyEvent.ACTION_UP) performClick()
                            true
                        }
                        KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> {
                            // Focus moves on key-down to the layout's nextFocusUp or nextFocusDown
                            // id; if no view has that id nothing moves, but the key is still
                            // consumed.
                            if (event.action == KeyEvent.ACTION_DOWN) {
                                val next = if (keyCode == KeyEvent.KEYCODE_DPAD_UP) nextFocusUpId else nextFocusDownId
                                root.findViewById<View?>(next)?.requestFocus()
                            }
                            true
                        }
                        else -> false
                    }
                }
                setOnEditorActionListener { _, actionId, _ ->
                    when (actionId) {
                        EditorInfo.IME_ACTION_NEXT -> {
                            // Next opens the keyboard on the forward field; if there is none,
                            // false hands the action back to default handling.
                            root.findViewById<EditText?>(nextFocusForwardId)?.let {
                                TvKeyboard.open(it)
                                true
                            } ?: false
                        }
                        EditorInfo.IME_ACTION_DONE -> {
                            hideKeyboard()
                            root.findViewById<View>(R.id.credentials_continue).requestFocus()
                            true
                        }
                        else -> false
                    }
                }
            }
        }

        // Branded mode derives the name from the current text through providerName and fixes the
        // domain, then hides both rows.
        if (BrandedProviderLogin.enabled) {
            root.findViewById<EditText>(R.id.credentials_name).apply {
                setText(BrandedProviderLogin.providerName(text.toString()))
            }
            root.findViewById<EditText>(R.id.credentials_domain)
                .setText(BrandedProviderLogin.domain)
            root.findViewById<View>(R.id.credentials_name_container).visibility = View.GONE
            root.findViewById<View>(R.id.credentials_domain_container).visibility = View.GONE
            // Pointing username's up-focus at itself makes DPAD_UP on the top visible field keep
            // focus where it is.
            root.findViewById<View>(R.id.credentials_username)
                .nextFocusUpId = R.id.credentials_username
        }

        // The domain is passed as a lambda so its current text is read when needed; autofill is
        // allowed only when no provider id, username or password argument was given.
        RememberedLoginForm.bind(
            root = root,
            nameId = R.id.credentials_name,
            usernameId = R.id.credentials_username,
            passwordId = R.id.credentials_password,
            rememberId = R.id.credentials_remember_password,
            domain = { root.findViewById<EditText>(R.id.credentials_domain).text.toString() },
            allowAutofill = arguments?.getString(ARG_PROVIDER_ID) == null &&
                arguments?.getString(ARG_USERNAME) == null &&
                arguments?.getString(ARG_PASSWORD) == null,
            state = savedInstanceState
        )

        root.findViewById<CheckBox>(R.id.credentials_show_password).setOnCheckedChangeListener { _, checked ->
            root.findViewById<EditText>(R.id.credentials_password).apply {
                transformationMethod = if (checked) null else PasswordTransformationMethod.getInstance()
                // After the transformation changes, the cursor is moved to the end of the
                // password.
                setSelection(text.length)
            }
        }

        root.findViewById<Button>(R.id.credentials_continue).setOnClickListener { continueToSync() }
        root.findViewById<Button>(R.id.credentials_back).setOnClickListener {
            hideKeyboard()
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        // Focus the first visible input once this layout is the fragment's view.
        host.post {
            // The post runs later, so it checks that host is still this fragment's view before
            // focusing into it.
            if (view === host) {
                root.findViewById<View>(getFirstInputId()).requestFocus()
            }
        }
        return host
    }

    override fun onResume() {
        super.onResume()
        navigating = false
        // When the user comes back to this step, for example from the sync step, Continue works
        // again, and the first input is focused if nothing in the form holds focus.
        form?.post {
            if (form?.hasFocus() == false) {
                form?.findViewById<View?>(getFirstInputId())?.requestFocus()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores field text under the same keys as the arguments, and onCreateView reads saved
        // state first.
        form?.let { root ->
            listOf(
                R.id.credentials_name to ARG_PROVIDER_NAME,
                R.id.credentials_domain to ARG_DOMAIN,
                R.id.credentials_username to ARG_USERNAME,
                R.id.credentials_password to ARG_PASSWORD
            ).forEach { (id, key) ->
                outState.putString(key, root.findViewById<EditText>(id).text.toString())
            }
        }
        // Written as false when the form or the checkbox is missing.
        outState.putBoolean(
            "remember_password",
            form?.findViewById<CheckBox?>(R.id.credentials_remember_password)?.isChecked == true
        )
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        form = null
        super.onDestroyView()
    }

    private fun hideKeyboard() {
        form?.let { TvKeyboard.close(it) }
    }

    private fun continueToSync() {
        if (navigating) return
        val root = form ?: return
        val fields = listOf(
            R.id.credentials_name,
            R.id.credentials_domain,
            R.id.credentials_username,
            R.id.credentials_password
        )
        // Values are trimmed, so a field holding only spaces counts as empty; the map is mutable
        // so branded values can replace the name and domain.
        val values = fields.associateWith { root.findViewById<EditText>(it).text.toString().trim() }
            .toMutableMap()
        if (BrandedProviderLogin.enabled) {
            values[R.id.credentials_name] = BrandedProviderLogin.providerName(values.getValue(R.id.credentials_name))
            values[R.id.credentials_domain] = BrandedProviderLogin.domain
        }
        // Fields are checked in the order name, domain, username, password; for example, name
        // "Home", domain "", username "u" shows the error and focuses the domain field.
        val missing = fields.firstOrNull { values.getValue(it).isEmpty() }
        if (missing != null) {
            root.findViewById<TextView>(R.id.credentials_error).apply {
                setText(R.string.auth_fill_all_fields)
                visibility = View.VISIBLE
            }
            root.findViewById<View>(missing).requestFocus()
            return
        }
        // Set before the fragment is added, so a second press while the transition runs is
        // ignored.
        navigating = true
        hideKeyboard()
        root.findViewById<View>(R.id.credentials_error).visibility = View.GONE
        // providerId stays null when it was not given, and rememberPassword is read from the
        // checkbox at this moment.
        add(
            parentFragmentManager,
            AddProviderSyncFragment.newInstance(
                providerId = arguments?.getString(ARG_PROVIDER_ID),
                providerName = values.getValue(R.id.credentials_name),
                username = values.getValue(R.id.credentials_username),
                password = values.getValue(R.id.credentials_password),
                serverUrl = values.getValue(R.id.credentials_domain),
                rememberPassword = root.findViewById<CheckBox>(R.id.credentials_remember_password).isChecked
            ),
            R.id.guidedstep_container
        )
    }

    companion object {
        private const val ARG_PROVIDER_ID = "provider_id"
        private const val ARG_PROVIDER_NAME = "provider_name"
        private const val ARG_DOMAIN = "domain"
        private const val ARG_USERNAME = "username"
        private const val ARG_PASSWORD = "password"

        /**
         * Every argument is optional; a null value leaves getString returning null, which lets
         * autofill happen and leaves the field empty.
         */
        fun newInstance(
            providerId: String? = null,
            providerName: String? = null,
            domain: String? = null,
            username: String? = null,
            password: String? = null
        ) = CredentialsAuthGuidedFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PROVIDER_ID, providerId)
                putString(ARG_PROVIDER_NAME, providerName)
                putString(ARG_DOMAIN, domain)
                putString(ARG_USERNAME, username)
                putString(ARG_PASSWORD, password)
            }
        }
    }
}
