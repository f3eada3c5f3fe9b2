/*
 * Lists the channels of one provider that offer catchup as the first step of a guided wizard, and
 * hands the chosen channel on to the program selection step. onCreate starts loadChannels as a
 * coroutine, so the actions may first be built from the empty list and show a single disabled
 * placeholder. When loading ends, updateActions runs again and replaces them with one action per
 * channel. An action's id is the channel's position in channels, so the list and the actions must
 * always be rebuilt together.
 */
package com.pridavo.oneplay.fragments.catchup

import android.os.Bundle
import android.util.Log
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import androidx.lifecycle.lifecycleScope
import com.pridavo.oneplay.R
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.entities.Channel
import com.pridavo.oneplay.ui.guidedstep.CenteredGuidanceStylist
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * Step 1 of Catchup flow: Select a channel.
 * Shows a GuidedStep with a flat list of channels that have catchup enabled.
 */
class CatchupChannelSelectionFragment : GuidedStepSupportFragment() {
    
    /**
     * Catchup-enabled channels sorted by name; onGuidedActionClicked indexes this list by action
     * id, so it must not change without a following updateActions.
     */
    private var channels: List<Channel> = emptyList()
    
    companion object {
        const val ARG_PROVIDER_ID = "provider_id"
        const val ARG_SELECTED_CHANNEL_ID = "selected_channel_id"
        const val ARG_SELECTED_CHANNEL_NAME = "selected_channel_name"
        const val ARG_SELECTED_EPG_CHANNEL_ID = "selected_epg_channel_id"
        
        // A null providerId is stored as null, and loadChannels and onGuidedActionClicked then
        // fall back to the active provider.
        fun newInstance(providerId: String? = null): CatchupChannelSelectionFragment {
            return CatchupChannelSelectionFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PROVIDER_ID, providerId)
                }
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading runs on the lifecycle scope and does not block, so onCreateActions may still see
        // the empty list.
        loadChannels()
    }
    
    override fun onCreateGuidanceStylist(): GuidanceStylist {
        return CenteredGuidanceStylist()
    }
    
    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        return GuidanceStylist.Guidance(
            getString(R.string.catchup_tv),
            getString(R.string.catchup_select_channel),
            getString(R.string.catchup_step_1_of_3),
            null
        )
    }
    
    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // Builds from the current channels, which can still be empty at this point.
        updateActions()
        // The step shows this parameter list once this returns, so it takes the built actions.
        actions.addAll(this.actions)
    }
    
    private fun loadChannels() {
        lifecycleScope.launch {
            try {
                // With no argument and no active provider the coroutine ends quietly, and the
                // placeholder action stays.
                val providerId = arguments?.getString(ARG_PROVIDER_ID)
                    ?: CustomProviderManager.getActiveProvider()?.id
                    ?: return@launch
                
                val channelDao = AppDatabase.getInstance(requireContext()).channelDao()
                
                // Get all channels and filter by hasCatchup
                channels = withContext(Dispatchers.IO) {
                    // The DAO returns a Flow; first() takes only its current snapshot, so later
                    // database changes don't refresh this list.
                    channelDao.getAllByProvider(providerId).first()
                        .filter { it.hasCatchup }
                        .sortedBy { it.name }
                }
                
                Log.d("CatchupChannel", "Loaded ${channels.size} channels with catchup")
                // withContext has returned to the lifecycle scope's thread, so the actions are
                // replaced off the IO dispatcher.
                updateActions()
            } catch (e: Exception) {
                // On failure the previous channels and actions stay as they were, and only the log
                // records it.
                Log.e("CatchupChannel", "Error loading channels", e)
            }
        }
    }
    
    private fun updateActions() {
        val newActions = mutableListOf<GuidedAction>()
        
        if (channels.isEmpty()) {
            // The placeholder's id -1 fails the range check in onGuidedActionClicked, and it is
            // disabled, so it can never select a channel.
            newActions.add(
                GuidedAction.Builder(requireContext())
                    .id(-1L)
                    .title(getString(R.string.catchup_no_channels))
                    .description(getString(R.string.catchup_check_provider))
                    .enabled(false)
                    .build()
            )
        } else {
            // For channels [A, B, C] the ids are 0, 1, 2, and a click on id 1 maps back to B. A
            // channel without epgChannelId gets an empty description.
            channels.forEachIndexed { index, channel ->
                newActions.add(
                    GuidedAction.Builder(requireContext())
                        .id(index.toLong())
                        .title(channel.name)
                        .description(channel.epgChannelId ?: "")
                        .build()
                )
            }
        }
        
        // setActions hands the new list to the adapter that shows it.
        actions = newActions
    }
    
    override fun onGuidedActionClicked(action: GuidedAction) {
        // Rejects the -1 placeholder and any id past the end of the list.
        if (action.id >= 0 && action.id < channels.size) {
            val selectedChannel = channels[action.id.toInt()]
            
            // Go to program selection step
            val nextFragment = CatchupProgramSelectionFragment.newInstance(
                // The provider the channels came from goes on to the next steps.
                providerId = arguments?.getString(ARG_PROVIDER_ID) ?: CustomProviderManager.getActiveProviderSync()?.id,
                channelId = selectedChannel.channelId,
                channelName = selectedChannel.name,
                epgChannelId = selectedChannel.epgChannelId
            )
            // Pushes the next step onto the fragment back stack, so Back returns to this channel
            // list.
            GuidedStepSupportFragment.add(fragmentManager!!, nextFragment)
        }
    }
}
