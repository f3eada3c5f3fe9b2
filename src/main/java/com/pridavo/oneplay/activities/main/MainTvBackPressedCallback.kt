/*
 * Decides what a back press does on the TV main screen by trying handlers in a fixed order and
 * stopping at the first that consumes the event. The destination and visible fragment are read
 * once. The player, EPG and home fragments each get a chance before the drawer takes the press.
 */
package com.pridavo.oneplay.activities.main

import android.util.Log
import androidx.activity.OnBackPressedCallback
import androidx.navigation.NavController
import com.pridavo.oneplay.R
import com.pridavo.oneplay.fragments.home.HomeTvFragment
import com.pridavo.oneplay.fragments.newepg.NewEpgTvFragment
import com.pridavo.oneplay.fragments.player.PlayerTvFragment
import com.pridavo.oneplay.fragments.player.VlcPlayerTvFragment
import com.pridavo.oneplay.utils.getCurrentFragment

/**
 * Back press handling for MainTvActivity.
 *
 * Order of operations:
 *  1. If navigation drawer has focus → show exit confirmation.
 *  2. If player destination → delegate to fragment.
 *  3. If live destination and the EPG fragment handles back → done.
 *  4. If HomeTvFragment is in detail state → exit detail state.
 *  5. If settings_about destination and the back stack pops → done.
 *  6. Default → open navigation drawer.
 */
internal class MainTvBackPressedCallback(
    private val navController: NavController,
    private val activity: MainTvActivity,
) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        // Destination and fragment are read once here, so every later check works from the same
        // snapshot.
        val destId = navController.currentDestination?.id
        val destLabel = navController.currentDestination?.label
        val currentFragment = activity.getCurrentFragment()
        Log.d("MainTvActivity", "====== BACK PRESSED (MainTvActivity callback) ======")
        Log.d("MainTvActivity", "Destination id: $destId, label: $destLabel")
        Log.d("MainTvActivity", "Current fragment: ${currentFragment?.javaClass?.simpleName}")
        Log.d("MainTvActivity", "Navigation has focus: ${activity.binding.navigationSlideView.hasFocus()}")

        // Drawer focus is tested before any destination, so a back press from the drawer never
        // reaches the fragments.
        if (activity.binding.navigationSlideView.hasFocus()) {
            Log.d("MainTvActivity", "Nav drawer is open -> showing exit dialog")
            activity.showExitConfirmationDialog()
            return
        }

        if (destId == R.id.player || destId == R.id.vlc_player) {
            val handled = when (currentFragment) {
                is PlayerTvFragment -> currentFragment.onBackPressed()
                is VlcPlayerTvFragment -> currentFragment.onBackPressed()
                else -> false
            }
            Log.d("MainTvActivity", "Back handled by player fragment: $handled")
            // If the player does not handle back, the press falls through to the later checks
            // instead of returning.
            if (handled) return
        }

        // The EPG handler runs only on the live destination, and a false result falls through.
        if (destId == R.id.live &&
            currentFragment is NewEpgTvFragment &&
            currentFragment.handleBackPressed()
        ) {
            return
        }

        // Only the fragment type is tested here, not the destination id.
        if (currentFragment is HomeTvFragment && currentFragment.isInDetailState()) {
            Log.d("MainTvActivity", "HomeTvFragment is in detail state - calling exitDetailState()")
            currentFragment.exitDetailState()
            return
        }

        // If popping fails, the press falls through to opening the drawer.
        if (destId == R.id.settings_about && navController.popBackStack()) {
            Log.d("MainTvActivity", "Popped Settings About back to Settings")
            return
        }

        Log.d("MainTvActivity", "Opening nav drawer")
        // Focusing the drawer is how it opens, so a second back press then reaches the exit dialog
        // branch at the top.
        activity.binding.navigationSlideView.requestFocus()
    }
}
