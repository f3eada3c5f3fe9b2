package com.pridavo.oneplay

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import com.pridavo.oneplay.activities.LauncherActivity
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.forgetEarlierTestsViewModelApplication
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: starts the program from LauncherActivity, as a TV and as a phone, with the stand-in
 * servers running, and leaves a PNG of each first screen in target/ (start-tv.png, start-phone.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreensShot {

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    fun tv() = start(tv = true, png = "start-tv.png")

    @Test
    @Config(qualifiers = "w360dp-h720dp-port-mdpi")
    fun phone() = start(tv = false, png = "start-phone.png")

    private fun start(tv: Boolean, png: String) {
        StandIns.start()
        forgetEarlierTestsViewModelApplication()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, tv)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, launch).setup().get()
        val next = shadowOf(launcher).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screenClass = Class.forName(next.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(screenClass, next).setup().visible().get()
        // Lets the screen's first loads (provider list, update check) finish and the window lay out.
        repeat(50) {
            shadowOf(screen.mainLooper).idle()
            Thread.sleep(20)
        }
        val window = screen.window.decorView
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target", png).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
