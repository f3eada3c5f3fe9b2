package com.pridavo.oneplay.testing

import androidx.lifecycle.ViewModelProvider
import com.pridavo.oneplay.OnePlayApp
import com.pridavo.oneplay.utils.ContentAutoUpdateManager
import com.pridavo.oneplay.utils.EpgAutoUpdateManager

/**
 * ViewModelProvider's AndroidViewModelFactory keeps the first Application it sees in a static field (a device has one
 * per process), so in a later Robolectric test of the same sandbox an AndroidViewModel would get an earlier test's
 * Application and its preferences. Call this in @Before so the screens' view models get this test's Application.
 * OnePlayApp's process-wide ContentRefreshViewModel is forgotten for the same reason, and the content and guide update
 * states go back to idle as in a new process: an earlier test's "update completed" message (its delayed reset is
 * dropped with that test's looper) would otherwise show on this test's screens.
 */
fun forgetEarlierTestsViewModelApplication() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }
        .set(null, null)
    OnePlayApp::class.java.getDeclaredField("_contentRefreshViewModel").apply { isAccessible = true }.set(null, null)
    ContentAutoUpdateManager.reset()
    EpgAutoUpdateManager.reset()
}
