/*
 * Shows the TV update screen. createIntent flattens an UpdateChecker.UpdateInfo into extras, and
 * onCreate reads them back with defaults and passes them to UpdateInfoGuidedFragment as the root
 * guided step in the layout's container. The language is applied in attachBaseContext, before any
 * resources load. A back press pops any guided step pushed after the root before the activity
 * itself closes.
 */
package com.pridavo.oneplay.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.GuidedStepSupportFragment
import com.pridavo.oneplay.R
import com.pridavo.oneplay.fragments.update.UpdateInfoGuidedFragment
import com.pridavo.oneplay.utils.LocaleHelper
import com.pridavo.oneplay.utils.OrientationUtils
import com.pridavo.oneplay.utils.UpdateChecker

class UpdateGuidedActivity : FragmentActivity() {

    companion object {
        private const val TAG = "UpdateGuidedActivity"

        // Intent extras
        const val EXTRA_CURRENT_VERSION = "EXTRA_CURRENT_VERSION"
        /**
         * These public keys use the same strings as the private keys in UpdateMobileActivity.
         */
        const val EXTRA_LATEST_VERSION = "EXTRA_LATEST_VERSION"
        const val EXTRA_RELEASE_NOTES = "EXTRA_RELEASE_NOTES"
        const val EXTRA_DOWNLOAD_URL = "EXTRA_DOWNLOAD_URL"
        const val EXTRA_HAS_PAID = "EXTRA_HAS_PAID"
        const val EXTRA_IS_ACTIVE = "EXTRA_IS_ACTIVE"

        fun createIntent(context: Context, updateInfo: UpdateChecker.UpdateInfo): Intent {
            return Intent(context, UpdateGuidedActivity::class.java).apply {
                putExtra(EXTRA_CURRENT_VERSION, updateInfo.currentVersion)
                putExtra(EXTRA_LATEST_VERSION, updateInfo.latestVersion)
                putExtra(EXTRA_RELEASE_NOTES, updateInfo.releaseNotes)
                putExtra(EXTRA_DOWNLOAD_URL, updateInfo.downloadUrl)
                putExtra(EXTRA_HAS_PAID, updateInfo.hasPaid)
                putExtra(EXTRA_IS_ACTIVE, updateInfo.isActive)
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context before onCreate means every string and layout in this activity
        // resolves in the chosen language.
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        OrientationUtils.lockLandscapeForTv(this)

        setContentView(R.layout.activity_update_guided)

        Log.d(TAG, "UpdateGuidedActivity created")

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it.
        if (savedInstanceState == null) {
            // Start with UpdateInfoGuidedFragment
            val currentVersion = intent.getStringExtra(EXTRA_CURRENT_VERSION) ?: "Unknown"
            val latestVersion = intent.getStringExtra(EXTRA_LATEST_VERSION) ?: "Unknown"
            val releaseNotes = intent.getStringExtra(EXTRA_RELEASE_NOTES) ?: ""
            val downloadUrl = intent.getStringExtra(EXTRA_DOWNLOAD_URL) ?: ""
            // Missing boolean extras default to true.
            val hasPaid = intent.getBooleanExtra(EXTRA_HAS_PAID, true)
            val isActive = intent.getBooleanExtra(EXTRA_IS_ACTIVE, true)

            Log.d(TAG, "Starting update flow: $currentVersion -> $latestVersion")

            val fragment = UpdateInfoGuidedFragment.newInstance(
                currentVersion,
                latestVersion,
                releaseNotes,
                downloadUrl,
                hasPaid,
                isActive
            )

            // The step is placed in the container from activity_update_guided, which
            // setContentView has already inflated.
            GuidedStepSupportFragment.addAsRoot(this, fragment, R.id.guidedstep_container)
        }
    }

    override fun onBackPressed() {
        // Allow back stack navigation within guided steps
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            // Finish activity if at root level
            super.onBackPressed()
        }
    }
}
