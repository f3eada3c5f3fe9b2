package com.pridavo.oneplay.adapters.viewholders

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pridavo.oneplay.R
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.models.Video
import com.pridavo.oneplay.models.WatchItem
import com.pridavo.oneplay.ui.PinEntryDialog
import com.pridavo.oneplay.utils.AnimationPool
import com.pridavo.oneplay.utils.DeviceTypeDetector
import com.pridavo.oneplay.utils.PinManager
import com.pridavo.oneplay.utils.PlayerNavigationHelper
import com.pridavo.oneplay.utils.format
import com.pridavo.oneplay.utils.getCurrentFragment
import com.pridavo.oneplay.utils.toActivity

// Small pieces shared by the AppAdapter view holders.

/** The fragment on screen behind this item, or null. */
internal fun View.currentFragment() = context.toActivity()?.getCurrentFragment()

/** Opens a destination of the current navigation graph (movie, tv_show, people ...) by its id. */
internal fun View.navigateTo(destinationId: Int, args: Bundle) {
    try {
        findNavController().navigate(destinationId, args)
    } catch (e: Exception) {
        // No NavController above this view, or the graph has no such destination
        Log.e("AppAdapter", "Navigation to $destinationId failed: ${e.message}")
    }
}

/**
 * The adapter position of the shelf row holding this item, in the outer list of rows. For an item
 * in a nested row of the home screen that is the category index.
 */
internal fun View.outerRowPosition(): Int {
    var row: View = parent as? RecyclerView ?: return RecyclerView.NO_POSITION
    while (true) {
        val parentView = row.parent
        if (parentView is RecyclerView) return parentView.getChildAdapterPosition(row)
        row = parentView as? View ?: return RecyclerView.NO_POSITION
    }
}

/**
 * Runs [action] once [isReady] holds, checking again every 100 ms for about 5 s; gives up after
 * that. Used for the detail state, which needs the focused item's details loaded first.
 */
internal fun View.whenReady(isReady: () -> Boolean, action: () -> Unit, attempts: Int = 50) {
    when {
        isReady() -> action()
        attempts > 0 -> postDelayed({ whenReady(isReady, action, attempts - 1) }, 100)
    }
}

/** TV focus zoom; touch devices get none. */
internal fun View.applyTvFocusAnimation() {
    if (DeviceTypeDetector.isMobile(context)) return
    setOnFocusChangeListener { view, hasFocus -> AnimationPool.applyFocusAnimation(view, hasFocus) }
}

internal fun ImageView.loadPoster(url: String?) {
    Glide.with(this)
        .load(url)
        .placeholder(R.drawable.placeholder_poster_tv)
        .fallback(R.drawable.placeholder_poster_tv)
        .error(R.drawable.placeholder_poster_tv)
        .centerCrop()
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .into(this)
}

/** Shows how far playback got, e.g. 30 of 120 minutes = 25; hidden without a resume point. */
internal fun ProgressBar.showWatchProgress(history: WatchItem.WatchHistory?) {
    val duration = history?.durationMillis ?: 0L
    if (history == null || duration <= 0L) {
        visibility = View.GONE
        return
    }
    max = 100
    progress = (history.lastPlaybackPositionMillis * 100 / duration).toInt().coerceIn(0, 100)
    visibility = View.VISIBLE
}

/** Minutes left to watch, e.g. "35 min left"; empty without a resume point. */
internal fun remainingTimeText(history: WatchItem.WatchHistory?): String {
    if (history == null || history.durationMillis <= 0L) return ""
    val leftMinutes = ((history.durationMillis - history.lastPlaybackPositionMillis) / 60_000L).coerceAtLeast(0L)
    return "$leftMinutes min left"
}

/**
 * Starts the player activity. Adult titles wait for the PIN when one is set; without an activity
 * to show the PIN dialog in, nothing is played.
 */
internal fun View.playGated(
    isAdult: Boolean,
    id: String,
    title: String,
    subtitle: String,
    videoType: Video.Type,
) {
    val launch = { PlayerNavigationHelper.launchPlayer(context, id, title, subtitle, videoType, false) }
    if (isAdult && PinManager.isPinSet()) {
        val activity = context.toActivity() as? FragmentActivity ?: return
        PinEntryDialog.newInstance().apply {
            setPinEntryListener(PlayMovieGatedListener(onProceed = launch))
        }.show(activity.supportFragmentManager, "PinEntryDialog")
    } else {
        launch()
    }
}

/** Plays [movie] from the saved position; adult movies ask for the PIN first when one is set. */
internal fun View.playMovieGated(movie: Movie) {
    playGated(
        movie.isAdult,
        movie.id,
        movie.title,
        movie.released?.format("yyyy") ?: "",
        Video.Type.Movie(
            id = movie.id,
            title = movie.title,
            released = movie.released?.format("yyyy-MM-dd") ?: "",
            poster = movie.poster ?: movie.banner ?: "",
            isAdult = movie.isAdult
        )
    )
}
