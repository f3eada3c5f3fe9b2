/*
 * Builds the multiscreen context menu, opens the multiscreen search screen and shows the channel
 * overlay for the fullscreen player. The context menu asks MultiscreenManager which options apply
 * to a cell, turns them into clickable rows and hands the chosen option back to the manager. The
 * overlay takes its channel list and paging boundaries from NewEpgTvFragment's shared state, with
 * channelsList as a fallback. A coroutine then loads the current EPG program for each shown
 * channel and refreshes the overlay when any program changed.
 */
package com.pridavo.oneplay.activities

import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.base.BaseActivity
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.fragments.newepg.NewEpgTvFragment
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.player.MultiscreenManager
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.views.player.ChannelOverlayView
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FullscreenPlayerActivity : BaseActivity() {
    
    private lateinit var controlsRoot: View
    /**
     * Both lateinit views must be assigned before showChannelOverlay runs, because it reads them
     * without checks and would otherwise throw UninitializedPropertyAccessException.
     */
    private lateinit var channelOverlay: ChannelOverlayView
    
    
    // Current Channel & Program Info
    private var currentChannel: Channel? = null
    private var currentProgram: Program? = null
    
    // Multiscreen Mode State
    private var isInMultiscreenMode = false
    /**
     * While this is null, showMultiscreenContextMenu returns at once and shows nothing.
     */
    private var multiscreenManager: MultiscreenManager? = null

    /**
     * Used by showChannelOverlay only when NewEpgTvFragment.currentChannels is empty.
     */
    private var channelsList: ArrayList<Channel>? = null // Full list for switching
    private var channelFocusRunnable: Runnable? = null
    /**
     * The handler is bound to the main looper, so its pending focus callback can be removed before
     * the overlay opens.
     */
    private val channelFocusHandler = Handler(Looper.getMainLooper())

    // Channel pagination state
    private var channelsPaginationRepository: EpgRepository? = null
    /**
     * channelsOffset is the global index just past the shown page: with channelStartOffset 100 and
     * 50 channels shown it becomes 150, and that value is passed to the repository.
     */
    private var channelsOffset = 0
    private var channelStartOffset = 0
    private var hasMoreChannels = false
    private var hasEarlierChannels = false

    // Track whether the multiscreen search overlay is currently visible
    private var multiscreenSearchOpen = false

    // Launcher for the dedicated MultiscreenSearchActivity
    private val multiscreenSearchLauncher: androidx.activity.result.ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The callback ignores the result and only clears the flag, so the flag resets however
            // the search screen closes.
            multiscreenSearchOpen = false
        }

    companion object {
        private const val TAG = "FullscreenPlayerActivity"
    }



    private fun showMultiscreenContextMenu(cellIndex: Int? = null) {
        // Show multiscreen context menu
        val manager = multiscreenManager ?: return

        // When no cell is given, the manager's selected cell is used. It is selected again so that
        // the menu options and handleMenuOption both refer to the same index.
        val targetIndex = cellIndex ?: manager.getSelectedIndex()
        manager.selectCell(targetIndex)

        val menuOptions = manager.getMenuOptions(targetIndex)

        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.dialog_multiscreen_menu)
        dialog.setCancelable(true)

        
        // Add menu items based on available options
        val menuContainer = dialog.findViewById<android.widget.LinearLayout>(R.id.menu_container)
        
        // Phone UI: Make menu full width with larger padding
        if (isPhoneUi()) {
            val layoutParams = menuContainer.layoutParams
            layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
            menuContainer.layoutParams = layoutParams
            // Padding is converted from dp to pixels: at density 2.0 this gives 32, 24, 32 and 40
            // px.
            menuContainer.setPadding(
                (16 * resources.displayMetrics.density).toInt(),
                (12 * resources.displayMetrics.density).toInt(),
                (16 * resources.displayMetrics.density).toInt(),
                (20 * resources.displayMetrics.density).toInt()
            )
        }
        
        // Any option missing from this map is shown by its enum name instead.
        val menuTextMap = mapOf(
            MultiscreenManager.MenuOption.ADD_SCREEN to "Add screen",
            MultiscreenManager.MenuOption.SEARCH_AND_ADD to "Search and add",
            MultiscreenManager.MenuOption.CHANGE_CHANNEL to "Change channel",
            MultiscreenManager.MenuOption.PAUSE to "Pause",
            MultiscreenManager.MenuOption.RESUME to "Resume",
            MultiscreenManager.MenuOption.ENLARGE_SCREEN to "Enlarge screen",
            MultiscreenManager.MenuOption.RESTORE_LAYOUT to "Restore layout",
            MultiscreenManager.MenuOption.FULL_SCREEN to "Full screen",
            MultiscreenManager.MenuOption.REMOVE_SCREEN to "Remove screen"
        )
        
        menuOptions.forEachIndexed { index, option ->
            val textView = layoutInflater.inflate(R.layout.item_multiscreen_menu, menuContainer, false) as android.widget.TextView
            textView.text = menuTextMap[option] ?: option.name
            
            // Phone UI: Larger touch targets for menu items
            if (isPhoneUi()) {
                textView.textSize = 16f
                textView.minHeight = (48 * resources.displayMetrics.density).toInt()
                textView.gravity = android.view.Gravity.CENTER_VERTICAL
            }
            
            // The dialog is dismissed before the manager acts, so a follow-up screen such as the
            // search activity is not covered by this menu.
            textView.setOnClickListener {
                dialog.dismiss()
                manager.handleMenuOption(option, targetIndex)
            }
            menuContainer.addView(textView)
            
            // Request focus on first item
            if (index == 0) {
                // Posting defers the focus request until the row is attached and laid out, so the
                // first option takes D-pad focus.
                textView.post {
                    textView.requestFocus()
                }
            }
        }
        
        dialog.show()
        // The window attributes are changed after show(), when the dialog's window exists with its
        // final layout.
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            val params = attributes
            params.width = if (isPhoneUi()) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = if (isPhoneUi()) {
                Gravity.BOTTOM  // Phone: menu anchored at the bottom
            } else {
                Gravity.CENTER_VERTICAL or Gravity.END  // TV/Tablet: docked to right side, vertically centered
            }
            // Phone: full width
            // TV/Tablet: moderate margins from edges for docked appearance
            params.horizontalMargin = if (isPhoneUi()) 0f else 0.02f
            // The modified params must be assigned back for the window to apply them.
            // horizontalMargin is a fraction of the screen width, so 0.02 offsets the docked menu
            // by 2 percent.
            attributes = params
        }
    }
    
    private fun isPhoneUi(): Boolean {
        return com.pridavo.oneplay.utils.DeviceTypeDetector.isMobile(this)
    }

    private fun showMultiscreenSearchDialog() {
        // Launches the full-screen MultiscreenSearchActivity for adding channels in multiscreen mode
        multiscreenSearchOpen = true
        val intent = Intent(this, MultiscreenSearchActivity::class.java)
        multiscreenSearchLauncher.launch(intent)
    }

    private fun showChannelOverlay() {
        // Controls are hidden without animation so they are not still visible behind the overlay.
        hideControls(animate = false)
        
        // Configure overlay for single vs multiscreen mode
        // Single mode: keep open after selection
        // Multiscreen mode: close after selection
        channelOverlay.setKeepOpenOnSelection(!isInMultiscreenMode)
        
        // Keep focus out of the player controls while the overlay is open
        (controlsRoot as? ViewGroup)?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        // Blocking descendant focus alone still lets the root take focus, so the root is also made
        // unfocusable.
        controlsRoot.isFocusable = false
        
        // Use the channels from NewEpgTvFragment - fall back to channelsList if empty
        val sourceChannels = when {
            // NewEpgTvFragment's list has priority. When it is used, the same Channel objects are
            // shared, so the program updates below also change that list.
            NewEpgTvFragment.currentChannels.isNotEmpty() -> NewEpgTvFragment.currentChannels
            channelsList?.isNotEmpty() == true -> channelsList!!
            else -> emptyList()
        }
        
        val channelsToShow = sourceChannels
        
        // Nothing to show without channels
        if (channelsToShow.isEmpty()) {
            // The method returns before the repository is created or any paging state is touched.
            showToast(getString(R.string.toast_no_channels))
            return
        }
        
        // Setup offline repository for channel pagination
        if (channelsPaginationRepository == null) {
            // The offline repository is created once and reused by later calls.
            val db = AppDatabase.getInstance(this)
            channelsPaginationRepository = EpgRepository.offline(db)
        }
        
        // Cancel any pending focus callback
        channelFocusRunnable?.let { channelFocusHandler.removeCallbacks(it) }

        // Get selected category name for the overlay
        val categoryNameToShow = NewEpgTvFragment.selectedCategoryName

        channelOverlay.show(channelsToShow, currentChannel, currentProgram, categoryNameToShow)
        
        Log.d(TAG, "showChannelOverlay - channels=${channelsToShow.size}, currentChannel=${currentChannel?.name}")
        
        // Setup pagination boundaries - check all boundaries for "load earlier" support
        hasMoreChannels = NewEpgTvFragment.hasMoreChannels()
        hasEarlierChannels = NewEpgTvFragment.hasEarlierChannels()
        // Paging boundaries are copied from NewEpgTvFragment every time the overlay opens, so each
        // open reflects the fragment's current page.
        channelStartOffset = NewEpgTvFragment.channelStartOffset
        
        // Set offset to match where we are in the global list
        channelsOffset = channelStartOffset + channelsToShow.size
        
        Log.d(TAG, "Pagination state - hasMore: $hasMoreChannels, hasEarlier: $hasEarlierChannels, startOffset: $channelStartOffset, offset: $channelsOffset")
        
        // Enable "load earlier" if we're not at the beginning
        channelOverlay.setHasEarlierChannels(hasEarlierChannels)
        
        // Fetch current programs in background
        lifecycleScope.launch {
            // The coroutine is tied to the activity lifecycle and stops with it. Without an active
            // provider, neither the paging offset nor the programs are updated.
            val provider = CustomProviderManager.getActiveProvider() ?: return@launch
            
            // Initialize repository offset for scrolling
            val categoryId = NewEpgTvFragment.selectedCategoryId
            channelsPaginationRepository?.setPaginationOffset(provider.id, categoryId, channelsOffset)
            
            try {
                 val db = AppDatabase.getInstance(this@FullscreenPlayerActivity)
                 // Channels are keyed by epgChannelId, falling back to id, and the same key is
                 // used below to look up each channel's program.
                 val epgChannelIds = channelsToShow.map { it.epgChannelId ?: it.id }
                 val now = System.currentTimeMillis()
                 
                 // Fetch EPG in background thread
                 val epgPrograms = withContext(Dispatchers.IO) {
                     // Only the database query runs on the IO dispatcher. The mutations and the
                     // overlay refresh stay on the coroutine's own thread.
                     db.epgProgramDao().getCurrentPrograms(provider.id, epgChannelIds, now)
                 }
                 // If the query returns several rows for one channel, firstOrNull below takes the
                 // first in returned order.
                 val epgByChannel = epgPrograms.groupBy { it.channelId }
                 
                 // Update on Main Thread
                 // Verify we are still on the same provider
                 val currentProv = CustomProviderManager.getActiveProvider()
                 // If the active provider changed during the query, the results belong to the old
                 // provider and are discarded.
                 if (currentProv?.id != provider.id) return@launch
                 
                 var updatedCount = 0
                 channelsToShow.forEach { channel ->
                      val channelId = channel.epgChannelId ?: channel.id
                      val prog = epgByChannel[channelId]?.firstOrNull()
                      val newProgram = prog?.let { 
                          // The EPG row becomes a Program with its id as a string, the overlay
                          // channel's id, and its start and end times as Dates.
                          Program(
                              it.id.toString(), 
                              channel.id, 
                              it.title, 
                              it.description, 
                              Date(it.startTime), 
                              Date(it.endTime)
                          ) 
                      }
                      
                      // Update only when the current program changed
                      if (channel.currentProgram != newProgram) {
                          // A channel with no current EPG row gets null here, which clears a
                          // previously shown program.
                          channel.currentProgram = newProgram
                          updatedCount++
                      }
                 }
                 
                 // The overlay is redrawn only when at least one channel's program actually
                 // changed, which avoids needless refreshes on reopen.
                 if (updatedCount > 0) {
                     channelOverlay.refreshChannels()
                 }
                 
             } catch (e: Exception) {
                 // On any failure the overlay keeps the programs it already had.
                 Log.w(TAG, "Error loading current programs for channels", e)
             }
        }
    }

}
