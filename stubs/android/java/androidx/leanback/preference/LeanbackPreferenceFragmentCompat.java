/*
 * Stand-in for androidx.leanback:leanback-preference, which no registry here serves.
 * Only what SettingsTvFragment uses: a PreferenceFragmentCompat that the TV settings screen extends.
 */
package androidx.leanback.preference;

import androidx.preference.PreferenceFragmentCompat;

public abstract class LeanbackPreferenceFragmentCompat extends PreferenceFragmentCompat {
}
