/*
 * Decides at startup whether this mobile screen should run at all, sending the user to onboarding
 * or the TV activity based on the saved layout mode. When it stays, it wires the bottom
 * navigation, a "More" bottom sheet, the header and a shared overlay that shows EPG and content
 * auto-update progress. It also starts background work for provider validation, app access and
 * update checks, auto-refresh and subscription expiry. The two observers write the latest EPG and
 * content states into fields, and one render method combines both into the overlay. The
 * checkingAppAccess flag stops two access checks from running at the same time.
 */
package com.pridavo.oneplay.activities.main

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pridavo.oneplay.OnePlayApp
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.LayoutOnboardingActivity
import com.pridavo.oneplay.activities.ProvidersMobileActivity
import com.pridavo.oneplay.activities.SearchMobileActivity
import com.pridavo.oneplay.activities.SettingsMobileActivity
import com.pridavo.oneplay.activities.UpdateMobileActivity
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.databinding.ActivityMainMobileBinding
import com.pridavo.oneplay.demo.DemoLibrary
import com.pridavo.oneplay.fragments.player.PlayerMobileFragment
import com.pridavo.oneplay.ui.DisclaimerMobileDialog
import com.pridavo.oneplay.ui.ExpirationWarningDialog
import com.pridavo.oneplay.ui.MobileLibraryDesign
import com.pridavo.oneplay.ui.UpdateDialogFragment
import com.pridavo.oneplay.utils.AppAccessState
import com.pridavo.oneplay.utils.AutoRefreshRunner
import com.pridavo.oneplay.utils.BrandingManager
import com.pridavo.oneplay.utils.ContentAutoUpdateManager
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.DeviceTypeDetector
import com.pridavo.oneplay.utils.DisclaimerManager
import com.pridavo.oneplay.utils.EpgAutoUpdateManager
import com.pridavo.oneplay.utils.LocaleHelper
import com.pridavo.oneplay.utils.OrientationUtils
import com.pridavo.oneplay.utils.RemoteLogger
import com.pridavo.oneplay.utils.SystemUiUtils
import com.pridavo.oneplay.utils.UpdateChecker
import com.pridavo.oneplay.utils.UserInfoManager
import com.pridavo.oneplay.utils.UserPreferences
import com.pridavo.oneplay.viewmodels.ContentRefreshViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Main activity for mobile devices using Bottom Navigation.
 */
class MainMobileActivity : AppCompatActivity() {

    /**
     * Filled in onCreate and cleared in onDestroy. The binding getter throws if it is read before
     * inflation or after destruction.
     */
    private var _binding: ActivityMainMobileBinding? = null
    private val binding get() = _binding!!
    /**
     * Read and written only inside coroutines launched on lifecycleScope's default main
     * dispatcher, so the check-and-set in checkForAppUpdates never runs on two threads at once. A
     * retry that arrives while a check is still running returns early and is dropped.
     */
    private var checkingAppAccess = false

    // Shared ViewModel for content refresh operations
    private val refreshViewModel: ContentRefreshViewModel by lazy {
        // Resolved on first use, which is usually inside runAutoRefreshChecks on an IO coroutine.
        // The same application-wide instance is handed to AutoRefreshRunner on every check.
        OnePlayApp.getContentRefreshViewModel(application)
    }
    
    
    // Track EPG update state
    private var currentEpgUpdateState: EpgAutoUpdateManager.AutoUpdateState = EpgAutoUpdateManager.AutoUpdateState.Idle
    // Track content update state for all modes (live/movies/series)
    private var currentContentUpdateState: ContentAutoUpdateManager.AutoUpdateState = ContentAutoUpdateManager.AutoUpdateState.Idle

    /**
     * Every resource and string this activity later resolves goes through the wrapped context, so
     * the chosen language applies to the header, dialogs and the More sheet labels.
     */
    override fun attachBaseContext(newBase: Context) {
        // Apply language selection before activity creation
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    /**
     * Runs in this order: logging, edge-to-edge, super, retry listener, orientation lock,
     * inflation, manager setup, then layout-mode routing. Each redirect returns early, so a
     * redirected instance never installs navigation, observers or background checks. Only a
     * non-null mode other than TV, or AUTO on a device not detected as a TV, continues to the
     * mobile UI.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        RemoteLogger.startup("main_mobile_on_create")
        RemoteLogger.screen("MainMobileActivity", "on_create")
        
        // Enable edge-to-edge mode FIRST
        SystemUiUtils.enableEdgeToEdge(this)
        
        super.onCreate(savedInstanceState)

        // Any fragment that posts the "retry_app_access" result to this activity's fragment
        // manager re-runs the access and update check. The listener stops when the activity is
        // destroyed.
        supportFragmentManager.setFragmentResultListener("retry_app_access", this) { _, _ ->
            checkForAppUpdates()
        }
        
        // Lock orientation to portrait on phones (not tablets)
        OrientationUtils.lockPortraitOnPhones(this)

        // The view is inflated before routing, so even an instance that redirects sets its content
        // view briefly before finishing.
        _binding = ActivityMainMobileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        RemoteLogger.startup("main_mobile_content_view_set")
        RemoteLogger.screen("MainMobileActivity", "content_view_set")

        // Setup managers
        UserPreferences.setup(this)
        CustomProviderManager.setup(this)
        AppDatabase.setup(this)
        
        // Check layout mode and redirect if needed
        val layoutMode = UserPreferences.getLayoutMode()
        // This read depends on UserPreferences.setup having run just above.
        Log.d("MainMobileActivity", "Layout mode: $layoutMode")
        
        // Calling finish() after starting onboarding removes this instance, so pressing back from
        // onboarding does not return to a half-set-up main screen.
        if (layoutMode == null) {
            // No layout mode selected yet - launch onboarding
            Log.d("MainMobileActivity", "No layout mode selected - launching onboarding")
            startActivity(LayoutOnboardingActivity.createIntent(this))
            finish()
            return
        }
        
        // CLEAR_TOP with NEW_TASK clears any existing instances above MainTvActivity and starts it
        // as a task root. This keeps the TV and mobile screens from stacking on each other.
        if (layoutMode == UserPreferences.LayoutMode.TV) {
            // TV mode selected - redirect to TV activity
            Log.d("MainMobileActivity", "Layout mode is TV - redirecting to MainTvActivity")
            val intent = Intent(this, MainTvActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
            finish()
            return
        }
        
        // For AUTO mode, check if device is actually a TV
        if (layoutMode == UserPreferences.LayoutMode.AUTO) {
            // For example, AUTO on a phone where isTv returns false falls through to the mobile
            // setup below, while AUTO on a TV box redirects exactly as an explicit TV choice does.
            val isTv = DeviceTypeDetector.isTv(this)
            Log.d("MainMobileActivity", "AUTO mode - isTv: $isTv")
            
            if (isTv) {
                Log.d("MainMobileActivity", "AUTO mode - TV device detected, redirecting to MainTvActivity")
                val intent = Intent(this, MainTvActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
                finish()
                return
            }
        }
        
        // Setup bottom navigation with NavController
        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment_mobile) as NavHostFragment
        // The cast is non-null, so the layout must contain a NavHostFragment with this id.
        val navController = navHostFragment.navController

        // This also installs a default item-selected listener. The call just below replaces that
        // listener, so it must come after this one to take effect.
        binding.bottomNavigation.setupWithNavController(navController)

        // Selecting "More" opens the sheet instead of navigating. Every other item goes through
        // NavigationUI, whose boolean result decides whether the item appears selected.
        binding.bottomNavigation.setOnItemSelectedListener { menuItem ->
            if (menuItem.itemId == R.id.navigation_more) {
                showMoreMenu(navController)
                // Returning false leaves the previously checked item highlighted, because the
                // sheet is not a destination.
                false
            } else {
                NavigationUI.onNavDestinationSelected(menuItem, navController)
            }
        }

        // Check disclaimer acceptance and proceed with navigation
        if (savedInstanceState == null) {
            // Skipped on recreation, so the disclaimer flow and start-page selection are not
            // applied again over the back stack the NavController restored.
            checkDisclaimerAcceptance(navController)
        }

        // Setup header
        setupHeader()
        
        // Setup EPG update state observer
        observeEpgUpdateState()
        
        // Setup content refresh observers
        observeContentUpdateState()

        // Provider validation must finish before the three checks run. A failure is logged and
        // rethrown, which ends this coroutine before any check starts and leaves the exception to
        // the coroutine's exception handling.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                CustomProviderManager.initializeAndValidate()
                RemoteLogger.startup("provider_domain_validated", mapOf("activity" to "mobile"))
            } catch (e: Exception) {
                RemoteLogger.error("Provider domain validation failed", e, mapOf("activity" to "mobile"))
                throw e
            }

            // This returns at once because it launches its own main-thread coroutine. The two
            // suspend checks that follow run one after the other on IO.
            checkForAppUpdates()
            runAutoRefreshChecks()
            checkSubscriptionExpiration()
        }
        
        // Setup navigation listener to manage header visibility and title
        navController.addOnDestinationChangedListener { _, destination, _ ->
            // Update header title with current destination name
            binding.tvProviderName.text = destination.label ?: "1 Play"
            
            // These destinations are reached from the More sheet and have no bottom item of their
            // own, so the More item is shown as checked while one of them is open.
            if (destination.id in listOf(R.id.navigation_catchup, R.id.navigation_my_list, R.id.navigation_radio)) {
                binding.bottomNavigation.menu.findItem(R.id.navigation_more).isChecked = true
            }

            // Hide header and bottom nav on fullscreen screens (player, vlc_player) and details screens
            when (destination.id) {
                // Player screens take the whole screen: the app chrome is GONE and the system bars
                // are hidden.
                R.id.player, R.id.vlc_player -> {
                    binding.topHeader.visibility = View.GONE
                    binding.bottomNavigation.visibility = View.GONE
                    supportActionBar?.hide()
                    // Hide system bars (status bar + navigation bar) for player
                    SystemUiUtils.hideSystemBars(window)
                    // Adjust nav host fragment to fill the screen
                    val params = binding.navHostFragmentMobile.layoutParams as ConstraintLayout.LayoutParams
                    // The nav host is re-anchored to the parent, and the header and bottom-nav
                    // anchors are UNSET. Leaving both sets of constraints in place would keep the
                    // player boxed between the hidden views.
                    params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    params.topToBottom = ConstraintLayout.LayoutParams.UNSET
                    params.bottomToTop = ConstraintLayout.LayoutParams.UNSET
                    binding.navHostFragmentMobile.layoutParams = params
                }
                // Detail screens hide the header and bottom nav but keep the system bars. The nav
                // host stays anchored to the GONE views, which ConstraintLayout collapses, so it
                // fills the space they left.
                R.id.movie, R.id.tv_show, R.id.season, R.id.people -> {
                    // Hide header and bottom nav but show system bars for details screens
                    binding.topHeader.visibility = View.GONE
                    binding.bottomNavigation.visibility = View.GONE
                    supportActionBar?.hide()
                    // Show system bars for details screens
                    SystemUiUtils.showSystemBars(window)
                    // Keep nav host constrained between the (hidden) header and bottom nav
                    val params = binding.navHostFragmentMobile.layoutParams as ConstraintLayout.LayoutParams
                    params.topToBottom = R.id.top_header
                    params.bottomToTop = R.id.bottom_navigation
                    params.topToTop = ConstraintLayout.LayoutParams.UNSET
                    params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    params.setMargins(0, 0, 0, 0)
                    binding.navHostFragmentMobile.layoutParams = params
                    
                    // The root applies system-bar insets as padding while the nav host does not,
                    // so the insets are not applied twice.
                    binding.root.fitsSystemWindows = true
                    binding.navHostFragmentMobile.fitsSystemWindows = false
                }
                else -> {
                    // Show header, bottom nav, and system bars
                    binding.topHeader.visibility = View.VISIBLE
                    binding.bottomNavigation.visibility = View.VISIBLE
                    supportActionBar?.show()
                    SystemUiUtils.showSystemBars(window)
                    
                    // Ensure nav host is constrained between header and bottom nav
                    val params = binding.navHostFragmentMobile.layoutParams as ConstraintLayout.LayoutParams
                    params.topToBottom = R.id.top_header
                    params.bottomToTop = R.id.bottom_navigation
                    params.topToTop = ConstraintLayout.LayoutParams.UNSET
                    params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    params.setMargins(0, 0, 0, 0)
                    binding.navHostFragmentMobile.layoutParams = params
                    
                    // Restore fitsSystemWindows for other screens
                    binding.root.fitsSystemWindows = true
                    // Sets the same anchors as the detail case and also removes any window-insets
                    // listener left on the nav host, so insets again come only from the root.
                    binding.navHostFragmentMobile.fitsSystemWindows = false
                    // Ensure fragment doesn't handle insets by itself
                    ViewCompat.setOnApplyWindowInsetsListener(binding.navHostFragmentMobile, null)
                }
            }
        }

        // Observe active provider changes
        lifecycleScope.launch {
            // Runs for the whole life of the activity, including while it is stopped. A non-null
            // id refreshes the header description and re-runs the auto-refresh checks on IO. A
            // null id sends the user to provider selection with a cleared task and ends this
            // activity.
            CustomProviderManager.getActiveProviderIdFlow().collect { providerId ->
                if (providerId != null) {
                    updateProviderInfo()

                    // Trigger auto-refresh checks when provider changes
                    lifecycleScope.launch(Dispatchers.IO) {
                        runAutoRefreshChecks()
                    }
                } else {
                    // Provider was removed - navigate to provider selection
                    Log.w(TAG, "Active provider cleared - navigating to provider selection")
                    val intent = Intent(this@MainMobileActivity, ProvidersMobileActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    /**
     * The logo and provider description are set once here. Later provider changes refresh only the
     * description, through the collector in onCreate.
     */
    private fun setupHeader() {
        // Set provider logo from active provider
        BrandingManager.setProviderLogo(this, binding.ivProviderIcon)

        // Set up provider info
        updateProviderInfo()

        // Set click listeners
        binding.btnSearch.setOnClickListener {
            startActivity(Intent(this, SearchMobileActivity::class.java))
        }

        binding.btnSettings.setOnClickListener {
            startActivity(Intent(this, SettingsMobileActivity::class.java))
        }

        binding.providerInfoContainer.setOnClickListener {
            // Open provider selection
            startActivity(Intent(this, ProvidersMobileActivity::class.java))
        }
    }

    /**
     * Builds the sheet in code from MobileLibraryDesign helpers. The first three entries navigate
     * inside the graph, and the other three start separate activities.
     */
    private fun showMoreMenu(nav: NavController) {
        val dialog = BottomSheetDialog(this)
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(MobileLibraryDesign.background)
            val padding = MobileLibraryDesign.dp(context, 24)
            setPadding(padding, padding, padding, padding)
            addView(MobileLibraryDesign.text(context, "More", 28f, true))
        }

        // Each label is paired with its action. The label is shown with a trailing arrow, and a
        // tap dismisses the sheet before the action runs.
        listOf(
            "Catch-up" to { nav.navigate(R.id.navigation_catchup) },
            "Radio" to { nav.navigate(R.id.navigation_radio) },
            "My List" to { nav.navigate(R.id.navigation_my_list) },
            "Search" to { startActivity(Intent(this, SearchMobileActivity::class.java)) },
            "Settings" to { startActivity(Intent(this, SettingsMobileActivity::class.java)) },
            "Providers" to { startActivity(Intent(this, ProvidersMobileActivity::class.java)) },
        ).forEach { (label, action) ->
            content.addView(
                MobileLibraryDesign.text(this, "$label  ›", 18f).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    minimumHeight = MobileLibraryDesign.dp(context, 56)
                    isFocusable = true
                    setOnClickListener {
                        dialog.dismiss()
                        action()
                    }
                },
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ),
            )
        }

        dialog.setContentView(ScrollView(this).apply { addView(content) })
        dialog.show()
        // The sheet is forced fully open after show(), so the whole list is visible without
        // dragging it up.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Launched on the main-thread scope so the binding is written on the UI thread. It sets only
     * the accessibility description, with "No provider" when there is no active provider.
     */
    private fun updateProviderInfo() {
        lifecycleScope.launch {
            val provider = CustomProviderManager.getActiveProvider()
            binding.providerInfoContainer.contentDescription =
                "Change provider: ${provider?.name ?: "No provider"}"
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
    
    /**
     * Runs on every start, including the first start right after onCreate. Together with the
     * checks in onCreate and in the provider collector, several auto-refresh runs can be requested
     * close together.
     */
    override fun onStart() {
        super.onStart()
        // Trigger auto-refresh checks when returning to the activity
        lifecycleScope.launch(Dispatchers.IO) {
            runAutoRefreshChecks()
        }
    }
    
    override fun onStop() {
        super.onStop()
    }
    
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // In PiP only the player is visible, so the chrome is hidden here on entry and restored on
        // exit unless a player screen is still showing.
        Log.d(TAG, "PiP mode changed: $isInPictureInPictureMode")
        
        if (isInPictureInPictureMode) {
            // Entering PiP - hide header and bottom nav
            binding.topHeader.visibility = View.GONE
            binding.bottomNavigation.visibility = View.GONE
        } else {
            // Exiting PiP - restore header and bottom nav if not on player screen
            val navHostFragment = supportFragmentManager
                .findFragmentById(R.id.nav_host_fragment_mobile) as? NavHostFragment
            // This is null when the nav host or its destination is missing. A null destination
            // does not match either player id, so the chrome is restored in that case.
            val currentDestination = navHostFragment?.navController?.currentDestination?.id
            
            if (currentDestination != R.id.player && currentDestination != R.id.vlc_player) {
                binding.topHeader.visibility = View.VISIBLE
                binding.bottomNavigation.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The player gets first chance at key events only when it is the primary navigation fragment
     * and resumed. Otherwise, or when it does not consume the event, normal dispatch continues.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile) as? NavHostFragment
        val playerFragment = navHostFragment?.childFragmentManager?.primaryNavigationFragment as? PlayerMobileFragment
        if (playerFragment?.isResumed == true && playerFragment.handleMediaKeyEvent(event)) return true
        return super.dispatchKeyEvent(event)
    }

    /**
     * The auto-update managers are released and reset before super.onDestroy(). The binding is
     * cleared last, after the lifecycle scope has been cancelled.
     */
    override fun onDestroy() {
        // Clean up auto update managers
        EpgAutoUpdateManager.releaseCheck()
        EpgAutoUpdateManager.reset()
        ContentAutoUpdateManager.releaseCheck()
        ContentAutoUpdateManager.reset()
        super.onDestroy()
        _binding = null
    }

    /**
     * Checks disclaimer acceptance and proceeds with normal navigation after acceptance.
     */
    private fun checkDisclaimerAcceptance(navController: NavController) {
        // Check if disclaimer is enabled in local.properties
        if (!DisclaimerManager.isDisclaimerEnabled()) {
            // With the disclaimer turned off, startup goes straight to start-page selection.
            Log.d(TAG, "Disclaimer is disabled in local.properties, skipping disclaimer check")
            proceedWithNavigation(navController)
            return
        }

        if (!DisclaimerManager.isDisclaimerAccepted(this)) {
            // The callback records acceptance before navigating, so the dialog is skipped on the
            // next launch.
            val disclaimerDialog = DisclaimerMobileDialog(this) {
                // User accepted disclaimer, mark as accepted and proceed
                DisclaimerManager.markDisclaimerAccepted(this)
                proceedWithNavigation(navController)
            }
            disclaimerDialog.show()
        } else {
            // Disclaimer already accepted, proceed normally
            Log.d(TAG, "Disclaimer already accepted, proceeding normally")
            proceedWithNavigation(navController)
        }
    }

    /**
     * Set up navigation after disclaimer check passes.
     */
    private fun proceedWithNavigation(navController: NavController) {
        // Runs only when a provider is active. Otherwise the graph's own start destination stays
        // shown. Setting selectedItemId fires the custom item listener, which navigates through
        // NavigationUI.
        lifecycleScope.launch {
            if (CustomProviderManager.hasActiveProvider()) {
                // The when covers every StartupPage value, so it always yields a destination id.
                val startIdInt = when(UserPreferences.getStartupPage()) {
                    UserPreferences.StartupPage.HOME -> R.id.navigation_home
                    UserPreferences.StartupPage.LIVE -> R.id.navigation_live
                    UserPreferences.StartupPage.MOVIES -> R.id.navigation_movies
                    UserPreferences.StartupPage.TV_SHOWS -> R.id.navigation_tv_shows
                }

                binding.bottomNavigation.selectedItemId = startIdInt
            }
        }
    }
    
    /**
     * Demo mode skips the check entirely. The flag is set after the early-return test and cleared
     * in finally, including on failure or cancellation.
     */
    private fun checkForAppUpdates() {
        if (DemoLibrary.isActive) return
        lifecycleScope.launch {
            if (checkingAppAccess) return@launch
            checkingAppAccess = true
            try {
                val updateChecker = UpdateChecker(this@MainMobileActivity)
                val result = updateChecker.checkForUpdates()

                // Update UI on main thread
                runOnUiThread {
                    // Check if activity is still in valid state
                    if (!isFinishing && !isDestroyed && !supportFragmentManager.isStateSaved) {
                        // A blocking result shows or updates the blocking dialog. Otherwise any
                        // stale blocking dialog is dismissed, and the update screen opens only
                        // when access is verified, an update exists and the user has automatic
                        // update checks turned on.
                        if (result.shouldBlockAccess) {
                            blockAppForPayment(result)
                        } else {
                            val existingBlockingDialog = supportFragmentManager
                                .findFragmentByTag("payment_required_dialog") as? UpdateDialogFragment
                            existingBlockingDialog?.dismiss()

                            if (result.accessVerified && result.hasUpdate && UserPreferences.getAutoUpdateCheck()) {
                                startActivity(
                                    UpdateMobileActivity.createIntent(this@MainMobileActivity, result)
                                )
                            }
                        }
                    } else {
                        Log.w(TAG, "Activity not in valid state to show dialogs")
                    }
                }
            } catch (e: CancellationException) {
                // Don't catch cancellation exceptions - let coroutine cancellation work properly
                throw e
            } catch (e: Exception) {
                // When the check fails, a restriction saved from an earlier check, if there is
                // one, is applied again. With nothing cached, the app stays usable.
                Log.e(TAG, "Error checking for updates", e)
                // Fall back to the cached access restriction, if any
                runOnUiThread {
                    // Check if activity is still in valid state
                    if (!isFinishing && !isDestroyed && !supportFragmentManager.isStateSaved) {
                        AppAccessState(this@MainMobileActivity).cachedRestriction()?.let(::blockAppForPayment)
                    }
                }
            } finally {
                checkingAppAccess = false
            }
        }
    }

    /**
     * The dialog tag is shared with checkForAppUpdates' dismissal. An existing dialog is updated
     * in place, so repeated blocks never stack a second dialog.
     */
    private fun blockAppForPayment(updateInfo: UpdateChecker.UpdateInfo) {
        if (DemoLibrary.isActive) return
        // Check if activity is in a valid state before showing dialog
        if (!isFinishing && !isDestroyed && !supportFragmentManager.isStateSaved) {
            val displayInfo = UpdateChecker.accessBlockInfo(updateInfo)
            val existingDialog = supportFragmentManager
                .findFragmentByTag("payment_required_dialog") as? UpdateDialogFragment
            if (existingDialog != null) {
                existingDialog.showAccessStatus(displayInfo)
                return
            }

            val paymentDialog = UpdateDialogFragment.newInstance(displayInfo).apply {
                // With the dialog non-cancelable, back presses and outside taps do not close it;
                // it closes only when code dismisses it.
                isCancelable = false // Make dialog non-cancelable (can't be dismissed by user)
            }
            paymentDialog.show(supportFragmentManager, "payment_required_dialog")
        } else {
            Log.w(TAG, "Cannot show payment dialog - activity not in valid state")
        }
    }

    /**
     * Check subscription expiration status and show warning if expiring soon
     */
    private suspend fun checkSubscriptionExpiration() {
        // The fetched user info is cached and then checked against a 72-hour window. The success
        // callback runs on the calling IO coroutine, so the warning dialog is posted to the UI
        // thread.
        if (DemoLibrary.isActive) return
        try {
            Log.d(TAG, "Checking subscription expiration status...")
            
            // Fetch latest user info from API
            UserInfoManager.fetchUserInfo().fold(
                onSuccess = { userInfoResponse ->
                    // Save to cache
                    UserInfoManager.saveUserInfo(this@MainMobileActivity, userInfoResponse)
                    
                    // Check expiration status with 72 hours (3 days) warning threshold
                    val expirationStatus = UserInfoManager.checkExpirationStatus(userInfoResponse, 72)
                    
                    // Show warning dialog if expiring soon
                    if (expirationStatus.isExpiringSoon) {
                        // For example, 48 hours remaining falls inside the 72-hour window and
                        // shows the warning, while a result outside the window only logs the days
                        // remaining.
                        Log.w(TAG, "Subscription expiring soon: ${expirationStatus.hoursRemaining} hours remaining")
                        runOnUiThread {
                            if (!isFinishing && !isDestroyed) {
                                ExpirationWarningDialog(
                                    this@MainMobileActivity,
                                    expirationStatus,
                                    userInfoResponse.userInfo.username
                                ).show()
                            }
                        }
                    } else {
                        Log.d(TAG, "Subscription is active with ${expirationStatus.daysRemaining} days remaining")
                    }
                },
                onFailure = { error ->
                    Log.e(TAG, "Failed to fetch user info: ${error.message}")
                    // Silently fail - don't disrupt user experience for background check
                }
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error checking subscription expiration", e)
            // Silently fail - don't disrupt user experience
        }
    }
    
    /**
     * Observe EPG auto-update state and update the overlay
     */
    private fun observeEpgUpdateState() {
        // Collection pauses below STARTED and restarts on each start, so states emitted while the
        // activity is stopped are not rendered as they happen.
        lifecycleScope.launch {
            EpgAutoUpdateManager.autoUpdateState
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { state ->
                    currentEpgUpdateState = state
                    renderAutoUpdateOverlay()
                }
        }
    }
    
    /**
     * Observe content refresh state for all modes (live/movies/series)
     */
    private fun observeContentUpdateState() {
        lifecycleScope.launch {
            ContentAutoUpdateManager.autoUpdateState
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { state ->
                    currentContentUpdateState = state
                    renderAutoUpdateOverlay()
                }
        }
    }
    
    /**
     * Render the auto-update overlay based on current state.
     * Priority: Content updates > EPG updates (Content covers all modes)
     */
    private fun renderAutoUpdateOverlay() {
        // Views are looked up by id on each call instead of through the binding.
        val overlay = findViewById<View>(R.id.epg_update_overlay)
        val text = findViewById<TextView>(R.id.epg_update_text)
        val spinner = findViewById<View>(R.id.epg_update_spinner)
        val checkmark = findViewById<View>(R.id.epg_update_checkmark)
        
        val contentState = currentContentUpdateState
        val epgState = currentEpgUpdateState
        
        // Determine what to show - Content update takes priority over EPG update
        val (message, showSpinner, showCheckmark) = autoUpdateOverlayContent(contentState, epgState)
        
        // A null message means nothing to show. A visible overlay fades out over 200 ms, and it
        // and the checkmark become GONE only when the fade ends.
        if (message == null) {
            // Hide overlay
            if (overlay.visibility == View.VISIBLE) {
                overlay.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .withEndAction { 
                        overlay.visibility = View.GONE
                        checkmark.visibility = View.GONE
                    }
                    .start()
            }
        } else {
            // Show overlay and ensure it's on top
            text.text = message
            spinner.visibility = if (showSpinner) View.VISIBLE else View.GONE
            checkmark.visibility = if (showCheckmark) View.VISIBLE else View.GONE
            // Raising the overlay keeps it drawn above the nav host and header, which are re-laid
            // out on destination changes.
            overlay.bringToFront()
            
            if (overlay.visibility != View.VISIBLE) {
                // A fade-in starts only when the overlay was hidden. While it is already visible,
                // a new state just swaps the text and indicators.
                overlay.alpha = 0f
                overlay.visibility = View.VISIBLE
                overlay.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .start()
            }
        }
    }

    /**
     * Runs auto-refresh checks for EPG and content updates.
     */
    private suspend fun runAutoRefreshChecks() {
        // Demo mode skips the run. Otherwise AutoRefreshRunner gets this activity and the shared
        // refresh view model after the startup and memory logs.
        if (DemoLibrary.isActive) return
        RemoteLogger.startup("auto_refresh_check_requested", mapOf("activity" to "mobile"))
        RemoteLogger.memory("main_mobile_auto_refresh_check_requested")
        AutoRefreshRunner.run(this, refreshViewModel)
    }

    companion object {
        /**
         * Used as the log tag for most log calls in this activity.
         */
        private const val TAG = "MainMobileActivity"
    }
}
