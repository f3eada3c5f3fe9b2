package com.pridavo.oneplay.fragments.settings

import android.os.Bundle
import androidx.leanback.preference.LeanbackPreferenceFragmentCompat
import androidx.preference.Preference
import com.pridavo.oneplay.R
import com.pridavo.oneplay.utils.UserAgentManager

/**
 * The about page the TV settings screen opens: version and the user agent this install sends.
 */
class SettingsAboutTvFragment : LeanbackPreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_about_tv, rootKey)
        findPreference<Preference>("p_about_user_agent")?.summary = UserAgentManager.getOrGenerateUserAgent()
    }
}
