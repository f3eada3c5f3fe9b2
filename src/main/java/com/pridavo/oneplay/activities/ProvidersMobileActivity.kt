/*
 * Shows the phone provider list. The base context is wrapped in the chosen app language before
 * anything reads resources. Edge-to-edge drawing is switched on before the window is built. Phones
 * are locked to portrait, and the list fragment is added only on a fresh start.
 */
package com.pridavo.oneplay.activities

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pridavo.oneplay.R
import com.pridavo.oneplay.fragments.providers.mobile.ProvidersMobileFragment
import com.pridavo.oneplay.utils.LocaleHelper
import com.pridavo.oneplay.utils.OrientationUtils
import com.pridavo.oneplay.utils.SystemUiUtils

/**
 * Phone provider list: hosts [ProvidersMobileFragment], the phone counterpart of
 * [ProvidersTvActivity].
 */
class ProvidersMobileActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so it comes ahead of any content view.
        SystemUiUtils.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)
        OrientationUtils.lockPortraitOnPhones(this)
        setContentView(R.layout.activity_providers_mobile)

        // After recreation the fragment manager restores the fragment itself, so adding another
        // here would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, ProvidersMobileFragment())
                .commit()
        }
    }
}
