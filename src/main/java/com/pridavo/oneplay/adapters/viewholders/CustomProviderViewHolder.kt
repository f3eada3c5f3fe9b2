package com.pridavo.oneplay.adapters.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.pridavo.oneplay.R
import com.pridavo.oneplay.data.datastore.CustomProvider
import com.pridavo.oneplay.databinding.ItemCustomProviderMobileBinding
import com.pridavo.oneplay.databinding.ItemCustomProviderTvBinding
import com.pridavo.oneplay.utils.BrandingManager

/**
 * ViewHolder for custom provider items in Servers screen
 * Handles both TV and mobile layouts
 */
class CustomProviderViewHolder(
    private val binding: ViewBinding,
    private val onProviderClick: (CustomProvider) -> Unit,
    private val onEditClick: (CustomProvider) -> Unit,
    private val onDeleteClick: (CustomProvider) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    private var customProvider: CustomProvider? = null

    /**
     * Check if hardcoded domain mode is enabled (a non-empty built-in server URL)
     */
    private fun isHardcodedDomainEnabled(): Boolean {
        return "https://server.example:8443".isNotEmpty()
    }

    /**
     * Binds either layout; any other binding type is left untouched. The active indicator shows
     * when either the isActive argument or the provider's own isActive flag is true.
     */
    fun bind(customProvider: CustomProvider, isActive: Boolean = false) {
        this.customProvider = customProvider

        when (binding) {
            is ItemCustomProviderTvBinding -> bindTv(binding, customProvider, isActive)
            is ItemCustomProviderMobileBinding -> bindMobile(binding, customProvider, isActive)
        }
    }

    /**
     * Every listener is set again on each bind, replacing the previous one, so a recycled card
     * always calls back with the provider it now shows.
     */
    private fun bindTv(
        binding: ItemCustomProviderTvBinding,
        customProvider: CustomProvider,
        isActive: Boolean
    ) {
        // Use provider name if set, otherwise generic
        binding.tvCustomProviderName.text = customProvider.name.ifEmpty { "Custom Provider" }

        // Load provider logo using BrandingManager
        BrandingManager.setProviderLogo(binding.root.context, binding.ivCustomProviderIcon)

        // Hide domain in hardcoded mode, show for custom providers
        if (isHardcodedDomainEnabled()) {
            binding.tvCustomProviderDomain.visibility = View.GONE
        } else {
            // Both branches set visibility, so a recycled card never keeps the state of the item
            // it showed before.
            binding.tvCustomProviderDomain.visibility = View.VISIBLE
            binding.tvCustomProviderDomain.text = customProvider.domain
        }

        // Reset selected state (will be set by focus)
        binding.tvCustomProviderName.isSelected = false
        // The domain's selected state is touched only when the domain is shown, matching the focus
        // listener below.
        if (!isHardcodedDomainEnabled()) {
            binding.tvCustomProviderDomain.isSelected = false
        }

        // Show/hide active indicator
        binding.vActiveIndicator.visibility = if (isActive || customProvider.isActive) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Configure edit button
        binding.btnEditProvider.apply {
            isEnabled = true
            // Focusable in touch mode so the D-pad can move onto the edit button.
            isFocusable = true
            isFocusableInTouchMode = true
            // Uses the raw name, not the "Custom Provider" fallback used for the title.
            contentDescription = binding.root.context.getString(R.string.servers_edit_named, customProvider.name)
        }

        // Set content description for delete button
        binding.btnDeleteProvider.contentDescription = binding.root.context.getString(R.string.servers_delete_named, customProvider.name)

        // Set click listeners
        binding.root.setOnClickListener {
            // Each lambda captures the provider passed to this bind call, not the stored field.
            onProviderClick(customProvider)
        }

        // Setting a listener makes the background clickable, so it needs the same action as the
        // card.
        binding.ivCustomProviderBackground.setOnClickListener {
            onProviderClick(customProvider)
        }

        binding.btnEditProvider.setOnClickListener {
            onEditClick(customProvider)
        }

        binding.btnDeleteProvider.setOnClickListener {
            onDeleteClick(customProvider)
        }

        // D-pad navigation: from card to buttons
        binding.root.nextFocusDownId = binding.btnEditProvider.id
        // Down from the card or its background goes to edit; left and right link edit and delete
        // both ways.
        binding.ivCustomProviderBackground.nextFocusDownId = binding.btnEditProvider.id
        binding.btnDeleteProvider.nextFocusLeftId = binding.btnEditProvider.id
        binding.btnEditProvider.nextFocusRightId = binding.btnDeleteProvider.id

        // Focus listeners: mark focused card as activated and enable text marquee
        binding.root.setOnFocusChangeListener { _, hasFocus ->
            binding.root.isActivated = hasFocus
            binding.tvCustomProviderName.isSelected = hasFocus
            if (!isHardcodedDomainEnabled()) {
                binding.tvCustomProviderDomain.isSelected = hasFocus
            }
        }

        // The background tracks its own activated state apart from the card root.
        binding.ivCustomProviderBackground.setOnFocusChangeListener { _, hasFocus ->
            binding.ivCustomProviderBackground.isActivated = hasFocus
        }

        // Button focus listeners
        binding.btnEditProvider.setOnFocusChangeListener { _, hasFocus ->
            binding.btnEditProvider.isActivated = hasFocus
        }

        binding.btnDeleteProvider.setOnFocusChangeListener { _, hasFocus ->
            binding.btnDeleteProvider.isActivated = hasFocus
        }
    }

    /**
     * The mobile layout gets no focus listeners, D-pad ids or marquee state, only text, visibility
     * and clicks.
     */
    private fun bindMobile(
        binding: ItemCustomProviderMobileBinding,
        customProvider: CustomProvider,
        isActive: Boolean
    ) {
        // Use provider name if set, otherwise generic
        binding.tvCustomProviderName.text = customProvider.name.ifEmpty { "Custom Provider" }

        // Load provider logo using BrandingManager
        BrandingManager.setProviderLogo(binding.root.context, binding.ivCustomProviderIcon)

        // Hide domain in hardcoded mode, show for custom providers
        if (isHardcodedDomainEnabled()) {
            binding.tvCustomProviderDomain.visibility = View.GONE
        } else {
            binding.tvCustomProviderDomain.visibility = View.VISIBLE
            binding.tvCustomProviderDomain.text = customProvider.domain
        }

        // Show/hide active indicator
        binding.vActiveIndicator.visibility = if (isActive || customProvider.isActive) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Configure edit button
        binding.btnEditProvider.apply {
            isEnabled = true
            contentDescription = binding.root.context.getString(R.string.servers_edit_named, customProvider.name)
        }

        // Set content description for delete button
        binding.btnDeleteProvider.contentDescription = binding.root.context.getString(R.string.servers_delete_named, customProvider.name)

        // Set click listeners
        binding.root.setOnClickListener {
            onProviderClick(customProvider)
        }

        binding.btnEditProvider.setOnClickListener {
            onEditClick(customProvider)
        }

        binding.btnDeleteProvider.setOnClickListener {
            onDeleteClick(customProvider)
        }
    }
}
