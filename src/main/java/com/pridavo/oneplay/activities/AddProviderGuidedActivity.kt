/*
 * Starts the add or edit provider flow as a leanback guided-step screen. On first creation,
 * onCreate reads the provider fields and an edit flag from the launching intent and passes them to
 * AuthMethodSelectionGuidedFragment.newInstance. It then installs that fragment as the root guided
 * step in guidedstep_container. The view model is fetched from this activity's scope, so the same
 * instance survives configuration changes.
 */
package com.pridavo.oneplay.activities

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.lifecycle.ViewModelProvider
import com.pridavo.oneplay.R
import com.pridavo.oneplay.fragments.providers.AuthMethodSelectionGuidedFragment
import com.pridavo.oneplay.utils.LocaleHelper
import com.pridavo.oneplay.viewmodels.AddProviderViewModel

/**
 * Dedicated activity for Add Provider flow using GuidedStep fragments.
 */
class AddProviderGuidedActivity : FragmentActivity() {

    private lateinit var viewModel: AddProviderViewModel

    override fun attachBaseContext(newBase: Context) {
        // The base context is wrapped before it is attached, so every resource lookup made by this
        // activity goes through the context that LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_provider_guided)

        // ViewModelProvider(this) returns the existing instance after a rotation rather than
        // creating a new one.
        viewModel = ViewModelProvider(this).get(AddProviderViewModel::class.java)

        // After recreation the fragment manager restores the guided step itself, so the extras are
        // read and the root step is added only once; without this guard a second root step would
        // be stacked.
        if (savedInstanceState == null) {
            // Each string extra is null when the caller did not set it, and the null is handed on
            // to the fragment unchanged.
            val providerId = intent.getStringExtra(EXTRA_PROVIDER_ID)
            val providerName = intent.getStringExtra(EXTRA_PROVIDER_NAME)
            val providerDomain = intent.getStringExtra(EXTRA_PROVIDER_DOMAIN)
            val providerUsername = intent.getStringExtra(EXTRA_PROVIDER_USERNAME)
            val providerPassword = intent.getStringExtra(EXTRA_PROVIDER_PASSWORD)
            val providerActivationCode = intent.getStringExtra(EXTRA_PROVIDER_ACTIVATION_CODE)
            // A missing flag defaults to false, which starts the flow in add mode.
            val isEditMode = intent.getBooleanExtra(EXTRA_IS_EDIT_MODE, false)

            val fragment = AuthMethodSelectionGuidedFragment.newInstance(
                providerId,
                providerName,
                providerDomain,
                providerUsername,
                providerPassword,
                providerActivationCode,
                isEditMode
            )

            // addAsRoot puts the step in the container as the first guided step, with no earlier
            // step for back to return to.
            GuidedStepSupportFragment.addAsRoot(
                this,
                fragment,
                R.id.guidedstep_container
            )
        }
    }

    /**
     * These keys hold the same strings as those in AddProviderMobileActivity, so one set of intent
     * extras works with either activity.
     */
    companion object {
        const val EXTRA_PROVIDER_ID = "EXTRA_PROVIDER_ID"
        const val EXTRA_PROVIDER_NAME = "EXTRA_PROVIDER_NAME"
        const val EXTRA_PROVIDER_DOMAIN = "EXTRA_PROVIDER_DOMAIN"
        const val EXTRA_PROVIDER_USERNAME = "EXTRA_PROVIDER_USERNAME"
        const val EXTRA_PROVIDER_PASSWORD = "EXTRA_PROVIDER_PASSWORD"
        const val EXTRA_PROVIDER_ACTIVATION_CODE = "EXTRA_PROVIDER_ACTIVATION_CODE"
        const val EXTRA_IS_EDIT_MODE = "EXTRA_IS_EDIT_MODE"
    }
}
