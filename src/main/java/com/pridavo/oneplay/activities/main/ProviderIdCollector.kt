package com.pridavo.oneplay.activities.main

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Collects active-provider ID changes and refreshes the navigation header title;
 * also kicks off auto-refresh checks for the newly active provider.
 */
internal class ProviderIdCollector(
    private val activity: MainTvActivity,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        Log.d("MainTvActivity", "Provider ID changed: $value")
        // Null IDs are ignored: the header keeps its text and no refresh runs.
        value ?: return
        // Show the active provider's name in the header, falling back to a generic title
        activity.cachedHeaderBinding?.let { binding ->
            val name = CustomProviderManager.getActiveProvider()?.name?.takeIf { it.isNotEmpty() }
                ?: "Custom Provider"
            binding.tvNavigationHeaderTitle.text = name
            Log.d("MainTvActivity", "Updated provider header: $name")
        }
        // Perform auto-refresh check for the new provider (off-main thread)
        activity.lifecycleScope.launch(Dispatchers.IO) {
            activity.runAutoRefreshChecks()
        }
    }
}
