/*
 * Lets the user choose between credential login and an activation code for adding or editing a
 * provider, then pushes the matching guided step with the arguments passed through. It keeps the
 * leanback guided view hidden under a custom overlay, and the overlay's two options and the guided
 * actions all call selectMethod. selectedMethodId survives recreation through saved state and
 * decides which option gets focus when the view is built, resumed or shown again. isNavigating
 * blocks repeated pushes and is cleared on each of those same events.
 */
package com.pridavo.oneplay.fragments.providers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import com.pridavo.oneplay.R
import com.pridavo.oneplay.ui.guidedstep.CenteredGuidanceStylist

class AuthMethodSelectionGuidedFragment : GuidedStepSupportFragment() {

    /**
     * Defaults to credentials and is updated by each choice, so coming back focuses the option
     * that was picked.
     */
    private var selectedMethodId: Long = ACTION_ID_CREDENTIALS
    private var isNavigating = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getLong with the current value as default keeps it when the key is absent; the elvis
        // operator covers a null bundle.
        selectedMethodId = savedInstanceState?.getLong(KEY_SELECTED_METHOD, selectedMethodId)
            ?: selectedMethodId
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val guidedView = requireNotNull(super.onCreateView(inflater, container, savedInstanceState))
        isNavigating = false
        guidedView.visibility = View.INVISIBLE

        val root = FrameLayout(requireContext())
        root.addView(guidedView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        val overlay = inflater.inflate(R.layout.view_auth_method_tv, root, false)
        root.addView(overlay)
        overlay.findViewById<View>(R.id.auth_credentials_option).setOnClickListener {
            selectMethod(ACTION_ID_CREDENTIALS)
        }
        overlay.findViewById<View>(R.id.auth_activation_option).setOnClickListener {
            selectMethod(ACTION_ID_ACTIVATION_CODE)
        }
        // Posted so focus lands after attach; the view === root check drops posts from a view that
        // has since been replaced.
        root.post {
            if (view === root) {
                overlay.findViewById<View>(
                    if (selectedMethodId == ACTION_ID_ACTIVATION_CODE) {
                        R.id.auth_activation_option
                    } else {
                        R.id.auth_credentials_option
                    }
                ).requestFocus()
            }
        }
        return root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong(KEY_SELECTED_METHOD, selectedMethodId)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        isNavigating = false
        restoreMethodFocus()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Being shown again gets the same flag reset and refocus as onResume.
        if (!hidden) {
            isNavigating = false
            restoreMethodFocus()
        }
    }

    private fun restoreMethodFocus() {
        val root = view ?: return
        root.post {
            // Skips when the view was replaced, the fragment is hidden, or a choice is already
            // under way, so focus is not pulled back during a push.
            if (view !== root || isHidden || isNavigating) return@post
            root.findViewById<View>(
                if (selectedMethodId == ACTION_ID_ACTIVATION_CODE) {
                    R.id.auth_activation_option
                } else {
                    R.id.auth_credentials_option
                }
            )?.requestFocus()
        }
    }

    override fun onCreateGuidanceStylist(): GuidanceStylist = CenteredGuidanceStylist()

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        // The title switches between edit and add by the edit-mode argument; there is no
        // breadcrumb text and no icon.
        val titleRes = if (arguments?.getBoolean(ARG_IS_EDIT_MODE) == true) {
            R.string.auth_edit_provider
        } else {
            R.string.auth_add_provider
        }
        return GuidanceStylist.Guidance(
            getString(titleRes),
            getString(R.string.auth_choose_auth_method),
            "",
            null
        )
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // The action ids equal the method constants, so onGuidedActionClicked passes action.id
        // straight to selectMethod.
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_ID_CREDENTIALS)
                .title(getString(R.string.auth_credentials))
                .description(getString(R.string.auth_credentials_desc))
                .build()
        )
        actions.add(
            GuidedAction.Builder(requireContext())
                .id(ACTION_ID_ACTIVATION_CODE)
                .title(getString(R.string.auth_activation_code))
                .description(getString(R.string.auth_activation_code_desc))
                .build()
        )
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        selectMethod(action.id)
    }

    private fun selectMethod(actionId: Long) {
        // The first call wins; later calls do nothing until resume, show or a new view clears
        // isNavigating.
        if (isNavigating) return
        isNavigating = true
        selectedMethodId = actionId
        when (actionId) {
            ACTION_ID_CREDENTIALS -> {
                // The credentials step receives username and password, and the activation step the
                // activation code; both receive provider id, name and domain.
                val fragment = CredentialsAuthGuidedFragment.newInstance(
                    arguments?.getString(ARG_PROVIDER_ID),
                    arguments?.getString(ARG_PROVIDER_NAME),
                    arguments?.getString(ARG_DOMAIN),
                    arguments?.getString(ARG_USERNAME),
                    arguments?.getString(ARG_PASSWORD)
                )
                fragmentManager?.let {
                    GuidedStepSupportFragment.add(it, fragment, R.id.guidedstep_container)
                }
            }
            ACTION_ID_ACTIVATION_CODE -> {
                val fragment = ActivationCodeAuthGuidedFragment.newInstance(
                    providerId = arguments?.getString(ARG_PROVIDER_ID),
                    providerName = arguments?.getString(ARG_PROVIDER_NAME),
                    domain = arguments?.getString(ARG_DOMAIN),
                    activationCode = arguments?.getString(ARG_ACTIVATION_CODE)
                )
                fragmentManager?.let {
                    GuidedStepSupportFragment.add(it, fragment, R.id.guidedstep_container)
                }
            }
        }
    }

    companion object {
        private const val KEY_SELECTED_METHOD = "selected_method"

        const val ACTION_ID_CREDENTIALS = 1L
        const val ACTION_ID_ACTIVATION_CODE = 2L

        /**
         * The id, name, domain and activation code keys use the same strings as in
         * ActivationCodeAuthGuidedFragment.
         */
        const val ARG_PROVIDER_ID = "provider_id"
        const val ARG_PROVIDER_NAME = "provider_name"
        const val ARG_DOMAIN = "domain"
        const val ARG_USERNAME = "username"
        const val ARG_PASSWORD = "password"
        const val ARG_ACTIVATION_CODE = "activation_code"
        const val ARG_IS_EDIT_MODE = "is_edit_mode"

        /**
         * Edit mode only changes the guidance title; all other values are passed on to the chosen
         * step.
         */
        fun newInstance(
            providerId: String? = null,
            providerName: String? = null,
            domain: String? = null,
            username: String? = null,
            password: String? = null,
            activationCode: String? = null,
            isEditMode: Boolean = false
        ): AuthMethodSelectionGuidedFragment =
            AuthMethodSelectionGuidedFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PROVIDER_ID, providerId)
                    putString(ARG_PROVIDER_NAME, providerName)
                    putString(ARG_DOMAIN, domain)
                    putString(ARG_USERNAME, username)
                    putString(ARG_PASSWORD, password)
                    putString(ARG_ACTIVATION_CODE, activationCode)
                    putBoolean(ARG_IS_EDIT_MODE, isEditMode)
                }
            }
    }
}
