package com.pridavo.oneplay.fragments.settings

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.pridavo.oneplay.R
import com.pridavo.oneplay.utils.UserAgentManager

/**
 * The about page the settings screen opens: version and the user agent this install sends.
 */
class SettingsAboutMobileFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_about_mobile, rootKey)
        findPreference<Preference>("p_about_user_agent")?.summary = UserAgentManager.getOrGenerateUserAgent()
    }
}
