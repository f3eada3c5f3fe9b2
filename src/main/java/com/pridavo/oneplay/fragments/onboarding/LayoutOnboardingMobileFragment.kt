/*
 * Implements the same three-step layout onboarding as an ordinary fragment for touch screens, with
 * its own paging instead of a leanback base. showPage is the single path for navigation: it
 * records the page, clears the content container, redraws the dot row and inflates the welcome,
 * selection or confirmation layout. Buttons, dots and the back callback all change pages through
 * showPage. selectedLayout, MOBILE by default, carries the card choice to the final page, whose
 * Finish button saves it and restarts the app.
 */
package com.pridavo.oneplay.fragments.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.LayoutOnboardingMobileActivity
import com.pridavo.oneplay.utils.BrandingManager
import com.pridavo.oneplay.utils.UserPreferences

/**
 * Onboarding for layout selection (Mobile version)
 */
class LayoutOnboardingMobileFragment : Fragment() {

    private var currentPage = 0
    private var selectedLayout: UserPreferences.LayoutMode = UserPreferences.LayoutMode.MOBILE
    private var contentContainer: FrameLayout? = null
    private var dotIndicators: LinearLayout? = null

    // Handle back button
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (currentPage > 0) {
                showPage(currentPage - 1)
            }
            // On first page (page 0), back button does nothing (stays on welcome page)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_layout_onboarding_mobile, container, false)
    }

    /**
     * The container and dot row are looked up before showPage(0), because showPage does nothing
     * without a container. The callback is tied to the view lifecycle, so it stops intercepting
     * once the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        contentContainer = view.findViewById(R.id.content_container)
        dotIndicators = view.findViewById(R.id.dot_indicators)

        // Register back press callback
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backPressedCallback
        )

        // Show first page
        showPage(0)
    }

    /**
     * currentPage is set first because updateDotIndicators reads it to pick the active dot. A page
     * outside 0 to 2 still redraws the dots but leaves the content empty.
     */
    private fun showPage(page: Int) {
        currentPage = page
        contentContainer?.let { container ->
            container.removeAllViews()

            updateDotIndicators()

            when (page) {
                0 -> showWelcomePage(container)
                1 -> showLayoutSelectionPage(container)
                2 -> showAllSetPage(container)
            }
        }
    }

    private fun showWelcomePage(container: ViewGroup) {
        val view = LayoutInflater.from(requireContext()).inflate(
            R.layout.onboarding_mobile_page_welcome,
            container,
            false
        )

        // Set provider logo
        val logoView = view.findViewById<ImageView>(R.id.iv_onboarding_logo)
        BrandingManager.setProviderLogoLarge(requireContext(), logoView)

        // Set text
        view.findViewById<TextView>(R.id.tv_welcome_title).text =
            getString(R.string.onboarding_welcome_title)
        view.findViewById<TextView>(R.id.tv_welcome_description).text =
            getString(R.string.onboarding_welcome_description, BrandingManager.getAppName(requireContext()))

        // Get Started button
        view.findViewById<Button>(R.id.btn_get_started).setOnClickListener {
            showPage(1)
        }

        container.addView(view)
    }

    /**
     * Card taps only change selectedLayout and repaint; moving on needs the Continue button. Local
     * card references are enough because the listeners capture them and the page is rebuilt on
     * each visit.
     */
    private fun showLayoutSelectionPage(container: ViewGroup) {
        val view = LayoutInflater.from(requireContext()).inflate(
            R.layout.onboarding_mobile_page_layout_selection,
            container,
            false
        )

        val tvCard = view.findViewById<LinearLayout>(R.id.card_tv_layout)
        val mobileCard = view.findViewById<LinearLayout>(R.id.card_mobile_layout)

        // Set initial selection (Mobile is default)
        updateCardSelection(tvCard, mobileCard)

        tvCard.setOnClickListener {
            selectedLayout = UserPreferences.LayoutMode.TV
            updateCardSelection(tvCard, mobileCard)
        }

        mobileCard.setOnClickListener {
            selectedLayout = UserPreferences.LayoutMode.MOBILE
            updateCardSelection(tvCard, mobileCard)
        }

        // Continue button
        view.findViewById<Button>(R.id.btn_continue).setOnClickListener {
            showPage(2)
        }

        container.addView(view)
    }

    private fun showAllSetPage(container: ViewGroup) {
        val view = LayoutInflater.from(requireContext()).inflate(
            R.layout.onboarding_mobile_page_all_set,
            container,
            false
        )

        // Reads selectedLayout when page 2 is built, so changing the card on page 1 shows up on
        // the next visit.
        val layoutName = when (selectedLayout) {
            UserPreferences.LayoutMode.TV -> getString(R.string.app_layout_tv)
            UserPreferences.LayoutMode.MOBILE -> getString(R.string.app_layout_mobile)
            else -> getString(R.string.app_layout_mobile)
        }
        view.findViewById<TextView>(R.id.tv_selected_layout).text =
            getString(R.string.onboarding_selected_layout, layoutName)

        // Finish button
        view.findViewById<Button>(R.id.btn_finish).setOnClickListener {
            // Saved before the restart so the app comes back in the chosen layout. If the host is
            // not a LayoutOnboardingMobileActivity, the as? cast gives null and only the save
            // happens.
            UserPreferences.setLayoutMode(selectedLayout)

            // Restart the app with the new layout
            val hostActivity = activity as? LayoutOnboardingMobileActivity
            hostActivity?.restartApp()
        }

        container.addView(view)
    }

    private fun updateCardSelection(tvCard: LinearLayout, mobileCard: LinearLayout) {
        if (selectedLayout == UserPreferences.LayoutMode.TV) {
            tvCard.setBackgroundResource(R.drawable.bg_onboarding_card_selected)
            mobileCard.setBackgroundResource(R.drawable.bg_onboarding_card_unselected)
        } else {
            tvCard.setBackgroundResource(R.drawable.bg_onboarding_card_unselected)
            mobileCard.setBackgroundResource(R.drawable.bg_onboarding_card_selected)
        }
    }

    /**
     * Rebuilds all three dots on every page change. Sizes are in dp scaled by screen density: at
     * density 2.0 the active dot is 10 × 2 = 20 px square and inactive dots are 16 px, each with 8
     * px margins on both sides.
     */
    private fun updateDotIndicators() {
        dotIndicators?.let { container ->
            container.removeAllViews()

            // Create 3 dots (one for each page)
            for (i in 0 until 3) {
                val dot = View(requireContext())
                val size = if (i == currentPage) 10 else 8
                val params = LinearLayout.LayoutParams(
                    (size * dot.resources.displayMetrics.density).toInt(),
                    (size * dot.resources.displayMetrics.density).toInt()
                )
                params.marginStart = (4 * dot.resources.displayMetrics.density).toInt()
                params.marginEnd = (4 * dot.resources.displayMetrics.density).toInt()
                dot.layoutParams = params

                // Set background based on selection
                dot.setBackgroundResource(
                    if (i == currentPage) R.drawable.dot_indicator_active
                    else R.drawable.dot_indicator_inactive
                )

                // Make dots clickable
                dot.setOnClickListener {
                    // Each dot captures its own i, so a tap jumps straight to that page, even past
                    // the Continue button.
                    showPage(i)
                }

                container.addView(dot)
            }
        }
    }
}
