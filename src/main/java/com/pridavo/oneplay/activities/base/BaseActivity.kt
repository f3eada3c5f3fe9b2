package com.pridavo.oneplay.activities.base

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.pridavo.oneplay.player.ActivePlayerManager
import com.pridavo.oneplay.utils.LocaleHelper
import com.pridavo.oneplay.views.CatchupPlayerView
import com.pridavo.oneplay.views.ChannelPreviewView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** Base activity class providing common lifecycle management and player cleanup functionality */
abstract class BaseActivity : FragmentActivity() {

  /**
   * The Context returned by LocaleHelper becomes this activity's base, so resources resolve
   * through it from the first inflation.
   */
  override fun attachBaseContext(newBase: Context) {
    super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
  }

  companion object {
    private const val TAG = "BaseActivity"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Log.d(TAG, "${this::class.simpleName} created")
  }

  override fun onResume() {
    super.onResume()
    Log.d(TAG, "${this::class.simpleName} resumed")

    // Ensure Glide requests are resumed
    try {
      Glide.with(this).resumeRequests()
    } catch (e: Exception) {
      Log.e(TAG, "Error resuming Glide requests in ${this::class.simpleName}", e)
    }
  }

  override fun onPause() {
    super.onPause()
    Log.d(TAG, "${this::class.simpleName} paused")

    // Ensure Glide requests are paused
    try {
      // Caught separately so a Glide failure never prevents the players being stopped below.
      Glide.with(this).pauseRequests()
    } catch (e: Exception) {
      Log.e(TAG, "Error pausing Glide requests in ${this::class.simpleName}", e)
    }

    // Stop players when activity goes to background (except during seamless transitions)
    stopAllPlayersIfBackground()
  }

  override fun onDestroy() {
    Log.d(TAG, "${this::class.simpleName} destroying - performing base cleanup")

    try {
      // Stop all player views safely first
      stopAllPlayersAndCleanup()

      // Clear Glide resources safely with activity state check
      try {
        if (!isDestroyed && !isFinishing) {
          Glide.with(this).onDestroy()
          Log.d(TAG, "Glide resources cleared for ${this::class.simpleName}")
        }
      } catch (e: Exception) {
        Log.e(TAG, "Error clearing Glide resources in ${this::class.simpleName}", e)
      }

      // Hint to GC
      System.gc()
      Log.d(TAG, "${this::class.simpleName} base cleanup completed")
    } catch (e: Exception) {
      Log.e(TAG, "Error during base cleanup in ${this::class.simpleName}", e)
    } finally {
      // In finally so the framework's own teardown always runs, even when player or Glide cleanup
      // throws.
      super.onDestroy()
    }
  }

  /** Override this method in subclasses to handle memory pressure situations */
  override fun onTrimMemory(level: Int) {
    super.onTrimMemory(level)
    Log.d(TAG, "${this::class.simpleName} memory trim requested with level: $level")
  }

  /** Override this method in subclasses to handle low memory situations */
  override fun onLowMemory() {
    super.onLowMemory()
    Log.w(TAG, "${this::class.simpleName} low memory warning received")
  }

  /**
   * Stops all player views (for player activities) Override in player activities to add specific
   * cleanup
   */
  protected open fun stopAllPlayersAndCleanup() {
    // Both stops share one try, so if CatchupPlayerView throws, ChannelPreviewView players are not
    // stopped.
    try {
      // Stop all CatchupPlayerView instances
      CatchupPlayerView.stopAllPlayers()

      // Stop all ChannelPreviewView instances
      ChannelPreviewView.stopAllPlayers()

      Log.d(TAG, "All player views stopped for ${this::class.simpleName}")
    } catch (e: Exception) {
      Log.e(TAG, "Error stopping player views in ${this::class.simpleName}", e)
    }
  }

  /**
   * Stops players only when activity goes to background; skips cleanup during seamless channel
   * transitions
   */
  protected open fun stopAllPlayersIfBackground() {
    try {
      // Skip player cleanup during seamless transition
      if (ActivePlayerManager.isTransitioning()) {
        // During a transition nothing is stopped, and the P2P loader is left in
        // ActivePlayerManager rather than consumed.
        Log.d(TAG, "Seamless transition in progress - skipping player stop for ${this::class.simpleName}")
        return
      }

      // Stop all CatchupPlayerView instances
      CatchupPlayerView.stopAllPlayers()

      // Stop all ChannelPreviewView instances
      ChannelPreviewView.stopAllPlayers()

      // Release any orphaned P2P loader left over from the foreground phase
      val (orphanLoader, _) = ActivePlayerManager.consumeP2PLoader()
      // Only a non-null loader is stopped; the second value of the pair is ignored.
      if (orphanLoader != null) {
        Log.d(TAG, "Stopping orphaned P2P loader on background")
        // Stop the loader off the main thread
        GlobalScope.launch(Dispatchers.IO) {
          // Runs in GlobalScope on the IO dispatcher, so stopping is not tied to this activity's
          // lifecycle and keeps the main thread free. The outer try does not cover this coroutine,
          // so failures are caught here.
          try {
            orphanLoader.stop()
          } catch (e: Exception) {
            Log.e(TAG, "Error stopping P2P loader on background: ${e.message}", e)
          }
        }
      }

      Log.d(TAG, "Background-audio players stopped for ${this::class.simpleName}")
    } catch (e: Exception) {
      Log.e(TAG, "Error stopping background players in ${this::class.simpleName}", e)
    }
  }
}
