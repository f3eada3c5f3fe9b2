package com.pridavo.oneplay.utils

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.PlayerActivity
import com.pridavo.oneplay.models.Video

object PlayerNavigationHelper {
    
    /**
     * Launch player as activity (for Activity contexts)
     */
    fun launchPlayer(
        context: Context,
        id: String,
        title: String,
        subtitle: String,
        videoType: Video.Type,
        startFromBeginning: Boolean = false
    ) {
        val intent = Intent(context, PlayerActivity::class.java).apply {
            putExtra("id", id)
            putExtra("title", title)
            putExtra("subtitle", subtitle)
            // The cast selects the Parcelable overload of putExtra. It throws ClassCastException
            // if a Video.Type is not Parcelable.
            putExtra("videoType", videoType as Parcelable)
            putExtra("startFromBeginning", startFromBeginning)
        }
        context.startActivity(intent)
    }
    
    /**
     * Navigate to player using NavController (for Fragment contexts)
     */
    fun navigateToPlayer(
        navController: NavController,
        id: String,
        title: String,
        subtitle: String,
        videoType: Video.Type
    ) {
        // Check if vlc_player exists in the current navigation graph
        var useVlc = false
        // findNode returns null when the id is absent. The catch also covers a NavController that
        // has no graph set, whose graph getter throws.
        try {
            // Try to find the vlc_player in the current graph
            val vlcDestination = navController.graph.findNode(R.id.vlc_player)
            useVlc = vlcDestination != null
        } catch (e: Exception) {
            // Destination doesn't exist, use regular player
            useVlc = false
        }
        
        val targetDestination = if (useVlc) {
            // The when is used as an expression, so it must cover every Video.Type. A new subtype
            // needs a branch here.
            val useVlcPlayer = when (videoType) {
                is Video.Type.Movie ->
                    UserPreferences.moviesPlayerType == UserPreferences.PlayerType.VLC
                is Video.Type.Episode ->
                    UserPreferences.tvShowsPlayerType == UserPreferences.PlayerType.VLC
            }
            
            // VLC is chosen only when the graph contains vlc_player and the user picked VLC for
            // this kind of video.
            if (useVlcPlayer) R.id.vlc_player else R.id.player
        } else {
            R.id.player
        }
        
        // Create arguments bundle
        val args = bundleOf(
            "id" to id,
            "title" to title,
            "subtitle" to subtitle,
            "videoType" to videoType
        )
        
        navController.navigate(targetDestination, args)
    }
    
    /**
     * Smart navigation that respects user preferences for VLC player
     */
    fun navigateToPlayerSmart(
        navController: NavController,
        directions: NavDirections,
        videoType: Video.Type
    ) {
        // Check if vlc_player exists in the current navigation graph
        var useVlc = false
        try {
            // Try to find the vlc_player in the current graph
            val vlcDestination = navController.graph.findNode(R.id.vlc_player)
            useVlc = vlcDestination != null
        } catch (e: Exception) {
            // Destination doesn't exist, use regular player
            useVlc = false
        }
        
        val targetDestination = if (useVlc) {
            val useVlcPlayer = when (videoType) {
                is Video.Type.Movie ->
                    UserPreferences.moviesPlayerType == UserPreferences.PlayerType.VLC
                is Video.Type.Episode ->
                    UserPreferences.tvShowsPlayerType == UserPreferences.PlayerType.VLC
            }
            
            if (useVlcPlayer) R.id.vlc_player else R.id.player
        } else {
            R.id.player
        }
        
        // Only the arguments of directions are reused. Its action id is ignored in favour of the
        // chosen destination.
        navController.navigate(targetDestination, directions.arguments)
    }
}
