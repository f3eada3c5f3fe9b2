/*
 * Hosts the catchup channel selection as a leanback guided step. On first creation it reads an
 * optional provider id from the launching intent, passes it to
 * CatchupChannelSelectionFragment.newInstance, and installs that fragment as the root step in
 * catchup_guidedstep_container. The base context is wrapped by LocaleHelper before attachment.
 */
package com.pridavo.oneplay.activities

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.GuidedStepSupportFragment
import com.pridavo.oneplay.R
import com.pridavo.oneplay.fragments.catchup.CatchupChannelSelectionFragment
import com.pridavo.oneplay.utils.LocaleHelper

/**
 * Dedicated activity for Catchup / Replay TV flow.
 *
 * Mirrors [AddProviderGuidedActivity] — hosts a [GuidedStepSupportFragment] for channel selection.
 */
class CatchupGuidedActivity : FragmentActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_catchup_guided)

        // When the activity is recreated, the restored step is kept, so the root step is added
        // only on first creation.
        if (savedInstanceState == null) {
            // The id is null if the caller left it out, and it is passed on as null.
            val providerId = intent.getStringExtra(EXTRA_PROVIDER_ID)
            val fragment = CatchupChannelSelectionFragment.newInstance(providerId)
            GuidedStepSupportFragment.addAsRoot(
                this,
                fragment,
                R.id.catchup_guidedstep_container
            )
        }
    }

    companion object {
        /**
         * The key string matches the provider id key used by the add provider activities.
         */
        const val EXTRA_PROVIDER_ID = "EXTRA_PROVIDER_ID"
    }
}
