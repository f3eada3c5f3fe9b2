/*
 * Runs the add-or-update-and-sync of a provider through the activity-scoped AddProviderViewModel
 * and mirrors its syncState onto a full-screen progress overlay laid over the leanback guided-step
 * layout. The arguments written by newInstance or newInstanceWithActivation decide, in
 * onActivityCreated, which of four view-model calls starts the work, and restartSync repeats that
 * same choice for Retry. A LiveData observer turns each state into guidance text, stage and count
 * labels, a loading or result panel and the enabled button set, while a self-reposting runnable
 * ticks an elapsed-time label. Overlay buttons and guided button actions both end in handleAction,
 * and a back-press callback blocks back until sync succeeds or fails.
 */
package com.pridavo.oneplay.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidanceStylist.Guidance
import androidx.leanback.widget.GuidedAction
import androidx.lifecycle.lifecycleScope
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.main.MainTvActivity
import com.pridavo.oneplay.ui.ProviderSyncStatus
import com.pridavo.oneplay.ui.guidedstep.CenteredGuidanceStylist
import com.pridavo.oneplay.viewmodels.AddProviderViewModel
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Guided step fragment that handles sync after provider is saved.
 * Shows sync progress with counts and elapsed time, then the result with Done, Back or Retry.
 */
class AddProviderSyncFragment : GuidedStepSupportFragment() {

    /**
     * Scoped to the activity, so a recreated fragment sees the same syncState and running
     * operation instead of a fresh one.
     */
    private val viewModel: AddProviderViewModel by activityViewModels()
    private var currentGuidance: Guidance? = null

    /**
     * The overlay root and the views below are looked up in onCreateView and nulled in
     * onDestroyView, so every access goes through ?. and does nothing once the view is gone.
     */
    private var fullscreenProgress: View? = null
    private var progressPanel: LinearLayout? = null
    private var stageText: TextView? = null
    private var progressText: TextView? = null
    private var loadingSpinner: ProgressBar? = null
    private var elapsedText: TextView? = null
    private var libraryHint: TextView? = null
    private var resultActions: View? = null
    private var doneButton: Button? = null
    private var backButton: Button? = null
    private var retryButton: Button? = null
    /**
     * The leanback-built view, kept invisible; all visible progress and result UI lives in the
     * overlay instead.
     */
    private var guidedContent: View? = null
    /**
     * Enabled while authenticating or syncing, disabled on Success or Error so back works again.
     */
    private var backPressedCallback: OnBackPressedCallback? = null
    /**
     * Base time for the elapsed label from SystemClock.elapsedRealtime; 0 means not started.
     * showLoading sets it only when 0, so moving from Authenticating to Syncing keeps the clock
     * running, and restartSync zeroes it so a retry starts again from 0:00.
     */
    private var startedAt = 0L

    /**
     * Re-posts itself on elapsedText every second. Example: 125000 ms since startedAt gives 125 s,
     * so minutes 2 and seconds 5, shown as 2:05.
     */
    private val updateElapsed = object : Runnable {
        override fun run() {
            // Stops the loop when the fragment is detached, the view is torn down or the panel is
            // hidden; showResult leaves the panel visible, so it stops the loop through
            // removeCallbacks instead.
            if (!isAdded || progressPanel == null || progressPanel!!.visibility != View.VISIBLE) return
            val elapsed = (SystemClock.elapsedRealtime() - startedAt) / 1000
            val minutes = elapsed / 60
            val seconds = elapsed % 60
            elapsedText?.text = getString(
                R.string.sync_elapsed_time,
                String.format(Locale.getDefault(), "%d:%02d", minutes, seconds),
            )
            // Posting on the view itself ties the loop to that view; a null elapsedText ends it.
            elapsedText?.postDelayed(this, 1000)
        }
    }

    /**
     * Bundle keys for the launch arguments and ids shared by the guided button actions and the
     * overlay buttons.
     */
    companion object {
        private const val ARG_PROVIDER_ID = "provider_id"
        private const val ARG_PROVIDER_NAME = "provider_name"
        private const val ARG_USERNAME = "username"
        private const val ARG_PASSWORD = "password"
        private const val ARG_SERVER_URL = "server_url"
        private const val ARG_REMEMBER_PASSWORD = "remember_password"
        private const val ARG_ACTIVATION_CODE = "activation_code"

        /**
         * The same ids are passed by onGuidedActionClicked and by the overlay click listeners, so
         * handleAction serves both paths.
         */
        private const val BUTTON_ID_DONE = 100L
        private const val BUTTON_ID_BACK = 101L
        private const val BUTTON_ID_RETRY = 102L

        /**
         * Builds the username-and-password variant; no activation code key is written, which later
         * selects the credential calls.
         */
        fun newInstance(
            providerId: String? = null,
            providerName: String,
            username: String,
            password: String,
            serverUrl: String,
            rememberPassword: Boolean? = null,
        ): AddProviderSyncFragment {
            return AddProviderSyncFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PROVIDER_ID, providerId)
                    putString(ARG_PROVIDER_NAME, providerName)
                    putString(ARG_USERNAME, username)
                    putString(ARG_PASSWORD, password)
                    putString(ARG_SERVER_URL, serverUrl)
                    // The key is only written for a non-null value, so the start code can tell
                    // "not given" (null) apart from an explicit false.
                    rememberPassword?.let { putBoolean(ARG_REMEMBER_PASSWORD, it) }
                }
            }
        }

        /**
         * Builds the activation-code variant; username and password keys are absent and read back
         * as empty strings, and the presence of the activation code selects the activation calls.
         */
        fun newInstanceWithActivation(
            providerId: String? = null,
            providerName: String,
            serverUrl: String,
            activationCode: String,
        ): AddProviderSyncFragment {
            return AddProviderSyncFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PROVIDER_ID, providerId)
                    putString(ARG_PROVIDER_NAME, providerName)
                    putString(ARG_SERVER_URL, serverUrl)
                    putString(ARG_ACTIVATION_CODE, activationCode)
                }
            }
        }
    }

    override fun onCreateGuidanceStylist(): GuidanceStylist {
        return CenteredGuidanceStylist()
    }

    /**
     * Wraps the guided-step view in a FrameLayout and stacks the sync overlay on top of it,
     * returning the wrapper as the fragment's view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The guided view is required here because it becomes the first child of the wrapper.
        val guidedView = requireNotNull(super.onCreateView(inflater, container, savedInstanceState))
        guidedContent = guidedView
        val host =
            FrameLayout(requireContext()).apply {
                // -1 is MATCH_PARENT for both width and height.
                addView(guidedView, FrameLayout.LayoutParams(-1, -1))
            }

        fullscreenProgress =
            inflater.inflate(R.layout.view_provider_sync_progress_tv, host, false).also { host.addView(it) }
        progressPanel = fullscreenProgress?.findViewById(R.id.sync_progress_panel)
        stageText = fullscreenProgress?.findViewById(R.id.sync_stage)
        progressText = fullscreenProgress?.findViewById(R.id.sync_counts)
        loadingSpinner = fullscreenProgress?.findViewById(R.id.sync_activity)
        elapsedText = fullscreenProgress?.findViewById(R.id.sync_elapsed)
        libraryHint = fullscreenProgress?.findViewById(R.id.sync_library_hint)
        resultActions = fullscreenProgress?.findViewById(R.id.sync_result_actions)
        doneButton = fullscreenProgress?.findViewById<Button>(R.id.sync_done)?.apply {
            setOnClickListener { handleAction(BUTTON_ID_DONE) }
        }
        backButton = fullscreenProgress?.findViewById<Button>(R.id.sync_back)?.apply {
            setOnClickListener { handleAction(BUTTON_ID_BACK) }
        }
        retryButton = fullscreenProgress?.findViewById<Button>(R.id.sync_retry)?.apply {
            setOnClickListener { handleAction(BUTTON_ID_RETRY) }
        }
        // Hidden from the start; only the overlay is ever shown.
        guidedView.visibility = View.INVISIBLE

        // Created enabled so back is blocked from the first frame, before any state arrives.
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Swallows back presses while the callback is enabled (during sync).
            }
        }
        // Registered against viewLifecycleOwner, so it is removed automatically when this view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback!!)

        // Runs after the first layout pass to draw the current state; the view identity check
        // skips the work if this view was already replaced or destroyed before the post ran.
        host.post {
            if (view !== host) return@post
            // Syncing also fills the stage and counts; any other state, including Idle and
            // Authenticating, shows the plain loading panel.
            when (val state = viewModel.syncState.value) {
                is AddProviderViewModel.SyncState.Success -> showSuccess()
                is AddProviderViewModel.SyncState.Error -> showError()
                is AddProviderViewModel.SyncState.Syncing -> {
                    updateProgress(state.progress)
                    showLoading()
                }
                else -> showLoading()
            }
        }

        return host
    }

    /**
     * Removes the pending timer post before dropping the view references, so no tick is left
     * queued against the old view.
     */
    override fun onDestroyView() {
        elapsedText?.removeCallbacks(updateElapsed)
        elapsedText = null
        fullscreenProgress = null
        guidedContent = null
        progressPanel = null
        stageText = null
        progressText = null
        loadingSpinner = null
        libraryHint = null
        resultActions = null
        doneButton = null
        backButton = null
        retryButton = null
        backPressedCallback = null
        super.onDestroyView()
    }

    /**
     * Title reads "updating" when a provider id was passed and "syncing" otherwise, matching the
     * Syncing branch of the observer.
     */
    override fun onCreateGuidance(savedInstanceState: Bundle?): Guidance {
        val providerId = arguments?.getString(ARG_PROVIDER_ID)
        val title = if (providerId != null) {
            getString(R.string.sync_updating_provider)
        } else {
            getString(R.string.sync_syncing_provider)
        }

        // Breadcrumb is empty and there is no icon.
        val guidance = Guidance(
            title,
            getString(R.string.sync_please_wait_content),
            "",
            null,
        )
        currentGuidance = guidance
        return guidance
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // No list actions; only button actions are used
    }

    /**
     * Both actions start disabled; enableButtons turns them on per state and adds Retry on error.
     */
    override fun onCreateButtonActions(
        actions: MutableList<GuidedAction>,
        savedInstanceState: Bundle?,
    ) {
        val doneAction = GuidedAction.Builder(requireContext())
            .id(BUTTON_ID_DONE)
            .title(getString(R.string.done))
            .enabled(false)
            .build()
        actions.add(doneAction)

        val backAction = GuidedAction.Builder(requireContext())
            .id(BUTTON_ID_BACK)
            .title(getString(R.string.back))
            .enabled(false)
            .build()
        actions.add(backAction)
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        handleAction(action.id)
    }

    /**
     * Done, Back and Retry from either the guided list or the overlay all arrive here by id.
     */
    private fun handleAction(actionId: Long) {
        when (actionId) {
            // Reports RESULT_OK, then starts MainTvActivity with NEW_TASK and CLEAR_TASK so it
            // becomes the only task content, and finishes this activity.
            BUTTON_ID_DONE -> {
                requireActivity().setResult(Activity.RESULT_OK)
                val intent = Intent(requireContext(), MainTvActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                startActivity(intent)
                requireActivity().finish()
            }
            BUTTON_ID_BACK -> {
                // RESULT_OK is set only after a successful sync; on other states the activity
                // result is left untouched.
                if (viewModel.syncState.value is AddProviderViewModel.SyncState.Success) {
                    requireActivity().setResult(Activity.RESULT_OK)
                }
                @Suppress("DEPRECATION")
                requireActivity().onBackPressed()
            }
            BUTTON_ID_RETRY -> restartSync()
        }
    }

    /**
     * Reads the launch arguments, attaches the state observer, then starts the add or update
     * unless one is already under way.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val providerId = arguments?.getString(ARG_PROVIDER_ID)
        val providerName = arguments?.getString(ARG_PROVIDER_NAME) ?: ""
        val username = arguments?.getString(ARG_USERNAME) ?: ""
        val password = arguments?.getString(ARG_PASSWORD) ?: ""
        val serverUrl = arguments?.getString(ARG_SERVER_URL) ?: ""
        val activationCode = arguments?.getString(ARG_ACTIVATION_CODE)
        val isUpdate = providerId != null

        // Observer bound to the view lifecycle, so states only reach live views.
        viewModel.syncState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is AddProviderViewModel.SyncState.Authenticating -> {
                    updateGuidance(
                        getString(R.string.sync_authenticating),
                        getString(R.string.sync_connecting),
                    )
                    stageText?.text = getString(R.string.sync_connecting)
                    // Empty map renders the count line before any progress has arrived.
                    progressText?.text = ProviderSyncStatus.counts(
                        requireContext(),
                        emptyMap(),
                    )
                    showLoading()
                    enableButtons(done = false, back = false)
                    backPressedCallback?.isEnabled = true
                }
                is AddProviderViewModel.SyncState.Syncing -> {
                    // Same update-or-add title choice as onCreateGuidance, applied again on each
                    // Syncing update.
                    val title =
                        if (isUpdate) {
                            getString(R.string.sync_updating_provider)
                        } else {
                            getString(R.string.sync_syncing_provider)
                        }
                    updateGuidance(title, getString(R.string.sync_large_library_hint))
                    updateProgress(state.progress)
                    showLoading()
                    enableButtons(done = false, back = false)
                    backPressedCallback?.isEnabled = true
                }
                is AddProviderViewModel.SyncState.Success -> {
                    updateGuidance(
                        getString(R.string.sync_complete),
                        getString(R.string.sync_all_content_synced),
                    )
                    showSuccess()
                    enableButtons(done = true, back = true)
                    backPressedCallback?.isEnabled = false
                }
                is AddProviderViewModel.SyncState.Error -> {
                    // The view model's error message becomes the guidance description.
                    updateGuidance(getString(R.string.sync_failed), state.message)
                    showError()
                    // Back is enabled and Retry appended so the user can leave or try again.
                    enableButtons(done = false, back = true, showRetry = true)
                    backPressedCallback?.isEnabled = false
                }
                else -> {}
            }
        }

        // A recreated screen (a configuration change) follows the operation already running
        // instead of issuing the add or update again.
        if (savedInstanceState != null && viewModel.syncState.value !is AddProviderViewModel.SyncState.Idle) return

        // An activation code selects the activation calls; otherwise the credential calls are
        // used.
        if (activationCode != null) {
            // The explicit null check is what smart-casts providerId to String; isUpdate alone
            // does not.
            if (isUpdate && providerId != null) {
                viewModel.updateProviderWithActivationAndSync(providerId, providerName, serverUrl, activationCode)
            } else {
                viewModel.addProviderWithActivationAndSync(providerName, serverUrl, activationCode)
            }
        } else {
            // Runs in the fragment's lifecycleScope, which is cancelled when the fragment is
            // destroyed.
            lifecycleScope.launch {
                // containsKey keeps an absent flag as null instead of letting getBoolean default
                // it to false.
                val rememberPassword =
                    arguments?.takeIf { it.containsKey(ARG_REMEMBER_PASSWORD) }?.getBoolean(ARG_REMEMBER_PASSWORD)
                if (isUpdate && providerId != null) {
                    viewModel.updateProviderAndSync(providerId, providerName, username, password, serverUrl, rememberPassword)
                } else {
                    viewModel.addProviderAndSync(providerName, username, password, serverUrl, rememberPassword)
                }
            }
        }
    }

    /**
     * Writes straight into the leanback guidance TextViews by their library ids on the UI thread;
     * with no view it is a no-op.
     */
    private fun updateGuidance(title: String, description: String) {
        activity?.runOnUiThread {
            view?.findViewById<TextView>(androidx.leanback.R.id.guidance_title)?.text = title
            view?.findViewById<TextView>(androidx.leanback.R.id.guidance_description)?.text = description
        }
    }

    /**
     * Toggles the Done and Back guided actions and adds or removes a Retry action, notifying the
     * adapter at each changed position.
     */
    private fun enableButtons(
        done: Boolean,
        back: Boolean,
        showRetry: Boolean = false,
    ) {
        findButtonActionById(BUTTON_ID_DONE)?.apply {
            isEnabled = done
        }
        notifyButtonActionChanged(findButtonActionPositionById(BUTTON_ID_DONE))
        findButtonActionById(BUTTON_ID_BACK)?.apply {
            isEnabled = back
        }
        notifyButtonActionChanged(findButtonActionPositionById(BUTTON_ID_BACK))
        if (showRetry) {
            // Checked first so repeated Error states never add a second Retry.
            if (findButtonActionById(BUTTON_ID_RETRY) == null) {
                buttonActions.add(
                    GuidedAction.Builder(requireContext())
                        .id(BUTTON_ID_RETRY)
                        .title(getString(R.string.retry))
                        .enabled(true)
                        .build(),
                )
                // The new action was appended, so its position is the last index.
                notifyButtonActionChanged(buttonActions.size - 1)
            }
        } else {
            // Outside the error state any Retry left from a previous failure is removed.
            val retryPos = findButtonActionPositionById(BUTTON_ID_RETRY)
            if (retryPos >= 0) {
                buttonActions.removeAt(retryPos)
                notifyButtonActionChanged(retryPos)
            }
        }
    }

    /**
     * Resets the timer, shows loading and disables the buttons right away, then reissues the same
     * request as onActivityCreated; the observer takes over once new states arrive.
     */
    private fun restartSync() {
        startedAt = 0L
        showLoading()
        enableButtons(done = false, back = false)

        // Decodes the arguments exactly as onActivityCreated does; the two blocks must be kept in
        // step.
        val providerId = arguments?.getString(ARG_PROVIDER_ID)
        val providerName = arguments?.getString(ARG_PROVIDER_NAME) ?: ""
        val username = arguments?.getString(ARG_USERNAME) ?: ""
        val password = arguments?.getString(ARG_PASSWORD) ?: ""
        val serverUrl = arguments?.getString(ARG_SERVER_URL) ?: ""
        val activationCode = arguments?.getString(ARG_ACTIVATION_CODE)
        val isUpdate = providerId != null

        if (activationCode != null) {
            if (isUpdate && providerId != null) {
                viewModel.updateProviderWithActivationAndSync(providerId, providerName, serverUrl, activationCode)
            } else {
                viewModel.addProviderWithActivationAndSync(providerName, serverUrl, activationCode)
            }
        } else {
            lifecycleScope.launch {
                val rememberPassword =
                    arguments?.takeIf { it.containsKey(ARG_REMEMBER_PASSWORD) }?.getBoolean(ARG_REMEMBER_PASSWORD)
                if (isUpdate && providerId != null) {
                    viewModel.updateProviderAndSync(providerId, providerName, username, password, serverUrl, rememberPassword)
                } else {
                    viewModel.addProviderAndSync(providerName, username, password, serverUrl, rememberPassword)
                }
            }
        }
    }

    /**
     * Stage label and per-type fetched counts are both formatted by ProviderSyncStatus from one
     * progress snapshot.
     */
    private fun updateProgress(progress: AddProviderViewModel.SyncProgress) {
        stageText?.text =
            ProviderSyncStatus.stageLabel(requireContext(), progress)
        progressText?.text = ProviderSyncStatus.counts(requireContext(), progress.fetchedCounts)
    }

    /**
     * Safe to call repeatedly: removing before posting keeps a single timer loop, and startedAt is
     * kept unless reset.
     */
    private fun showLoading() {
        if (startedAt == 0L) {
            startedAt = SystemClock.elapsedRealtime()
        }
        elapsedText?.removeCallbacks(updateElapsed)
        elapsedText?.post(updateElapsed)
        guidedContent?.visibility = View.INVISIBLE
        fullscreenProgress?.visibility = View.VISIBLE
        progressPanel?.visibility = View.VISIBLE
        loadingSpinner?.visibility = View.VISIBLE
        libraryHint?.setText(R.string.sync_large_library_hint)
        resultActions?.visibility = View.GONE
    }

    /**
     * Shared by success and error: stops the timer, hides the spinner, sets stage and hint text
     * and shows Done or Retry beside Back.
     */
    private fun showResult(success: Boolean) {
        if (success) {
            // Only on success, so the last received counts stay visible on the result screen.
            viewModel.latestSyncProgress?.let { updateProgress(it) }
        }
        // The last elapsed value stays on screen as the final duration.
        elapsedText?.removeCallbacks(updateElapsed)
        guidedContent?.visibility = View.INVISIBLE
        fullscreenProgress?.visibility = View.VISIBLE
        progressPanel?.visibility = View.VISIBLE
        loadingSpinner?.visibility = View.GONE
        stageText?.setText(if (success) R.string.sync_complete else R.string.sync_failed)
        libraryHint?.text =
            if (success) {
                getString(R.string.sync_library_ready)
            } else {
                (viewModel.syncState.value as? AddProviderViewModel.SyncState.Error)?.message
                    ?: getString(R.string.sync_failed)
            }
        resultActions?.visibility = View.VISIBLE
        doneButton?.visibility = if (success) View.VISIBLE else View.GONE
        retryButton?.visibility = if (!success) View.VISIBLE else View.GONE
        backButton?.visibility = View.VISIBLE
        // Focus goes to Done on success and Retry on failure.
        val initialFocus = if (success) doneButton else retryButton
        initialFocus?.requestFocus()
        // After the next frame, focus is requested again when the button is shown but focus is not
        // inside the result row.
        initialFocus?.post {
            if (view != null && initialFocus.isShown && resultActions?.hasFocus() == false) {
                initialFocus.requestFocus()
            }
        }
    }

    /**
     * Result panel in its failure form, with Retry and Back.
     */
    private fun showError() = showResult(success = false)

    /**
     * Result panel in its success form, with Done, Back and the final counts.
     */
    private fun showSuccess() = showResult(success = true)
}
