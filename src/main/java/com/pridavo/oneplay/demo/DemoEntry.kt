/*
 * Presents two dialogs for demo mode. The first confirms leaving, then logs out the current
 * provider, clears cached user info and relaunches the main TV screen as the only activity in a
 * new task. The second only displays the demo description with attribution and clickable web
 * links. Leaving runs its suspend calls in the fragment's lifecycle scope, so logout and cache
 * clearing finish before the restart begins.
 */
package com.pridavo.oneplay.demo

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.main.MainTvActivity
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.UserInfoManager
import kotlinx.coroutines.launch

/** UI helpers for the demo entry point. */
object DemoEntry {

    /** Confirm, then log out of the demo and restart the main screen in a fresh task. */
    fun leave(fragment: Fragment) {
        // requireActivity throws if the fragment is not attached; the activity serves as the
        // dialog context and is also the one finished after the restart.
        val context = fragment.requireActivity()
        AlertDialog.Builder(context)
            .setTitle(R.string.demo_connect)
            .setMessage(R.string.demo_leave)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.demo_connect) { _, _ ->
                fragment.lifecycleScope.launch {
                    // Steps run in order: logout, cache clear, then restart. The coroutine is
                    // cancelled if the fragment's lifecycle is destroyed first.
                    CustomProviderManager.logoutCurrentProvider()
                    UserInfoManager.clearCachedUserInfo(context)
                    val intent = Intent(context, MainTvActivity::class.java)
                    // NEW_TASK combined with CLEAR_TASK removes every existing activity in the
                    // task, so the main screen starts alone; finish() then closes this activity as
                    // well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    context.startActivity(intent)
                    context.finish()
                }
            }
            .show()
    }

    /** Shows what demo mode is, without enabling it. */
    fun showInfo(context: Context) {
        val text = TextView(context)
        // Converts 24 dp to pixels; for example, a density of 2.0 gives 48 px of padding on each
        // side.
        val pad = (24 * text.resources.displayMetrics.density).toInt()
        text.setPadding(pad, pad, pad, pad)
        text.text = context.getString(R.string.demo_description) +
            "\n\n" + DemoLibrary.ATTRIBUTION + "\n\n" + DemoLibrary.SOURCE_URL + "\n" + DemoLibrary.LICENSE_URL
        // Linkify turns the source and license addresses into links, and LinkMovementMethod lets
        // taps on them open.
        text.autoLinkMask = android.text.util.Linkify.WEB_URLS
        text.movementMethod = LinkMovementMethod.getInstance()
        AlertDialog.Builder(context)
            .setTitle(R.string.demo_name)
            .setView(text)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
