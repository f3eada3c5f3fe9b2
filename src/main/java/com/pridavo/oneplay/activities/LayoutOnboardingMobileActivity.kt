/*
 * Hosts the mobile layout onboarding fragment in an AppCompat activity, with the locale from
 * LocaleHelper applied to its base context. Unlike the TV variant, it does no device check and no
 * back-press interception. restartApp clears the task and relaunches the package's launch intent.
 */
package com.pridavo.oneplay.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.pridavo.oneplay.R
import com.pridavo.oneplay.fragments.onboarding.LayoutOnboardingMobileFragment
import com.pridavo.oneplay.utils.LocaleHelper

class LayoutOnboardingMobileActivity : AppCompatActivity() {

    companion object {
        fun createIntent(context: Context) =
            Intent(context, LayoutOnboardingMobileActivity::class.java)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_layout_onboarding_mobile)

        // The fragment is added only on first creation; on recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.onboarding_mobile_container, LayoutOnboardingMobileFragment())
                .commit()
        }
    }

    fun restartApp() {
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        intent?.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        startActivity(intent)
        finish()
    }
}
