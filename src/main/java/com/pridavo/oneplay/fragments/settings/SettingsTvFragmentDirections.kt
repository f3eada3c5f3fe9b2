package com.pridavo.oneplay.fragments.settings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.pridavo.oneplay.R

class SettingsTvFragmentDirections private constructor() {
  companion object {
    fun actionSettingsToSettingsAbout(): NavDirections =
        ActionOnlyNavDirections(R.id.action_settings_to_settings_about)
  }
}
