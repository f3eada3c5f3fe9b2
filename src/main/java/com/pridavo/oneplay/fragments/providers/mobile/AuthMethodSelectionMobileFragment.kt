/*
 * Shows a choice between credential login and activation-code login, and forwards the provider
 * details it was created with to the chosen next screen. newInstance packs the optional values
 * into the argument Bundle. onViewCreated reads only the edit flag, to pick the title, and wires
 * both buttons. Each navigate method reads its own subset of the arguments back out and puts the
 * next fragment in mobile_fragment_container, adding the change to the back stack so Back returns
 * to this choice.
 */
package com.pridavo.oneplay.fragments.providers.mobile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pridavo.oneplay.R

/**
 * Authentication method selection fragment for mobile
 * Offers buttons for credentials or activation code authentication
 */
class AuthMethodSelectionMobileFragment : Fragment() {

    /**
     * Keys for the argument Bundle, written by newInstance and read back by onViewCreated and both
     * navigate methods.
     */
    companion object {
        const val ARG_PROVIDER_ID = "provider_id"
        const val ARG_PROVIDER_NAME = "provider_name"
        const val ARG_DOMAIN = "domain"
        const val ARG_USERNAME = "username"
        const val ARG_PASSWORD = "password"
        const val ARG_ACTIVATION_CODE = "activation_code"
        const val ARG_IS_EDIT_MODE = "is_edit_mode"

        /**
         * Every parameter is optional. A null is still stored under its key, and getString later
         * returns null for it, so the next screens see the same absence as if nothing had been
         * passed.
         */
        fun newInstance(
            providerId: String? = null,
            providerName: String? = null,
            domain: String? = null,
            username: String? = null,
            password: String? = null,
            activationCode: String? = null,
            isEditMode: Boolean = false
        ): AuthMethodSelectionMobileFragment {
            val fragment = AuthMethodSelectionMobileFragment()
            val args = Bundle().apply {
                putString(ARG_PROVIDER_ID, providerId)
                putString(ARG_PROVIDER_NAME, providerName)
                putString(ARG_DOMAIN, domain)
                putString(ARG_USERNAME, username)
                putString(ARG_PASSWORD, password)
                putString(ARG_ACTIVATION_CODE, activationCode)
                putBoolean(ARG_IS_EDIT_MODE, isEditMode)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_auth_method_selection_mobile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing arguments Bundle and a missing key both fall back to add mode, which gives the
        // "Add Provider" title.
        val isEditMode = arguments?.getBoolean(ARG_IS_EDIT_MODE, false) ?: false
        val title = if (isEditMode) "Edit Provider" else "Add Provider"
        view.findViewById<TextView>(R.id.tv_title).text = title
        view.findViewById<TextView>(R.id.tv_description).text = "Choose your authentication method"

        // Set up button click listeners
        view.findViewById<Button>(R.id.btn_credentials).setOnClickListener {
            navigateToCredentials()
        }

        view.findViewById<Button>(R.id.btn_activation_code).setOnClickListener {
            navigateToActivationCode()
        }
    }

    /**
     * Forwards id, name, domain, username and password; the activation code is not passed on this
     * path.
     */
    private fun navigateToCredentials() {
        val fragment = CredentialsAuthMobileFragment.newInstance(
            providerId = arguments?.getString(ARG_PROVIDER_ID),
            providerName = arguments?.getString(ARG_PROVIDER_NAME),
            domain = arguments?.getString(ARG_DOMAIN),
            username = arguments?.getString(ARG_USERNAME),
            password = arguments?.getString(ARG_PASSWORD)
        )

        // replace removes this fragment from the container, and addToBackStack(null) lets Back
        // undo the replace and show the method choice again.
        parentFragmentManager.beginTransaction()
            .replace(R.id.mobile_fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Forwards id, name, domain and activation code; username and password are not passed, so each
     * path receives only its own kind of login data.
     */
    private fun navigateToActivationCode() {
        val fragment = ActivationCodeAuthMobileFragment.newInstance(
            providerId = arguments?.getString(ARG_PROVIDER_ID),
            providerName = arguments?.getString(ARG_PROVIDER_NAME),
            domain = arguments?.getString(ARG_DOMAIN),
            activationCode = arguments?.getString(ARG_ACTIVATION_CODE)
        )

        parentFragmentManager.beginTransaction()
            .replace(R.id.mobile_fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }
}
