/*
 * Phone version of the update screen. It uses the same extras-from-UpdateInfo handoff, but shows
 * UpdateInfoMobileFragment under an AppCompat toolbar. The language is applied in
 * attachBaseContext. The layout is drawn edge to edge. The toolbar shows a custom title view and
 * an up arrow, and the up arrow behaves like back.
 */
package com.pridavo.oneplay.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.pridavo.oneplay.R
import com.pridavo.oneplay.fragments.update.mobile.UpdateInfoMobileFragment
import com.pridavo.oneplay.utils.LocaleHelper
import com.pridavo.oneplay.utils.SystemUiUtils
import com.pridavo.oneplay.utils.UpdateChecker

class UpdateMobileActivity : AppCompatActivity() {

    companion object {
        /**
         * These keys are private, so only createIntent can build a matching intent. Their strings
         * equal those in UpdateGuidedActivity.
         */
        private const val EXTRA_CURRENT_VERSION = "EXTRA_CURRENT_VERSION"
        private const val EXTRA_LATEST_VERSION = "EXTRA_LATEST_VERSION"
        private const val EXTRA_RELEASE_NOTES = "EXTRA_RELEASE_NOTES"
        private const val EXTRA_DOWNLOAD_URL = "EXTRA_DOWNLOAD_URL"
        private const val EXTRA_HAS_PAID = "EXTRA_HAS_PAID"
        private const val EXTRA_IS_ACTIVE = "EXTRA_IS_ACTIVE"
        fun createIntent(context: Context, updateInfo: UpdateChecker.UpdateInfo): Intent {
            return Intent(context, UpdateMobileActivity::class.java).apply {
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
        // The base context is wrapped before onCreate, so the toolbar title and fragment strings
        // resolve in the chosen language.
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Enable edge-to-edge before the activity is created
        SystemUiUtils.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_mobile)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The built-in title is hidden so that only the toolbar_title TextView shows the heading.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.update_available_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Skipped on recreation, because the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            val currentVersion = intent.getStringExtra(EXTRA_CURRENT_VERSION) ?: "Unknown"
            val latestVersion = intent.getStringExtra(EXTRA_LATEST_VERSION) ?: "Unknown"
            val releaseNotes = intent.getStringExtra(EXTRA_RELEASE_NOTES) ?: ""
            val downloadUrl = intent.getStringExtra(EXTRA_DOWNLOAD_URL) ?: ""
            // Missing boolean extras default to true.
            val hasPaid = intent.getBooleanExtra(EXTRA_HAS_PAID, true)
            val isActive = intent.getBooleanExtra(EXTRA_IS_ACTIVE, true)
            val fragment = UpdateInfoMobileFragment.newInstance(
                currentVersion,
                latestVersion,
                releaseNotes,
                downloadUrl,
                hasPaid,
                isActive
            )
            // replace keeps exactly one fragment in the container, and with no back-stack entry a
            // back press closes the activity.
            supportFragmentManager.beginTransaction()
                .replace(R.id.mobile_fragment_container, fragment)
                .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up is routed through the back dispatcher so registered back callbacks run, and returning
        // true marks the navigation as handled.
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
