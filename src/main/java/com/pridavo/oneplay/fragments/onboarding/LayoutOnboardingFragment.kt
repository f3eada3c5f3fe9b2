/*
 * Runs a three-page leanback onboarding flow on TV that lets the user choose between the TV and
 * mobile layouts, saves the choice and restarts the app. The base fragment drives paging and calls
 * onPageChanged, which empties the single content container and inflates the welcome, selection or
 * confirmation page. While page 1 is shown, its two cards are kept in fields so
 * handleKeyOnLayoutPage can move the selection with the D-pad. selectedLayout is shared by the key
 * handler, the card clicks, the confirmation page and onFinishFragment, which persists it.
 */
package com.pridavo.oneplay.fragments.onboarding

import android.animation.Animator
import android.animation.AnimatorSet
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.leanback.app.OnboardingSupportFragment

import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.LayoutOnboardingActivity
import com.pridavo.oneplay.utils.BrandingManager
import com.pridavo.oneplay.utils.UserPreferences

/**
 * Onboarding screen for layout selection
 */
class LayoutOnboardingFragment : OnboardingSupportFragment() {

    /**
     * Holds the page index last reported to onPageChanged. It is readable from outside so key
     * handling can be limited to the selection page, but only this class writes it.
     */
    var currentPage = 0
        private set
    /**
     * Starts as TV and survives page changes, so going back to page 1 and forward again keeps the
     * earlier pick.
     */
    private var selectedLayout: UserPreferences.LayoutMode = UserPreferences.LayoutMode.TV
    /**
     * The cards exist only while page 1 is shown. When they are null, handleKeyOnLayoutPage
     * returns false.
     */
    private var tvCard: LinearLayout? = null
    private var mobileCard: LinearLayout? = null
    private var contentContainer: FrameLayout? = null
    /**
     * Lazy, so getString runs only when the base fragment first asks for a title, once a context
     * is attached. Indices 0 to 2 line up with getPageCount.
     */
    private val pageTitles: Array<String> by lazy {arrayOf(getString(R.string.onboarding_welcome_title), getString(R.string.onboarding_layout_title), getString(R.string.onboarding_ready_title))}
    private val pageDescriptions: Array<String> by lazy {arrayOf(getString(R.string.onboarding_welcome_description, BrandingManager.getAppName(requireContext())), getString(R.string.onboarding_layout_description), getString(R.string.onboarding_ready_description))}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.setBackgroundColor(Color.BLACK)

        setArrowColor(ContextCompat.getColor(requireContext(), R.color.primary))
        setDotBackgroundColor(ContextCompat.getColor(requireContext(), R.color.primary))
        setTitleViewTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
        setDescriptionViewTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))

        return view
    }

    /**
     * Must match the sizes of pageTitles and pageDescriptions. Raising it alone would make
     * getPageTitle index past the arrays.
     */
    override fun getPageCount() = 3

    override fun getPageTitle(pageIndex: Int) = pageTitles[pageIndex]

    override fun getPageDescription(pageIndex: Int) = pageDescriptions[pageIndex]

    override fun onCreateBackgroundView(inflater: LayoutInflater, container: ViewGroup) =
        View(requireContext()).apply {
            setBackgroundColor(Color.BLACK)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

    override fun onCreateForegroundView(inflater: LayoutInflater, container: ViewGroup): View? = null

    /**
     * Builds the one container that every page is inflated into. Page 0 is added here so content
     * exists before any page change, and onPageChanged later swaps the child.
     */
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View {
        contentContainer = FrameLayout(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        showWelcomePage(contentContainer!!)
        return contentContainer!!
    }

    /**
     * An empty AnimatorSet runs nothing, so the content appears without an entry animation.
     */
    override fun onCreateEnterAnimation(): Animator {
        // Disable default enter animation
        return AnimatorSet()
    }

    /**
     * Rebuilds the content from scratch instead of keeping page views alive, so each visit to a
     * page inflates a fresh layout.
     */
    override fun onPageChanged(newPage: Int, previousPage: Int) {
        currentPage = newPage
        contentContainer?.let { container ->
            container.removeAllViews()

            // Reset card references when leaving layout selection page
            if (newPage != 1) {
                tvCard = null
                mobileCard = null
            }

            when (newPage) {
                0 ->
                    showWelcomePage(container)
                1 -> showLayoutSelectionPage(container)
                2 -> showAllSetPage(container)
            }
        }
    }

    /**
     * On page 1, this consumes left, right, centre and enter: left picks TV, right picks mobile,
     * and centre or enter advance. Both key down and key up return true so neither is passed on,
     * but only key down acts. Other keys, or any other page, return false for normal handling.
     * Example: pressing right on page 1 sets MOBILE, repaints the cards and returns true.
     */
    fun handleKeyOnLayoutPage(keyCode: Int, action: Int): Boolean {
        if (currentPage != 1) return false
        val tvCard = this.tvCard ?: return false
        val mobileCard = this.mobileCard ?: return false

        // Handle D-pad keys
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
            || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
            || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        selectedLayout = UserPreferences.LayoutMode.TV
                        updateCardSelection(tvCard, mobileCard)
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        selectedLayout = UserPreferences.LayoutMode.MOBILE
                        updateCardSelection(tvCard, mobileCard)
                    }
                    KeyEvent.KEYCODE_DPAD_CENTER,
                    KeyEvent.KEYCODE_ENTER -> {
                        // Move to next page
                        moveToNextPage()
                    }
                }
            }
            return true
        }

        return false
    }

    private fun showWelcomePage(container: ViewGroup) {
        val view = LayoutInflater.from(requireContext()).inflate(
            R.layout.onboarding_page_welcome,
            container,
            false
        )

        val logoView = view.findViewById<ImageView>(R.id.iv_onboarding_logo)
        BrandingManager.setProviderLogoLarge(requireContext(), logoView)

        container.addView(view)
    }

    private fun showLayoutSelectionPage(container: ViewGroup) {
        val view = LayoutInflater.from(requireContext()).inflate(
            R.layout.onboarding_page_layout_selection,
            container,
            false
        )

        // Stored in fields so handleKeyOnLayoutPage can reach them. With focus disabled below, the
        // selection is shown only through the backgrounds that updateCardSelection sets.
        tvCard = view.findViewById(R.id.card_tv_layout)
        mobileCard = view.findViewById(R.id.card_mobile_layout)

        // Make cards non-focusable so they don't receive focus
        tvCard!!.isFocusable = false
        mobileCard!!.isFocusable = false

        // Set initial selection visual (TV is default)
        updateCardSelection(tvCard!!, mobileCard!!)

        // Click listeners for touch support - clicking also moves to next page
        tvCard!!.setOnClickListener {
            // A tap selects and advances in one step, whereas D-pad left and right only select.
            selectedLayout = UserPreferences.LayoutMode.TV
            updateCardSelection(tvCard!!, mobileCard!!)
            moveToNextPage()
        }

        mobileCard!!.setOnClickListener {
            selectedLayout = UserPreferences.LayoutMode.MOBILE
            updateCardSelection(tvCard!!, mobileCard!!)
            moveToNextPage()
        }

        container.addView(view)
    }

    private fun showAllSetPage(container: ViewGroup) {
        val view = LayoutInflater.from(requireContext()).inflate(
            R.layout.onboarding_page_all_set,
            container,
            false
        )

        val selectedTextView = view.findViewById<TextView>(R.id.tv_selected_layout)
        val layoutName = when (selectedLayout) {
            UserPreferences.LayoutMode.TV -> getString(R.string.app_layout_tv)
            UserPreferences.LayoutMode.MOBILE -> getString(R.string.app_layout_mobile)
            else -> getString(R.string.app_layout_tv)
        }
        selectedTextView.text = getString(R.string.onboarding_selected_layout, layoutName)

        container.addView(view)
    }

    /**
     * Exactly one card gets the selected background: the TV card when selectedLayout is TV, and
     * the mobile card for any other value.
     */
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
     * Runs when the user completes the last page. The choice is saved before the restart so the
     * restarted app reads it. If the host is not a LayoutOnboardingActivity, the as? cast gives
     * null and no restart happens.
     */
    override fun onFinishFragment() {
        super.onFinishFragment()
        UserPreferences.setLayoutMode(selectedLayout)

        // Restart the app with the new layout
        val hostActivity = activity as? LayoutOnboardingActivity
        hostActivity?.restartApp()
    }
}
