/*
 * Walks the provider add, edit and delete flows through real activities on phone and TV. It moves
 * from screen to screen by taking each started intent from Robolectric and building the activity
 * that intent names. setUp repeats the setup that LauncherActivity does and clears the view-model
 * application held from earlier tests. click and type wait for a view to be shown before they act,
 * and openPhoneAdd goes from the provider list to the add screen. standInCount reads the provider
 * data file, so synced counts can be compared with it.
 */
package com.pridavo.oneplay.fragments.providers

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.AddProviderGuidedActivity
import com.pridavo.oneplay.activities.AddProviderMobileActivity
import com.pridavo.oneplay.activities.ProvidersMobileActivity
import com.pridavo.oneplay.activities.main.MainMobileActivity
import com.pridavo.oneplay.activities.main.MainTvActivity
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.forgetEarlierTestsViewModelApplication
import com.pridavo.oneplay.testing.idleMainUntil
import com.pridavo.oneplay.testing.optionShowing
import com.pridavo.oneplay.testing.signInToStandIn
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.UserPreferences
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProviderScreensTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIns.start()
        // Runs first, so view models created in this test do not keep an application from an
        // earlier test.
        forgetEarlierTestsViewModelApplication()
        // The setups LauncherActivity makes before any screen opens.
        UserPreferences.setup(app)
        CustomProviderManager.setup(app)
        AppDatabase.setup(app)
    }

    /**
     * Waits until the view is shown, because later steps of these flows appear asynchronously; a
     * missing view would otherwise throw on performClick.
     */
    private fun Activity.click(id: Int) {
        idleMainUntil { findViewById<View>(id)?.isShown == true }
        findViewById<View>(id).performClick()
    }

    private fun Activity.type(id: Int, text: String) {
        idleMainUntil { findViewById<View>(id)?.isShown == true }
        // setText fills the field directly, without key events.
        findViewById<EditText>(id).setText(text)
    }

    /** Opens the phone's add screen the way the provider list's add button does and picks [method] (credentials). */
    private fun openPhoneAdd(method: Int = R.id.btn_credentials): Activity {
        UserPreferences.setLayoutMode(UserPreferences.LayoutMode.MOBILE)
        val providers = Robolectric.buildActivity(ProvidersMobileActivity::class.java).setup().get()
        providers.click(R.id.fab_add_provider)
        // The add button's intent is captured rather than followed, then passed to buildActivity,
        // so the add screen receives what the list sent.
        val add = shadowOf(providers).nextStartedActivity
        assertEquals(AddProviderMobileActivity::class.java.name, add.component?.className)
        return Robolectric.buildActivity(AddProviderMobileActivity::class.java, add).setup().get().apply {
            // The method is picked at once, so callers start on that method's form.
            click(method)
        }
    }

    /**
     * Counts the entries under [kind] in stubs/server/data/provider.json, a path taken relative to
     * the working directory of the test run.
     */
    private fun standInCount(kind: String) =
        JsonParser.parseString(File("stubs/server/data/provider.json").readText()).asJsonObject.getAsJsonArray(kind).size()

    @Test
    fun addingByCredentialsOnThePhoneEndsOnHomeWithTheStandInsData() {
        val add = openPhoneAdd()
        add.type(R.id.et_username, "dave")
        add.type(R.id.et_password, "forever")
        // Continue submits the form; Done is clicked only once it is shown, which happens after
        // that step.
        add.click(R.id.btn_continue)
        add.click(R.id.btn_done)

        val home = shadowOf(add).nextStartedActivity
        assertEquals(MainMobileActivity::class.java.name, home.component?.className)
        val main = Robolectric.buildActivity(MainMobileActivity::class.java, home).setup().get()
        val nav = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile) as NavHostFragment).navController
        idleMainUntil { nav.currentDestination?.id == R.id.navigation_home }

        // The typed username must end up on the active provider.
        val provider = runBlocking { CustomProviderManager.getActiveProvider() }!!
        assertEquals("dave", provider.username)
        val db = AppDatabase.getInstance(app)
        // Every movie and channel listed in the data file must be stored for the new provider.
        assertEquals(standInCount("movies"), runBlocking { db.movieDao().getCountByProvider(provider.id) })
        assertEquals(standInCount("channels"), runBlocking { db.channelDao().getChannelCount(provider.id) })
    }

    @Test
    fun anEmptyUsernameIsRefusedWithTheCodesMessage() {
        val add = openPhoneAdd()
        add.type(R.id.et_password, "forever")
        add.click(R.id.btn_continue)
        // The looper is idled so that a toast posted by Continue is recorded before it is read.
        shadowOf(add.mainLooper).idle()

        assertEquals("Please fill in all required fields", ShadowToast.getTextOfLatestToast())
        // A missing btn_done means the flow never moved past the form.
        assertNull(add.findViewById(R.id.btn_done))
    }

    @Test
    fun addingByActivationCodeOnTheTvGuidedStepsEndsOnHome() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        val tv = Robolectric.buildActivity(MainTvActivity::class.java).setup().get()
        // With no provider, the TV home shows an add-server button, which starts
        // AddProviderGuidedActivity.
        tv.click(R.id.btn_empty_add_server)
        val add = shadowOf(tv).nextStartedActivity
        assertEquals(AddProviderGuidedActivity::class.java.name, add.component?.className)

        val guided = Robolectric.buildActivity(AddProviderGuidedActivity::class.java, add).setup().get()
        // The two methods show their words; the user picks by them.
        idleMainUntil { guided.window.decorView.optionShowing("Username and password") != null }
        guided.window.decorView.optionShowing("Activation code")!!.performClick()
        guided.type(R.id.activation_name, "Living room")
        guided.type(R.id.activation_code, "2468-1357")
        guided.click(R.id.activation_continue)
        guided.click(R.id.sync_done)

        val home = shadowOf(guided).nextStartedActivity
        assertEquals(MainTvActivity::class.java.name, home.component?.className)
        val main = Robolectric.buildActivity(MainTvActivity::class.java, home).setup().get()
        val nav = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        idleMainUntil { nav.currentDestination?.id == R.id.home }
        // The name given in the activation form becomes the active provider's name.
        assertEquals("Living room", runBlocking { CustomProviderManager.getActiveProvider() }?.name)
    }

    @Test
    fun editingAProviderAddedByActivationCodeOnThePhoneKeepsOneEntryUnderTheNewName() {
        val add = openPhoneAdd(R.id.btn_activation_code)
        add.type(R.id.et_provider_name, "Lounge")
        add.type(R.id.et_activation_code, "2468-1357")
        add.click(R.id.btn_continue)
        add.click(R.id.btn_done)
        // Kept to compare with the token after the edit.
        val token = runBlocking { CustomProviderManager.getActiveProvider() }!!.authToken

        val providers = Robolectric.buildActivity(ProvidersMobileActivity::class.java).setup().get()
        // The card gives its Edit button room of its own: it is drawn no narrower than a button may be.
        idleMainUntil { providers.findViewById<View>(R.id.btn_edit_provider)?.let { it.isShown && it.height > 0 && it.width >= it.minimumWidth } == true }
        providers.click(R.id.btn_edit_provider)
        val edit = Robolectric.buildActivity(AddProviderMobileActivity::class.java, shadowOf(providers).nextStartedActivity).setup().get()
        // On the edit form only the provider name is typed.
        edit.click(R.id.btn_activation_code)
        edit.type(R.id.et_provider_name, "Den")
        edit.click(R.id.btn_continue)
        fun title() = edit.findViewById<TextView>(R.id.tv_title)?.text.toString()
        // Waiting for either final title lets a failed sync surface through the assertion below
        // rather than as a timeout.
        idleMainUntil { title() == "Sync Complete!" || title() == "Sync Failed" }

        assertEquals("Sync Complete!", title())
        // single() checks that the edit replaced the entry instead of adding a second one.
        val stored = runBlocking { CustomProviderDataStore(app).customProviders.first() }.single()
        assertEquals("Den", stored.name)
        assertNotEquals(token, stored.authToken)
    }

    @Test
    fun deletingTheActiveProviderReturnsToTheProviderList() {
        UserPreferences.setLayoutMode(UserPreferences.LayoutMode.MOBILE)
        // Signing in directly means MainMobileActivity opens with an active provider.
        signInToStandIn(app, "dave", "forever")
        val main = Robolectric.buildActivity(MainMobileActivity::class.java).setup().get()
        // Both activities stay alive at once, so the main activity can react to the deletion made
        // from the list.
        val providers = Robolectric.buildActivity(ProvidersMobileActivity::class.java).setup().get()
        val list = providers.findViewById<RecyclerView>(R.id.rv_providers)
        idleMainUntil { list.findViewById<View>(R.id.btn_delete_provider) != null }
        list.findViewById<View>(R.id.btn_delete_provider).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The main activity is expected to finish itself and start ProvidersMobileActivity once
        // its provider is gone.
        idleMainUntil { main.isFinishing }
        assertEquals(ProvidersMobileActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertTrue(runBlocking { !CustomProviderManager.hasActiveProvider() })
    }

    @Test
    fun backOnTheTvProviderListAsksBeforeExiting() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        val tv = Robolectric.buildActivity(MainTvActivity::class.java).setup().get()
        // With no provider the TV shows the empty state; back is pressed only once that state is
        // up.
        idleMainUntil { tv.findViewById<View>(R.id.btn_empty_add_server)?.isShown == true }
        tv.onBackPressedDispatcher.onBackPressed()
        // The looper is idled so the dialog raised by back is shown before it is read.
        shadowOf(tv.mainLooper).idle()

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The exit confirmation is recognised by its btn_exit view.
        assertTrue(dialog.isShowing && dialog.findViewById<View>(R.id.btn_exit) != null)
        dialog.findViewById<View>(R.id.btn_cancel).performClick()
        // Cancel must close the dialog and leave the activity running.
        assertTrue(!dialog.isShowing && !tv.isFinishing)
    }
}
