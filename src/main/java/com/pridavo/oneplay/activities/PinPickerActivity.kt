/*
 * Opens the PIN screen in one of three modes that the caller picks through createIntent. The mode
 * string picks the root guided-step fragment: setup, or verify with or without the change flag.
 * The locale is applied to the base context before resources load, and the screen is locked to
 * landscape on TV before the layout is set.
 */
package com.pridavo.oneplay.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.GuidedStepSupportFragment
import com.pridavo.oneplay.R
import com.pridavo.oneplay.fragments.pin.PinSetupFragment
import com.pridavo.oneplay.fragments.pin.PinVerifyFragment
import com.pridavo.oneplay.utils.LocaleHelper
import com.pridavo.oneplay.utils.OrientationUtils

class PinPickerActivity : FragmentActivity() {

    companion object {
        const val EXTRA_MODE = "extra_mode"

        const val MODE_SETUP = "mode_setup"
        const val MODE_VERIFY = "mode_verify"

        const val MODE_CHANGE = "mode_change"

        /**
         * Pass one of the MODE_ constants, because a missing or unknown mode falls back to verify
         * without the change flag.
         */
        fun createIntent(context: Context, mode: String): Intent {
            return Intent(context, PinPickerActivity::class.java).apply {
                putExtra(EXTRA_MODE, mode)
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OrientationUtils.lockLandscapeForTv(this)
        setContentView(R.layout.activity_pin_picker)

        // On recreation the fragment manager restores the guided-step fragments, so the root is
        // added only on a first start.
        if (savedInstanceState == null) {
            val mode = intent.getStringExtra(EXTRA_MODE) ?: MODE_VERIFY

            val fragment = when (mode) {
                MODE_SETUP -> PinSetupFragment.newInstance(isChangeFlow = false)
                // Changing the PIN opens the verify screen first, with isChangeFlow set.
                MODE_CHANGE -> PinVerifyFragment.newInstance(isChangeFlow = true)
                MODE_VERIFY -> PinVerifyFragment.newInstance(isChangeFlow = false)
                else -> PinVerifyFragment.newInstance(isChangeFlow = false)
            }

            GuidedStepSupportFragment.addAsRoot(this, fragment, R.id.pin_guidedstep_container)
        }
    }

}
