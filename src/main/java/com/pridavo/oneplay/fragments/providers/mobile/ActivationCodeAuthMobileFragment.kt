/*
 * Collects an activation code, plus an optional provider name and domain, and hands them to the
 * provider sync screen. newInstance packs the launch values into the arguments bundle.
 * onViewCreated binds the inputs and pre-fills them from that bundle. The Continue click reads and
 * trims the inputs, checks the required ones and swaps in AddProviderSyncMobileFragment on the
 * back stack. Each place that needs a domain asks isHardcodedDomainEnabled whether to use the
 * fixed value or the typed field.
 */
package com.pridavo.oneplay.fragments.providers.mobile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.pridavo.oneplay.R

class ActivationCodeAuthMobileFragment : Fragment() {
    companion object {
        private const val ARG_PROVIDER_ID = "provider_id"
        private const val ARG_PROVIDER_NAME = "provider_name"
        private const val ARG_DOMAIN = "domain"
        private const val ARG_ACTIVATION_CODE = "activation_code"
        
        /**
         * Every parameter defaults to null. A null is stored as null, so getString later returns
         * null and the reads in onViewCreated fall back to their defaults.
         */
        fun newInstance(
            providerId: String? = null,
            providerName: String? = null,
            domain: String? = null,
            activationCode: String? = null
        ): ActivationCodeAuthMobileFragment {
            return ActivationCodeAuthMobileFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PROVIDER_ID, providerId)
                    putString(ARG_PROVIDER_NAME, providerName)
                    putString(ARG_DOMAIN, domain)
                    putString(ARG_ACTIVATION_CODE, activationCode)
                }
            }
        }

        // The domain input is used only when no fixed domain is configured
        private fun isHardcodedDomainEnabled(): Boolean {
            // Returns true whenever the literal is non-empty, and this decides both whether the
            // domain field is shown and whether it is validated.
            return "https://api.provider.example:8443".isNotEmpty()
        }

        private fun getHardcodedDomain(): String {
            return "https://api.provider.example:8443"
        }
    }

    /**
     * These are assigned in onViewCreated; handleContinue reads them only from the button click,
     * which cannot fire before then.
     */
    private lateinit var etProviderName: EditText
    private lateinit var etActivationCode: EditText
    private lateinit var etDomain: EditText
    private lateinit var btnContinue: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_activation_code_auth_mobile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        etProviderName = view.findViewById(R.id.et_provider_name)
        etActivationCode = view.findViewById(R.id.et_activation_code)
        etDomain = view.findViewById(R.id.et_domain)
        btnContinue = view.findViewById(R.id.btn_continue)

        // Pre-fill from navigation arguments
        val providerName = arguments?.getString(ARG_PROVIDER_NAME) ?: ""
        // A domain argument wins; without one, the fixed domain is used when enabled, otherwise an
        // empty string. For example, newInstance() with no domain and the check true yields the
        // fixed URL.
        val domain = arguments?.getString(ARG_DOMAIN) ?: 
            if (isHardcodedDomainEnabled()) getHardcodedDomain() else ""
        val activationCode = arguments?.getString(ARG_ACTIVATION_CODE) ?: ""

        etProviderName.setText(providerName)
        etActivationCode.setText(activationCode)
        
        // Handle domain field visibility based on hardcoded domain setting
        if (isHardcodedDomainEnabled()) {
            // Hide domain field when hardcoded domain is enabled
            etDomain.visibility = View.GONE
            // The label is hidden along with the field; the ?. skips it if that id is absent from
            // the layout.
            view.findViewById<View>(R.id.domain_label)?.visibility = View.GONE
        } else {
            // Show and pre-fill domain field
            etDomain.setText(domain)
            etDomain.visibility = View.VISIBLE
        }

        btnContinue.setOnClickListener {
            handleContinue()
        }
    }

    private fun handleContinue() {
        // The provider id comes only from the arguments, never from an input, and may be null.
        val providerId = arguments?.getString(ARG_PROVIDER_ID)
        val providerName = etProviderName.text.toString().trim()
        val activationCode = etActivationCode.text.toString().trim()
        
        // Use hardcoded domain if enabled, otherwise use user input
        val domain = if (isHardcodedDomainEnabled()) {
            getHardcodedDomain()
        } else {
            etDomain.text.toString().trim()
        }

        // Only the activation code is always required. The provider name may be empty, and the
        // domain is checked only when it is typed by the user. For example, a code of "  " trims
        // to empty and shows the toast.
        if (activationCode.isEmpty() || (!isHardcodedDomainEnabled() && domain.isEmpty())) {
            Toast.makeText(requireContext(), "Please fill in all required fields", Toast.LENGTH_SHORT).show()
            return
        }

        navigateToSync(providerId, providerName, domain, activationCode)
    }

    private fun navigateToSync(
        providerId: String?,
        providerName: String,
        domain: String,
        activationCode: String
    ) {
        val syncFragment = AddProviderSyncMobileFragment.newInstanceWithActivation(
            providerId, providerName, domain, activationCode
        )
        
        // Replaces whatever occupies mobile_fragment_container and adds the change to the back
        // stack, so Back returns to this form.
        parentFragmentManager.beginTransaction()
            .replace(R.id.mobile_fragment_container, syncFragment)
            .addToBackStack(null)
            .commit()
    }
}
