/*
 * Switches the live TV screen between browse mode and full-guide mode by changing the visibility,
 * size, orientation and parent of views found under root. Each property it touches is set from the
 * guide flag alone, not from the current state, so apply can be called again in either direction.
 * In guide mode the stage shrinks to a fixed strip, the preview section turns horizontal, and the
 * toolbar moves into it as a vertical column. In browse mode the toolbar goes back to the top of
 * the content container as a horizontal row.
 */
package com.pridavo.oneplay.views

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import com.pridavo.oneplay.R

/**
 * Programmatic toggle between the live browse view and the full-page program guide.
 */
object LiveTvLayout {
    fun apply(root: View, guide: Boolean) {
        root.findViewById<View>(R.id.live_browse_panel).isVisible = !guide
        root.findViewById<View>(R.id.epg_fragment_container).isVisible = guide
        root.findViewById<Button>(R.id.live_guide_toggle)
            .setText(if (guide) R.string.live_browse else R.string.live_full_guide)

        val density = root.resources.displayMetrics.density
        // The result is truncated toward zero: at density 1.5, dp(116) gives 174 px and dp(12)
        // gives 18 px.
        fun dp(value: Int) = (value * density).toInt()
        val stage = root.findViewById<View>(R.id.live_stage)
        // In browse mode, height 0 with weight 1 makes the stage fill the space left in its
        // LinearLayout; in guide mode it becomes a fixed 116dp strip.
        stage.updateLayoutParams<LinearLayout.LayoutParams> {
            height = if (guide) dp(116) else 0
            weight = if (guide) 0f else 1f
        }
        stage.setPadding(0, dp(if (guide) 4 else 12), 0, dp(if (guide) 4 else 16))
        val preview = root.findViewById<LinearLayout>(R.id.preview_section)
        val content = root.findViewById<LinearLayout>(R.id.epg_content_container)
        val toolbar = root.findViewById<LinearLayout>(R.id.live_toolbar)

        preview.orientation = if (guide) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        val target = if (guide) preview else content
        // Reparenting is skipped when the toolbar is already under the target, so repeated calls
        // do not move it. Guide mode appends it after the preview's children, and browse mode
        // inserts it at index 0 of the content container.
        if (toolbar.parent !== target) {
            (toolbar.parent as? ViewGroup)?.removeView(toolbar)
            if (guide) target.addView(toolbar) else target.addView(toolbar, 0)
        }

        toolbar.orientation = if (guide) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
        toolbar.gravity = Gravity.CENTER_VERTICAL
        toolbar.setPadding(dp(if (guide) 0 else 24), 0, dp(if (guide) 0 else 24), 0)
        toolbar.layoutParams = LinearLayout.LayoutParams(
            if (guide) dp(180) else ViewGroup.LayoutParams.MATCH_PARENT,
            if (guide) ViewGroup.LayoutParams.MATCH_PARENT else dp(40),
        ).apply {
            marginStart = if (guide) dp(16) else 0
        }

        // In the vertical toolbar the categories view sits directly above the toggle, so UP is
        // pointed at it; NO_ID gives focus search back its default behaviour.
        root.findViewById<View>(R.id.live_guide_toggle).nextFocusUpId =
            if (guide) R.id.live_categories else View.NO_ID
        root.findViewById<View>(R.id.live_heading).isVisible = !guide
        // Both views get new layout params. In guide mode they take the full width of the 180dp
        // column; in browse mode they wrap their content side by side in the row.
        listOf(R.id.live_categories, R.id.live_guide_toggle).forEach { id ->
            root.findViewById<View>(id).layoutParams = LinearLayout.LayoutParams(
                if (guide) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
                dp(36),
            ).apply {
                if (id == R.id.live_guide_toggle) {
                    marginStart = if (guide) 0 else dp(12)
                    topMargin = if (guide) dp(8) else 0
                }
            }
        }
        root.findViewById<View>(R.id.channel_preview).layoutParams =
            if (guide) {
                LinearLayout.LayoutParams(dp(192), dp(108))
            } else {
                // Inside the vertical preview section, the preview and the program info split the
                // height 1.3 to 1.
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.3f)
            }
        root.findViewById<View>(R.id.program_info_container).layoutParams =
            if (guide) {
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            } else {
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
            }
        root.findViewById<View>(R.id.program_info_container).updatePadding(
            left = dp(if (guide) 20 else 8),
            top = dp(4),
            right = dp(8),
            bottom = dp(4),
        )
        root.findViewById<TextView>(R.id.program_title).textSize = if (guide) 22f else 26f
        root.findViewById<TextView>(R.id.program_description).maxLines = if (guide) 1 else 3
        root.findViewById<View>(R.id.live_watch).isVisible = !guide
    }
}
