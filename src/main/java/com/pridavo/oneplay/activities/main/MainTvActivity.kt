/*
 * Runs the TV main screen. onCreate sets up preferences, providers and the database, builds the
 * side menu and its header, and wires the menu to the navigation controller in both directions: a
 * selection navigates, and a destination change checks the item. It then starts several
 * coroutines. One collects the active provider id. Two collect the content and guide auto-update
 * states, but only while the activity is started. The last validates provider domains on IO and
 * then runs the update, auto-refresh and expiration checks one after another. Dialogs are shown
 * only while the fragment manager can still commit transactions.
 */
package com.pridavo.oneplay.activities.main

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.pridavo.oneplay.OnePlayApp
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.UpdateGuidedActivity
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.databinding.ActivityMainTvBinding
import com.pridavo.oneplay.databinding.ContentHeaderMenuMainTvBinding
import com.pridavo.oneplay.databinding.DialogExitConfirmationBinding
import com.pridavo.oneplay.demo.DemoLibrary
import com.pridavo.oneplay.ui.ExpirationWarningDialog
import com.pridavo.oneplay.ui.UpdateDialogFragment
import com.pridavo.oneplay.utils.AppAccessState
import com.pridavo.oneplay.utils.AutoRefreshRunner
import com.pridavo.oneplay.utils.BrandingManager
import com.pridavo.oneplay.utils.ContentAutoUpdateManager
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.EpgAutoUpdateManager
import com.pridavo.oneplay.utils.LocaleHelper
import com.pridavo.oneplay.utils.RemoteLogger
import com.pridavo.oneplay.utils.UpdateChecker
import com.pridavo.oneplay.utils.UserInfoManager
import com.pridavo.oneplay.utils.UserPreferences
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Main activity for TV devices: the navigation host of nav_main_graph_tv beside a side menu
 * (NavigationSlideView) built from menu_main_activity_tv. The graph starts on the provider list;
 * with an active provider the startup page is opened.
 */
class MainTvActivity : FragmentActivity() {

    /**
     * Assigned once in onCreate; reading it earlier throws, since it is lateinit.
     */
    lateinit var binding: ActivityMainTvBinding
        private set

    /** The menu header; its title shows the active provider's name. */
    var cachedHeaderBinding: ContentHeaderMenuMainTvBinding? = null
        private set

    /**
     * Read by renderAutoUpdateOverlay together with the content state below. When both are Idle,
     * the overlay is hidden.
     */
    var currentEpgUpdateState: EpgAutoUpdateManager.AutoUpdateState = EpgAutoUpdateManager.AutoUpdateState.Idle
    var currentContentUpdateState: ContentAutoUpdateManager.AutoUpdateState = ContentAutoUpdateManager.AutoUpdateState.Idle

    /**
     * Stops overlapping access checks. It is only read and written inside lifecycleScope
     * coroutines, which run on the main thread.
     */
    private var checkingAppAccess = false

    /**
     * Fetched on first use, which is the first auto-refresh run.
     */
    private val refreshViewModel by lazy { OnePlayApp.getContentRefreshViewModel(application) }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Logged before super.onCreate, so the mark comes before any restored fragment work.
        RemoteLogger.startup("main_tv_on_create")
        super.onCreate(savedInstanceState)

        // These run before the layout is inflated and before any coroutine below uses them.
        UserPreferences.setup(this)
        CustomProviderManager.setup(this)
        AppDatabase.setup(this)

        // Another screen can post "retry_app_access" to rerun the access check. The listener is
        // tied to this activity's lifecycle.
        supportFragmentManager.setFragmentResultListener("retry_app_access", this) { _, _ ->
            checkForAppUpdates()
        }

        binding = ActivityMainTvBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The layout must hold a NavHostFragment at this id, or the cast throws.
        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

        // The header is inflated on its own and cached, so its title can be changed after it is
        // handed to the side menu.
        val header = ContentHeaderMenuMainTvBinding.inflate(layoutInflater)
        BrandingManager.setProviderLogo(this, header.ivNavigationHeaderIcon)
        header.tvNavigationHeaderSubtitle.text = BrandingManager.getAppName(this)
        cachedHeaderBinding = header
        binding.navigationSlideView.setHeaderView(header.root)
        binding.navigationSlideView.inflateMenu(R.menu.menu_main_activity_tv)
        // Picking the item for the current destination does nothing, so the same screen is not
        // pushed twice.
        binding.navigationSlideView.setOnItemSelectedListener { item ->
            if (navController.currentDestination?.id != item.itemId) {
                // The provider list opened from the menu is the server manager: back returns.
                val args = if (item.itemId == R.id.providers) Bundle().apply { putBoolean("manage_servers", true) } else null
                navController.navigate(item.itemId, args)
            }
        }

        // Keeps the menu's checked item in line with navigation from any source, including back
        // and in-screen links.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            binding.navigationSlideView.setCheckedItem(destination.id)
            // Players are full screen, and the first provider list has nothing to browse yet.
            binding.navigationSlideView.visibility =
                if (destination.id in listOf(R.id.player, R.id.vlc_player, R.id.providers)) View.GONE else View.VISIBLE
        }

        // Added without a lifecycle owner, so it is registered now, before the screens' own callbacks
        // (added as their views start), which therefore handle back first.
        onBackPressedDispatcher.addCallback(MainTvBackPressedCallback(navController, this))

        // On recreation the navigation controller restores its own back stack, so the startup page
        // is opened only on a first start.
        if (savedInstanceState == null) {
            lifecycleScope.launch { navigateToStartupPage(navController) }
        }

        // Unlike the two collectors below, this one is not tied to STARTED, so it keeps collecting
        // while the activity is stopped.
        lifecycleScope.launch { CustomProviderManager.getActiveProviderIdFlow().collect(ProviderIdCollector(this@MainTvActivity)) }
        lifecycleScope.launch {
            // flowWithLifecycle stops collecting when the activity stops and restarts it on the
            // next start, so the overlay is not touched while off screen.
            EpgAutoUpdateManager.autoUpdateState
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect(EpgUpdateStateCollector(this@MainTvActivity))
        }
        lifecycleScope.launch {
            ContentAutoUpdateManager.autoUpdateState
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect(ContentUpdateStateCollector(this@MainTvActivity))
        }

        // As on the phone: a failed domain validation ends this coroutine before the checks.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                CustomProviderManager.initializeAndValidate()
                RemoteLogger.startup("provider_domain_validated", mapOf("activity" to "tv"))
            } catch (e: Exception) {
                // The failure is logged with the activity tag first; the rethrow then ends this
                // coroutine.
                RemoteLogger.error("Provider domain validation failed", e, mapOf("activity" to "tv"))
                throw e
            }
            // These three run one after another in this coroutine, each only after the previous
            // one returns.
            runAppUpdateCheck()
            awaitAutoRefreshChecks()
            awaitSubscriptionExpirationCheck()
        }
    }

    override fun onDestroy() {
        // The managers are reached statically and so outlive this activity. Each one has its check
        // released and its state reset here, before the activity is torn down.
        EpgAutoUpdateManager.releaseCheck()
        EpgAutoUpdateManager.reset()
        ContentAutoUpdateManager.releaseCheck()
        ContentAutoUpdateManager.reset()
        super.onDestroy()
    }

    fun showExitConfirmationDialog() {
        val dialogBinding = DialogExitConfirmationBinding.inflate(layoutInflater)
        // setCancelable(true) lets back dismiss the dialog without exiting.
        val dialog = AlertDialog.Builder(this).setView(dialogBinding.root).setCancelable(true).create()
        dialogBinding.btnCancel.setOnClickListener { dialog.dismiss() }
        dialogBinding.btnExit.setOnClickListener {
            dialog.dismiss()
            // finishAffinity closes every activity of this task affinity, not only this one.
            finishAffinity()
        }
        dialog.show()
        // Focus is requested after show, once the dialog's views are attached. Cancel is focused
        // first, so a quick confirm press on the remote does not exit.
        dialogBinding.btnCancel.requestFocus()
    }

    fun checkForAppUpdates() {
        // The demo library skips the access check entirely.
        if (DemoLibrary.isActive) return
        lifecycleScope.launch {
            // The flag is set before the first suspension, so a second call made while a check is
            // running returns at once.
            if (checkingAppAccess) return@launch
            checkingAppAccess = true
            try {
                val result = UpdateChecker(this@MainTvActivity).checkForUpdates()
                // Showing or dismissing a dialog after state is saved would throw, so the result
                // is dropped if the activity is finishing, destroyed or already saved.
                if (!isFinishing && !isDestroyed && !supportFragmentManager.isStateSaved) {
                    if (result.shouldBlockAccess) {
                        blockAppForPayment(result)
                    } else {
                        (supportFragmentManager.findFragmentByTag(PAYMENT_DIALOG_TAG) as? UpdateDialogFragment)?.dismiss()
                        // The guided update opens only if access was verified, an update exists
                        // and the user allows automatic update checks.
                        if (result.accessVerified && result.hasUpdate && UserPreferences.getAutoUpdateCheck()) {
                            startActivity(UpdateGuidedActivity.createIntent(this@MainTvActivity, result))
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that scope cancellation is not swallowed by the
                // general catch below.
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Error checking for updates", e)
                // If the check fails, the last cached restriction still blocks the app.
                if (!isFinishing && !isDestroyed && !supportFragmentManager.isStateSaved) {
                    AppAccessState(this@MainTvActivity).cachedRestriction()?.let(::blockAppForPayment)
                }
            } finally {
                // This runs on success, error and cancellation alike, so a later call can always
                // check again.
                checkingAppAccess = false
            }
        }
    }

    /**
     * Only one payment dialog exists, found by its tag. An existing one is updated with the new
     * status; otherwise a new one is shown that back cannot dismiss.
     */
    private fun blockAppForPayment(info: UpdateChecker.UpdateInfo) {
        val existing = supportFragmentManager.findFragmentByTag(PAYMENT_DIALOG_TAG) as? UpdateDialogFragment
        if (existing != null) {
            existing.showAccessStatus(info)
            return
        }
        UpdateDialogFragment.newInstance(UpdateChecker.accessBlockInfo(info)).apply { isCancelable = false }
            .show(supportFragmentManager, PAYMENT_DIALOG_TAG)
    }

    suspend fun runAutoRefreshChecks() {
        // In demo mode nothing is refreshed.
        if (DemoLibrary.isActive) return
        RemoteLogger.startup("auto_refresh_check_requested", mapOf("activity" to "tv"))
        AutoRefreshRunner.run(this, refreshViewModel)
    }

    suspend fun checkSubscriptionExpiration() {
        if (DemoLibrary.isActive) return
        // On success the user info is saved first. A warning is shown only when the status says
        // expiring soon, and a failure is only logged.
        UserInfoManager.fetchUserInfo().fold(
            onSuccess = { userInfo ->
                UserInfoManager.saveUserInfo(this, userInfo)
                val status = UserInfoManager.checkExpirationStatus(userInfo, 72)
                if (status.isExpiringSoon) {
                    // runOnUiThread moves the dialog to the main thread, since the caller may run
                    // on another dispatcher. The check stops it from showing on a closing window.
                    runOnUiThread {
                        if (!isFinishing && !isDestroyed) {
                            ExpirationWarningDialog(this, status, userInfo.userInfo.username).show()
                        }
                    }
                }
            },
            onFailure = { error -> Log.e(TAG, "Failed to fetch user info: ${error.message}") },
        )
    }

    /** Shows the content or, failing that, the guide update state; content takes priority. */
    fun renderAutoUpdateOverlay() {
        // Views are looked up on each call. For example, if content is Idle and the guide is
        // Updating, this shows "Updating EPG..." with the spinner and no checkmark.
        val overlay = findViewById<View>(R.id.epg_update_overlay)
        val checkmark = findViewById<View>(R.id.epg_update_checkmark)
        val (message, showSpinner, showCheckmark) = autoUpdateOverlayContent(currentContentUpdateState, currentEpgUpdateState)
        if (message == null) {
            overlay.visibility = View.GONE
            // A hidden overlay also hides the checkmark, so it cannot show up alone next time.
            checkmark.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.epg_update_text).text = message
            findViewById<View>(R.id.epg_update_spinner).visibility = if (showSpinner) View.VISIBLE else View.GONE
            checkmark.visibility = if (showCheckmark) View.VISIBLE else View.GONE
            overlay.visibility = View.VISIBLE
            // bringToFront puts the overlay above any sibling added after it.
            overlay.bringToFront()
        }
    }

    companion object {
        private const val TAG = "MainTvActivity"
        /**
         * The same tag is used to find, dismiss and show the payment dialog, so there is never
         * more than one.
         */
        private const val PAYMENT_DIALOG_TAG = "payment_required_dialog"
    }
}
