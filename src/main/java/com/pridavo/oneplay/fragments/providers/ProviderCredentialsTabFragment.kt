/*
 * A tab with name, domain, username and password fields that a host reads and fills through
 * getters and setters. When HARDCODED_DOMAIN is non-empty, the name and domain fields are hidden
 * and filled in, D-pad and IME navigation is rewired around them, and only username and password
 * are required. The binding exists only between onCreateView and onDestroyView. A toggle button
 * switches the password field between hidden and visible input types.
 */
package com.pridavo.oneplay.fragments.providers

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import com.pridavo.oneplay.R
import com.pridavo.oneplay.databinding.TabProviderCredentialsBinding
import com.pridavo.oneplay.utils.BrandedProviderLogin

class ProviderCredentialsTabFragment : Fragment() {

    private var _binding: TabProviderCredentialsBinding? = null
    
    // Hardcoded domain - change this to enable/disable hardcoded domain
    private val HARDCODED_DOMAIN: String? = "https://provider.example:8443"
    
    /**
     * True only when the constant is non-null and non-empty; it controls which fields show, how
     * focus moves and which fields are required.
     */
    private fun isHardcodedDomainEnabled(): Boolean {
        return HARDCODED_DOMAIN != null && HARDCODED_DOMAIN.isNotEmpty()
    }
    
    private fun getHardcodedDomain(): String {
        return HARDCODED_DOMAIN ?: ""
    }
    /**
     * Throws if used outside the view's lifetime.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = TabProviderCredentialsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Explicitly ensure all EditText fields are focusable before requesting focus
        binding.etProviderName.isFocusable = true
        binding.etProviderName.isFocusableInTouchMode = true
        binding.etProviderUsername.isFocusable = true
        binding.etProviderUsername.isFocusableInTouchMode = true
        binding.etProviderPassword.isFocusable = true
        binding.etProviderPassword.isFocusableInTouchMode = true
        
        // Handle hardcoded domain: hide name and domain fields and set their values
        if (isHardcodedDomainEnabled()) {
            binding.etProviderName.visibility = View.GONE
            // The hidden name is replaced with providerName applied to its current text, and the
            // domain gets the constant.
            binding.etProviderName.setText(BrandedProviderLogin.providerName(binding.etProviderName.text.toString()))
            binding.etProviderDomain.visibility = View.GONE
            binding.etProviderDomain.setText(getHardcodedDomain())
            // With the name and domain hidden, up from username goes to the tab layout, and down
            // or forward from password goes to the add button.
            binding.etProviderUsername.nextFocusUpId = R.id.tab_layout
            binding.etProviderPassword.nextFocusDownId = R.id.btn_add
            binding.etProviderPassword.nextFocusForwardId = R.id.btn_add
            // The password field becomes the last input, so the IME shows Done instead of Next.
            binding.etProviderPassword.imeOptions = EditorInfo.IME_ACTION_DONE
        } else {
            binding.etProviderDomain.visibility = View.VISIBLE
            binding.etProviderDomain.isFocusable = true
            binding.etProviderDomain.isFocusableInTouchMode = true
        }

        // Set up initial focus once the view is attached
        view.post {
            // The posted block can run after onDestroyView, so it only focuses when the binding
            // still exists.
            if (_binding != null) {
                requestInitialFocus()
            }
        }

        // Set up password visibility toggle
        var isPasswordVisible = false
        binding.btnTogglePassword.setOnClickListener {
            isPasswordVisible = !isPasswordVisible
            if (isPasswordVisible) {
                // Changing inputType switches between showing and masking the password; the cursor
                // is then moved to the end.
                binding.etProviderPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                binding.btnTogglePassword.setImageResource(android.R.drawable.ic_menu_view)
            } else {
                binding.etProviderPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                binding.btnTogglePassword.setImageResource(android.R.drawable.ic_menu_view)
            }
            binding.etProviderPassword.setSelection(binding.etProviderPassword.text?.length ?: 0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun getName(): String {
        if (BrandedProviderLogin.enabled) {
            // In branded mode the raw, untrimmed text goes through providerName, whatever the
            // hardcoded flag says.
            return BrandedProviderLogin.providerName(binding.etProviderName.text.toString())
        }
        return binding.etProviderName.text.toString().trim()
    }

    fun getUsername(): String {
        return binding.etProviderUsername.text.toString().trim()
    }

    fun getPassword(): String {
        // Trimmed like the other fields, so spaces at either end of a password are dropped.
        return binding.etProviderPassword.text.toString().trim()
    }

    fun getDomain(): String {
        // In hardcoded mode this returns the constant without touching the binding.
        if (isHardcodedDomainEnabled()) {
            return getHardcodedDomain()
        }
        return binding.etProviderDomain.text.toString().trim()
    }

    fun setName(name: String) {
        binding.etProviderName.setText(name)
    }

    fun setUsername(username: String) {
        binding.etProviderUsername.setText(username)
    }

    fun setPassword(password: String) {
        binding.etProviderPassword.setText(password)
    }

    fun setDomain(domain: String) {
        // In hardcoded mode the argument is ignored and the constant is written again.
        if (isHardcodedDomainEnabled()) {
            binding.etProviderDomain.setText(getHardcodedDomain())
        } else {
            binding.etProviderDomain.setText(domain)
        }
    }

    /**
     * The name is never required; for example, username "u" with password "" returns false.
     */
    fun areRequiredFieldsFilled(): Boolean {
        if (isHardcodedDomainEnabled()) {
            // Only username and password are required since domain is hidden
            return getUsername().isNotEmpty() && getPassword().isNotEmpty()
        }
        return getUsername().isNotEmpty() && getPassword().isNotEmpty() && getDomain().isNotEmpty()
    }

    fun requestInitialFocus() {
        // This checks BrandedProviderLogin.enabled, not the hardcoded-domain flag that decides
        // whether the name field is hidden.
        if (BrandedProviderLogin.enabled) {
            binding.etProviderUsername.requestFocus()
        } else {
            binding.etProviderName.requestFocus()
        }
    }
}
