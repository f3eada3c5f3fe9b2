/*
 * A tab with a domain field and an activation code field, plus getters, setters and a fill check
 * for its host. When HARDCODED_DOMAIN is non-empty, the domain field is hidden, domain reads and
 * writes use the constant, and focus starts on the activation code. The binding exists only
 * between onCreateView and onDestroyView, and the public methods go through it.
 */
package com.pridavo.oneplay.fragments.providers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pridavo.oneplay.databinding.TabProviderActivationBinding

class ProviderActivationTabFragment : Fragment() {

    private var _binding: TabProviderActivationBinding? = null
    
    // Hardcoded domain - change this to enable/disable hardcoded domain
    private val HARDCODED_DOMAIN: String? = "https://provider.example:8443"
    
    /**
     * True only when the constant is non-null and non-empty; every domain method below branches on
     * this.
     */
    private fun isHardcodedDomainEnabled(): Boolean {
        return HARDCODED_DOMAIN != null && HARDCODED_DOMAIN.isNotEmpty()
    }
    
    private fun getHardcodedDomain(): String {
        return HARDCODED_DOMAIN ?: ""
    }
    /**
     * Throws if used outside the view's lifetime, and that includes every public method except
     * getDomain in hardcoded mode.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = TabProviderActivationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Handle hardcoded domain: hide field and set the value
        if (isHardcodedDomainEnabled()) {
            binding.etProviderDomainActivation.visibility = View.GONE
            // The hidden field still gets the constant, so its text matches what getDomain
            // returns.
            binding.etProviderDomainActivation.setText(getHardcodedDomain())
        } else {
            // Ensure fields are focusable
            binding.etProviderDomainActivation.visibility = View.VISIBLE
            binding.etProviderDomainActivation.isFocusable = true
            binding.etProviderDomainActivation.isFocusableInTouchMode = true
        }
        binding.etActivationCode.isFocusable = true
        binding.etActivationCode.isFocusableInTouchMode = true

        // Request focus after fields are ready
        view.post {
            // The posted block can run after onDestroyView, so it stops once the binding has been
            // cleared.
            if (_binding == null) return@post
            if (isHardcodedDomainEnabled()) {
                // Focus on activation code since domain is hidden
                binding.etActivationCode.requestFocus()
            } else {
                binding.etProviderDomainActivation.requestFocus()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun getDomain(): String {
        if (isHardcodedDomainEnabled()) {
            return getHardcodedDomain()
        }
        // Trimmed, so a domain of spaces only reads as empty.
        return binding.etProviderDomainActivation.text.toString().trim()
    }

    fun getActivationCode(): String {
        return binding.etActivationCode.text.toString().trim()
    }

    fun setDomain(domain: String) {
        // In hardcoded mode the argument is ignored and the constant is written again.
        if (isHardcodedDomainEnabled()) {
            binding.etProviderDomainActivation.setText(getHardcodedDomain())
        } else {
            binding.etProviderDomainActivation.setText(domain)
        }
    }

    fun setActivationCode(activationCode: String) {
        binding.etActivationCode.setText(activationCode)
    }

    /**
     * For example, an activation code of "  " trims to empty, so this returns false.
     */
    fun areRequiredFieldsFilled(): Boolean {
        if (isHardcodedDomainEnabled()) {
            // Only activation code is required since domain is hidden
            return getActivationCode().isNotEmpty()
        }
        return getActivationCode().isNotEmpty() && getDomain().isNotEmpty()
    }

    fun requestInitialFocus() {
        if (isHardcodedDomainEnabled()) {
            binding.etActivationCode.requestFocus()
        } else {
            binding.etProviderDomainActivation.requestFocus()
        }
    }
}
