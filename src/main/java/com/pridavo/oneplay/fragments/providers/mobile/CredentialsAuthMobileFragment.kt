/*
 * Collects a provider name, username, password and server domain for a credential login, checks
 * them and hands them to the sync screen. Fields are prefilled from the arguments set by
 * newInstance. When a fixed domain is configured, the name and domain inputs are hidden and the
 * domain comes from a constant. RememberedLoginForm.bind is attached to the same field ids and a
 * remember-password checkbox, and the checkbox state is saved in onSaveInstanceState. Continue
 * runs handleContinue, which checks required fields and the URL shape before navigateToSync
 * replaces this screen in mobile_fragment_container.
 */
package com.pridavo.oneplay.fragments.providers.mobile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.pridavo.oneplay.R
import com.pridavo.oneplay.utils.BrandedProviderLogin
import com.pridavo.oneplay.utils.RememberedLoginForm
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Credentials authentication fragment for mobile
 * Collects provider name, username/password and domain
 */
class CredentialsAuthMobileFragment : Fragment() {

    companion object {
        private const val ARG_PROVIDER_ID = "provider_id"
        private const val ARG_PROVIDER_NAME = "provider_name"
        private const val ARG_DOMAIN = "domain"
        private const val ARG_USERNAME = "username"
        private const val ARG_PASSWORD = "password"

        /**
         * Nulls are stored as they are. onViewCreated turns a missing username or password into an
         * empty field, and a missing domain into the fixed domain or an empty string.
         */
        fun newInstance(
            providerId: String? = null,
            providerName: String? = null,
            domain: String? = null,
            username: String? = null,
            password: String? = null,
        ): CredentialsAuthMobileFragment {
            val fragment = CredentialsAuthMobileFragment()
            val args = Bundle().apply {
                putString(ARG_PROVIDER_ID, providerId)
                putString(ARG_PROVIDER_NAME, providerName)
                putString(ARG_DOMAIN, domain)
                putString(ARG_USERNAME, username)
                putString(ARG_PASSWORD, password)
            }
            fragment.arguments = args
            return fragment
        }

        /**
         * Tests the same literal that getHardcodedDomain returns, so the fixed-domain branches in
         * onViewCreated and handleContinue follow whether that constant is set.
         */
        private fun isHardcodedDomainEnabled(): Boolean {
            return "https://login.service.example:8443".isNotEmpty()
        }

        private fun getHardcodedDomain(): String {
            return "https://login.service.example:8443"
        }
    }

    /**
     * lateinit views are assigned in onViewCreated; reading one before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var etProviderName: EditText
    private lateinit var etUsername: EditText
    private lateinit var etPassword: EditText
    private lateinit var etDomain: EditText
    private lateinit var btnContinue: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_credentials_auth_mobile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize views
        etProviderName = view.findViewById(R.id.et_provider_name)
        etUsername = view.findViewById(R.id.et_username)
        etPassword = view.findViewById(R.id.et_password)
        etDomain = view.findViewById(R.id.et_domain)
        btnContinue = view.findViewById(R.id.btn_continue)

        // Pre-fill with data if provided
        val providerName = if (BrandedProviderLogin.enabled) {
            BrandedProviderLogin.providerName(arguments?.getString(ARG_PROVIDER_NAME))
        } else {
            arguments?.getString(ARG_PROVIDER_NAME) ?: ""
        }
        // Only use current domain from arguments, not saved domain
        val domain = arguments?.getString(ARG_DOMAIN) 
            ?: if (isHardcodedDomainEnabled()) getHardcodedDomain() else ""
        val username = arguments?.getString(ARG_USERNAME) ?: ""
        val password = arguments?.getString(ARG_PASSWORD) ?: ""

        etProviderName.setText(providerName)
        etUsername.setText(username)
        etPassword.setText(password)

        // Handle hardcoded domain configuration
        if (isHardcodedDomainEnabled()) {
            // Set hardcoded domain value in the text field
            etDomain.setText(BrandedProviderLogin.domain)
            
            // Hide provider name and domain input fields
            view.findViewById<View>(R.id.provider_name_input_container).visibility = View.GONE
            view.findViewById<View>(R.id.domain_input_container).visibility = View.GONE
            // Hide the "Domain" label as well
            view.findViewById<View>(R.id.domain_label)?.visibility = View.GONE
            // Focus on username field instead
            etUsername.requestFocus()
        } else {
            // Show domain field for normal operation
            etDomain.setText(domain)
            etDomain.visibility = View.VISIBLE
        }

        // Restore and bind "Remember password" checkbox for credentials
        RememberedLoginForm.bind(
            root = view,
            nameId = R.id.et_provider_name,
            usernameId = R.id.et_username,
            passwordId = R.id.et_password,
            rememberId = R.id.credentials_remember_password,
            domain = { etDomain.text.toString() },
            allowAutofill = arguments?.getString(ARG_PROVIDER_ID) == null &&
                arguments?.getString(ARG_USERNAME) == null &&
                arguments?.getString(ARG_PASSWORD) == null,
            state = savedInstanceState
        )

        // Set up click listeners
        btnContinue.setOnClickListener {
            handleContinue()
        }
    }

    /**
     * Writes the checkbox under "remember_password" before calling super. If the view is already
     * gone, the null-checked lookups give false.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val view = this.view
        val cb = view?.findViewById<CheckBox>(R.id.credentials_remember_password)
        outState.putBoolean("remember_password", cb?.isChecked == true)
        super.onSaveInstanceState(outState)
    }

    /**
     * Reads the inputs at click time rather than the arguments, so the user's edits are what gets
     * sent; only the provider id still comes from the arguments.
     */
    private fun handleContinue() {
        val providerId = arguments?.getString(ARG_PROVIDER_ID)
        val providerName = if (BrandedProviderLogin.enabled) {
            BrandedProviderLogin.providerName(etProviderName.text.toString())
        } else {
            etProviderName.text.toString().trim()
        }
        val username = etUsername.text.toString().trim()
        val password = etPassword.text.toString().trim()
        // With a fixed domain, the text field is ignored and the constant is used for both the
        // check and navigation.
        val domain = if (isHardcodedDomainEnabled()) {
            getHardcodedDomain()
        } else {
            etDomain.text.toString().trim()
        }

        // The domain counts as required only when the user can type it; under the fixed domain
        // that check is skipped.
        if (providerName.isEmpty() || username.isEmpty() || password.isEmpty() || (!isHardcodedDomainEnabled() && domain.isEmpty())) {
            Toast.makeText(requireContext(), "Please fill in all required fields", Toast.LENGTH_SHORT).show()
            return
        }

        val validationUrl = if (domain.contains("://")) {
            domain
        } else {
            "http://$domain"
        }
        // A null parse means no usable scheme or host. The error is shown on the domain field,
        // focus moves there, and navigation does not happen.
        if (validationUrl.toHttpUrlOrNull() == null) {
            etDomain.error = "Enter a valid server address, including its host name."
            etDomain.requestFocus()
            return
        }

        // Navigate to sync screen with data
        navigateToSync(providerId, providerName, username, password, domain)
    }

    private fun navigateToSync(
        providerId: String?,
        providerName: String,
        username: String,
        password: String,
        domain: String,
    ) {
        // requireView throws if there is no view. This runs only from the Continue listener, while
        // the view exists.
        val view = requireView()
        // The checkbox is read at navigation time, so the sync screen gets the current tick state
        // rather than the restored one.
        val rememberChecked = view.findViewById<CheckBox>(R.id.credentials_remember_password).isChecked
        // Pass "Remember password" flag into AddProviderSyncMobileFragment via arguments
        val fragment = AddProviderSyncMobileFragment.newInstance(
            providerId = providerId,
            providerName = providerName,
            username = username,
            password = password,
            serverUrl = domain,
            rememberPassword = rememberChecked,
        )

        // Same replace-and-back-stack transaction as the method choice, so Back returns to this
        // form.
        parentFragmentManager.beginTransaction()
            .replace(R.id.mobile_fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }
}
