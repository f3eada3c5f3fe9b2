package com.pridavo.oneplay.testing

import androidx.lifecycle.ViewModelProvider

/**
 * ViewModelProvider's AndroidViewModelFactory keeps the first Application it sees in a static field (a device has one
 * per process), so in a later Robolectric test of the same sandbox an AndroidViewModel would get an earlier test's
 * Application and its preferences. Call this in @Before so the screens' view models get this test's Application.
 */
fun forgetEarlierTestsViewModelApplication() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }
        .set(null, null)
}
