/*
 * Runs the mobile update screens from start to finish under Robolectric. It takes the offer from
 * UpdateChecker and marks it paid and active. It primes the shadow package manager so that
 * installs may be requested and the archive path in Downloads parses as this app's package at
 * version 2.0.0 with the same signers. It then presses update, grant, the Downloads row and
 * continue until the install fragment shows. Last, it checks the file size and the installer
 * intent.
 */
package com.pridavo.oneplay.update

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.UpdateMobileActivity
import com.pridavo.oneplay.fragments.update.mobile.UpdateInstallMobileFragment
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.idleMainUntil
import com.pridavo.oneplay.utils.UpdateChecker
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppUpdateFlowTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Called before each test, so every test starts with StandIns already running.
        StandIns.start()
    }

    /**
     * Clicks, then drains the main looper, so the work the click posted runs before the test's
     * next step looks at the views.
     */
    private fun FragmentActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(mainLooper).idle()
    }

    @Test
    fun aPaidUpdateWalksTheScreensAndDownloadsIntoTheChosenFolder() {
        // Access set to paid by test code: the stand-in's own offer with the access flags turned on.
        val offer = runBlocking { UpdateChecker(app).checkForUpdates() }.copy(hasPaid = true, isActive = true)
        val pm = shadowOf(app.packageManager)
        pm.setCanRequestPackageInstalls(true)
        val chosen = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        val apk = File(chosen, "update-2.0.0.apk")
        // The stand-in serves bytes, not a real package: Android's parse of the archive is handed in here.
        val signers = arrayOf(Signature("0a0b0c"))
        // Gives the installed package the same signer list as the archive below, so both carry the
        // single signature 0a0b0c.
        pm.getInternalMutablePackageInfo(app.packageName).signatures = signers
        // Registers the parse result under the apk's absolute path, so looking up that path gives
        // this PackageInfo: version 2.0.0, code 2_000_000.
        pm.setPackageArchiveInfo(apk.absolutePath, PackageInfo().apply {
            packageName = app.packageName
            versionName = "2.0.0"
            longVersionCode = 2_000_000
            signatures = signers
            applicationInfo = app.packageManager.getApplicationInfo(app.packageName, 0)
        })

        val activity = Robolectric.buildActivity(UpdateMobileActivity::class.java, UpdateMobileActivity.createIntent(app, offer))
            .setup().get()
        activity.click(R.id.btn_update)
        activity.click(R.id.btn_grant)
        // Picks the row whose tv_path shows the Downloads folder; first() throws if no row lists
        // it.
        val rows = activity.findViewById<LinearLayout>(R.id.location_list)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_path).text == chosen.absolutePath }
            .performClick()
        activity.click(R.id.btn_continue)

        // Loops the main looper until the install fragment fills the container, and only then
        // reads the file size.
        idleMainUntil {
            activity.supportFragmentManager.findFragmentById(R.id.mobile_fragment_container) is UpdateInstallMobileFragment
        }
        assertEquals(4096L, apk.length())
        activity.click(R.id.btn_install)
        // nextStartedActivity is null when nothing was started, so the next line would then fail.
        val installer = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
    }
}
