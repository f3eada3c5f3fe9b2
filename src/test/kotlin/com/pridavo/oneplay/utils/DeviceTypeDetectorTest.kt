/*
 * Checks that DeviceTypeDetector reports a plain Robolectric device as mobile, and that once the
 * leanback feature is set it reports a TV and neither mobile nor tablet.
 */
package com.pridavo.oneplay.utils

import android.app.Application
import android.content.pm.PackageManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceTypeDetectorTest {

    @Test
    fun leanbackMakesATvAndNeverAPhone() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(DeviceTypeDetector.isMobile(app))

        // Sets the feature on the same application's package manager that the first check read.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        assertTrue(DeviceTypeDetector.isTv(app))
        assertFalse(DeviceTypeDetector.isMobile(app))
        assertFalse(DeviceTypeDetector.isTablet(app))
    }
}
