/*
 * Shows the provider list full screen in the TV theme with the status bar hidden, giving the
 * fragment manage_servers set to true.
 */
package com.pridavo.oneplay.activities

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.pridavo.oneplay.R
import com.pridavo.oneplay.fragments.providers.ProvidersTvFragment
import com.pridavo.oneplay.utils.LocaleHelper
import com.pridavo.oneplay.utils.SystemUiUtils

class ProvidersTvActivity : FragmentActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate so that it is in effect when the window
        // and views are created.
        setTheme(R.style.AppTheme_Tv)
        super.onCreate(savedInstanceState)

        SystemUiUtils.hideStatusBar(window)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, ProvidersTvFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean("manage_servers", true)
                    }
                })
                .commit()
        }
    }
}
