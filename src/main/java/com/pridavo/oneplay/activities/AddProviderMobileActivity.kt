/*
 * Runs the add or edit provider flow on phones as a regular app-compat screen. onCreate sets up
 * edge-to-edge display, the portrait lock, and a toolbar with a back arrow. On first creation
 * only, it forwards the intent's provider fields and edit flag to
 * AuthMethodSelectionMobileFragment, placed in mobile_fragment_container. The toolbar's up arrow
 * is routed to the normal back handling.
 */
package com.pridavo.oneplay.activities

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.pridavo.oneplay.R
import com.pridavo.oneplay.fragments.providers.mobile.AuthMethodSelectionMobileFragment
import com.pridavo.oneplay.utils.LocaleHelper
import com.pridavo.oneplay.utils.OrientationUtils
import com.pridavo.oneplay.utils.SystemUiUtils
import com.pridavo.oneplay.viewmodels.AddProviderViewModel

/**
 * Mobile Add/Edit Provider flow. Mirrors [AddProviderGuidedActivity] but:
 *
 *  - Hosts a [Toolbar] with a back arrow.
 *  - Locks portrait orientation on phones.
 *  - Hands off to [AuthMethodSelectionMobileFragment].
 */
class AddProviderMobileActivity : AppCompatActivity() {

    private lateinit var viewModel: AddProviderViewModel

    override fun attachBaseContext(newBase: Context) {
        // The base context is wrapped before attachment so this activity's resources are looked up
        // through the LocaleHelper context.
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is enabled before super.onCreate
        SystemUiUtils.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        // The orientation lock is applied after super.onCreate and before the layout is inflated.
        OrientationUtils.lockPortraitOnPhones(this)
        setContentView(R.layout.activity_add_provider_mobile)

        // --- Toolbar with back button ---
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The action bar's own title is hidden because the title is shown in the toolbar_title
        // TextView instead.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // This flag is read on every creation, including recreation, so the title text is set
        // again each time even though the fragment is not recreated here.
        val isEdit = intent.getBooleanExtra(EXTRA_IS_EDIT_MODE, false)
        findViewById<android.widget.TextView>(R.id.toolbar_title).text =
            if (isEdit) "Edit Provider" else "Add Provider"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewModel = ViewModelProvider(this).get(AddProviderViewModel::class.java)

        // Without this guard a rotation would replace the fragment that was restored, and its
        // state would be lost.
        if (savedInstanceState == null) {
            val providerId = intent.getStringExtra(EXTRA_PROVIDER_ID)
            val providerName = intent.getStringExtra(EXTRA_PROVIDER_NAME)
            val providerDomain = intent.getStringExtra(EXTRA_PROVIDER_DOMAIN)
            val providerUsername = intent.getStringExtra(EXTRA_PROVIDER_USERNAME)
            val providerPassword = intent.getStringExtra(EXTRA_PROVIDER_PASSWORD)
            val providerActivationCode = intent.getStringExtra(EXTRA_PROVIDER_ACTIVATION_CODE)
            // Strings that are absent arrive as null, and the missing flag means add mode.
            val editMode = intent.getBooleanExtra(EXTRA_IS_EDIT_MODE, false)

            val fragment = AuthMethodSelectionMobileFragment.newInstance(
                providerId,
                providerName,
                providerDomain,
                providerUsername,
                providerPassword,
                providerActivationCode,
                editMode,
            )

            // Using replace leaves only one fragment in the container, and because nothing is
            // added to the back stack, back leaves the activity.
            supportFragmentManager.beginTransaction()
                .replace(R.id.mobile_fragment_container, fragment)
                .commit()
        }
    }

    /**
     * Returning true tells the framework that the up action was handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        // Toolbar back arrow → same behaviour as the system back button.
        onBackPressed()
        return true
    }

    /**
     * These key strings equal those in AddProviderGuidedActivity, so callers can build the same
     * intent extras for either screen.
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
