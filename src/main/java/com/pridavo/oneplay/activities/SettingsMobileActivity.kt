/*
 * Hosts the mobile settings screens in a navigation host under a toolbar whose custom title
 * follows the current destination. The locale is applied to the base context, edge-to-edge is
 * enabled before super.onCreate, and phones are locked to portrait. The view binding is created in
 * onCreate and cleared in onDestroy.
 */
package com.pridavo.oneplay.activities

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import com.pridavo.oneplay.R
import com.pridavo.oneplay.databinding.ActivitySettingsMobileBinding
import com.pridavo.oneplay.utils.LocaleHelper
import com.pridavo.oneplay.utils.OrientationUtils
import com.pridavo.oneplay.utils.SystemUiUtils

class SettingsMobileActivity : AppCompatActivity() {
    private var _binding: ActivitySettingsMobileBinding? = null
    /**
     * The non-null assertion throws if binding is read before onCreate or after onDestroy.
     */
    private val binding get() = _binding!!

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        SystemUiUtils.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)

        OrientationUtils.lockPortraitOnPhones(this)

        _binding = ActivitySettingsMobileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupNavigation()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The built-in title is hidden because the text goes in the toolbar_title view, and the up
        // arrow uses the back dispatcher so it behaves like the system back button.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.title_settings)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    private fun setupNavigation() {
        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment_settings) as NavHostFragment
        val navController = navHostFragment.navController
        // Title update is handled via OnDestinationChangedListener.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            findViewById<TextView>(R.id.toolbar_title).text =
                if (destination.id == R.id.settingsAboutMobileFragment) getString(R.string.settings_about) else getString(R.string.title_settings)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }
}
