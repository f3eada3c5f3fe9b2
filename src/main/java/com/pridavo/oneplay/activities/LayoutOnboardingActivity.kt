/*
 * Hosts the TV layout onboarding fragment and redirects non-TV devices to the mobile variant. Key
 * events reach the fragment's layout-page handler before normal dispatch. Back presses are
 * consumed, so the screen cannot be left that way. restartApp relaunches the package's launch
 * intent in a fresh task.
 */
package com.pridavo.oneplay.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity

import com.pridavo.oneplay.R
import com.pridavo.oneplay.fragments.onboarding.LayoutOnboardingFragment
import com.pridavo.oneplay.utils.DeviceTypeDetector
import com.pridavo.oneplay.utils.LocaleHelper

class LayoutOnboardingActivity : FragmentActivity() {

    companion object {
        fun createIntent(context: Context) = Intent(context, LayoutOnboardingActivity::class.java)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Non-TV devices are forwarded to the mobile activity, and this one finishes before any
        // content view is set.
        if (!DeviceTypeDetector.isTv(this)) {
            startActivity(LayoutOnboardingMobileActivity.createIntent(this))
            finish()
            return
        }
        setContentView(R.layout.activity_layout_onboarding)

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so replacing it again would discard that restored state.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.onboarding_container, LayoutOnboardingFragment())
                .commit()
        }

        // Back presses are swallowed on this screen
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() = Unit
            },
        )
    }

    // Let the layout page handle key events at the Activity level before normal dispatch.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val fragment = supportFragmentManager.findFragmentById(R.id.onboarding_container)
        if (fragment is LayoutOnboardingFragment &&
            fragment.handleKeyOnLayoutPage(event.keyCode, event.action)
        ) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * The clear-task and new-task flags replace the whole current task, so startup runs again from
     * the package's launch entry.
     */
    fun restartApp() {
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        intent?.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        startActivity(intent)
        finish()
    }
}
