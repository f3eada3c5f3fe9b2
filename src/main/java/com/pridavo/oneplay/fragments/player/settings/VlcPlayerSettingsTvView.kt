/*
 * Runs a TV settings panel for the VLC player: a header above one RecyclerView whose adapter is
 * swapped between a main category list and the audio, subtitle, speed and server option lists.
 * Each show method makes the panel visible and calls displaySettings, which records the inherited
 * currentSettings, sets the header, swaps the adapter and focuses the list. Clicking a category
 * row opens its list, and clicking an option row invokes the matching inherited callback and then
 * hides the panel. BACK goes from a category list to the main list, and from the main list it
 * hides the panel, which fires onSettingsHidden.
 */
package com.pridavo.oneplay.fragments.player.settings

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.databinding.ItemSettingTvBinding
import com.pridavo.oneplay.databinding.ViewPlayerSettingsTvBinding
import com.pridavo.oneplay.ui.SpacingItemDecoration
import com.pridavo.oneplay.utils.dp

class VlcPlayerSettingsTvView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VlcPlayerSettingsView(context, attrs, defStyleAttr) {

    //**********************************************************************************************
    // Fields
    //**********************************************************************************************

    val binding = ViewPlayerSettingsTvBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Each adapter is built once over its own list and holds this view, so its rows can switch
     * lists, call the selection callbacks and hide the panel.
     */
    private val settingsAdapter = SettingsAdapter(this, VlcSettings.list)
    private val audioAdapter = SettingsAdapter(this, VlcSettings.Audio.list)
    private val subtitlesAdapter = SettingsAdapter(this, VlcSettings.Subtitle.list)
    private val speedAdapter = SettingsAdapter(this, VlcSettings.Speed.list)
    private val serversAdapter = SettingsAdapter(this, VlcSettings.Server.list)

    /**
     * Invoked by hide after the panel is set to GONE, so the host sees the panel already gone when
     * it runs.
     */
    var onSettingsHidden: (() -> Unit)? = null

    //**********************************************************************************************
    // Init
    //**********************************************************************************************

    init {
        // Adds a spacing decoration sized 6 dp, converted to pixels by the dp extension for this
        // context.
        binding.rvSettings.addItemDecoration(SpacingItemDecoration(6.dp(context)))
        defaultConfigureSettingsView()
    }

    private fun defaultConfigureSettingsView() {
        // The panel has to be focusable for the key listener below to receive keys when the panel
        // itself holds focus.
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // BACK is consumed on both down and up, but only the down event acts, so one press
                // steps back once.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    onBackPressed()
                }
                return@setOnKeyListener true
            }
            false
        }
    }

    /**
     * Always returns true, so callers can treat BACK as handled. For example, two presses while in
     * AUDIO first show MAIN and then hide the panel.
     */
    fun onBackPressed(): Boolean {
        when (currentSettings) {
            Setting.MAIN -> hide()
            Setting.AUDIO,
            Setting.SUBTITLES,
            Setting.SPEED,
            Setting.SERVERS -> displaySettings(Setting.MAIN)
        }
        return true
    }

    // Keeps the focus inside the settings list while it is focused
    override fun focusSearch(focused: View, direction: Int): View {
        // Returning the focused view means the search gives no new target, so a D-pad move cannot
        // leave the list. Outside the list the default search applies.
        return if (binding.rvSettings.hasFocus()) {
            focused
        } else {
            super.focusSearch(focused, direction)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Handling BACK here catches it whichever child holds focus, before any row sees it, with
        // the same down-only action as the key listener.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                onBackPressed()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    //**********************************************************************************************
    // Display
    //**********************************************************************************************

    fun show() {
        visibility = VISIBLE
        displaySettings(Setting.MAIN)
    }

    fun showSpeed() {
        visibility = VISIBLE
        displaySettings(Setting.SPEED)
    }

    fun showSubtitles() {
        visibility = VISIBLE
        displaySettings(Setting.SUBTITLES)
    }

    /**
     * Opens the main list, the same as show.
     */
    fun showQuality() {
        visibility = VISIBLE
        displaySettings(Setting.MAIN)
    }

    fun showAudio() {
        visibility = VISIBLE
        displaySettings(Setting.AUDIO)
    }

    /**
     * The header string and the adapter are chosen from the same enum value. For example, SPEED
     * sets the speed title and speedAdapter.
     */
    private fun displaySettings(setting: Setting) {
        currentSettings = setting
        binding.tvSettingsHeader.text = when (setting) {
            Setting.MAIN -> binding.tvSettingsHeader.context.getString(R.string.player_settings_title)
            Setting.AUDIO -> binding.tvSettingsHeader.context.getString(R.string.player_settings_audio_title)
            Setting.SUBTITLES -> binding.tvSettingsHeader.context.getString(R.string.player_settings_subtitles_title)
            Setting.SPEED -> binding.tvSettingsHeader.context.getString(R.string.player_settings_speed_title)
            Setting.SERVERS -> binding.tvSettingsHeader.context.getString(R.string.player_settings_servers_title)
        }
        binding.rvSettings.adapter = when (setting) {
            Setting.MAIN -> settingsAdapter
            Setting.AUDIO -> audioAdapter
            Setting.SUBTITLES -> subtitlesAdapter
            Setting.SPEED -> speedAdapter
            Setting.SERVERS -> serversAdapter
        }
        // After the adapter is swapped, focus is put back on the list so the remote's keys reach
        // the new rows.
        binding.rvSettings.requestFocus()
    }

    fun hide() {
        visibility = GONE
        onSettingsHidden?.invoke()
    }

    //**********************************************************************************************
    // List
    //**********************************************************************************************

    private class SettingsAdapter(
        private val settingsView: VlcPlayerSettingsTvView,
        private val items: List<Item>
    ) : RecyclerView.Adapter<SettingViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder {
            // Item layouts are inflated with attachToParent false because RecyclerView attaches
            // them itself.
            val binding = ItemSettingTvBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return SettingViewHolder(settingsView, binding)
        }

        override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
            // RecyclerView passes only positions from 0 to getItemCount() - 1, so the index stays
            // within the list.
            val item = items[position]
            holder.displaySettings(item)
        }

        override fun getItemCount(): Int = items.size
    }

    private class SettingViewHolder(
        private val settingsView: VlcPlayerSettingsTvView,
        private val binding: ItemSettingTvBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Rows are recycled, so every view in the row is set on each bind, and no state from the
         * row's earlier item is left over.
         */
        fun displaySettings(item: Item) {
            binding.root.setOnClickListener {
                // An item equal to one of the category objects is a main-list row and opens that
                // category's list. Any other item is an option for the current category.
                if (item is VlcSettings) {
                    when (item) {
                        VlcSettings.Audio -> settingsView.displaySettings(Setting.AUDIO)
                        VlcSettings.Subtitle -> settingsView.displaySettings(Setting.SUBTITLES)
                        VlcSettings.Speed -> settingsView.displaySettings(Setting.SPEED)
                        VlcSettings.Server -> settingsView.displaySettings(Setting.SERVERS)
                    }
                } else {
                    // Each selected option goes to its category's callback, and then the panel
                    // hides. An unknown item type returns before hide, so the panel stays open.
                    // The server callback is nullable, so it may be skipped, but the panel still
                    // hides.
                    when (item) {
                        is VlcSettings.Audio -> settingsView.onAudioSelected.invoke(item)
                        is VlcSettings.Subtitle -> settingsView.onSubtitleSelected.invoke(item)
                        is VlcSettings.Speed -> settingsView.onSpeedSelected.invoke(item)
                        is VlcSettings.Server -> settingsView.onServerSelected?.invoke(item)
                        else -> return@setOnClickListener
                    }
                    settingsView.hide()
                }
            }

            binding.ivSettingIcon.apply {
                if (item is VlcSettings) {
                    setImageDrawable(
                        ContextCompat.getDrawable(
                            this.context, when (item) {
                                VlcSettings.Audio -> R.drawable.ic_player_settings_audio
                                // The subtitle icon is chosen at bind time: it shows "on" only
                                // while the selected subtitle is a text track.
                                VlcSettings.Subtitle -> if (VlcSettings.Subtitle.selected is VlcSettings.Subtitle.TextTrackInformation) R.drawable.ic_player_settings_subtitle_on else R.drawable.ic_player_settings_subtitle_off
                                VlcSettings.Speed -> R.drawable.ic_player_settings_playback_speed
                                VlcSettings.Server -> R.drawable.ic_player_settings_servers
                            }
                        )
                    )
                    isVisible = true
                } else {
                    isVisible = false
                }
            }

            // The colour strip is hidden on every row.
            binding.vSettingColor.isGone = true

            // The main text is a category label, a track or server name, the "off" label for the
            // None subtitle, or the speed's string resource. Any other type gets an empty string.
            binding.tvSettingMainText.text = when (item) {
                is VlcSettings -> when (item) {
                    VlcSettings.Audio -> binding.tvSettingMainText.context.getString(R.string.player_settings_audio_label)
                    VlcSettings.Subtitle -> binding.tvSettingMainText.context.getString(R.string.player_settings_subtitles_label)
                    VlcSettings.Speed -> binding.tvSettingMainText.context.getString(R.string.player_settings_speed_label)
                    VlcSettings.Server -> binding.tvSettingMainText.context.getString(R.string.player_settings_servers_label)
                }

                is VlcSettings.Audio -> when (item) {
                    is VlcSettings.Audio.AudioTrackInformation -> item.name
                }

                is VlcSettings.Subtitle -> when (item) {
                    is VlcSettings.Subtitle.None -> binding.tvSettingMainText.context.getString(R.string.player_settings_subtitles_off)
                    is VlcSettings.Subtitle.TextTrackInformation -> item.name
                }

                is VlcSettings.Speed -> binding.tvSettingMainText.context.getString(item.stringId)
                is VlcSettings.Server -> item.name
                else -> ""
            }

            // A sub line appears only on category rows and shows that category's current
            // selection. Subtitles fall back to the "off" label when no text track is selected.
            binding.tvSettingSubText.text = if (item is VlcSettings) {
                when (item) {
                    VlcSettings.Audio -> VlcSettings.Audio.selected?.name
                    VlcSettings.Subtitle -> when (val selected = VlcSettings.Subtitle.selected) {
                        is VlcSettings.Subtitle.TextTrackInformation -> selected.name
                        else -> binding.tvSettingSubText.context.getString(R.string.player_settings_subtitles_off)
                    }

                    VlcSettings.Speed -> binding.tvSettingSubText.context.getString(VlcSettings.Speed.selected.stringId)
                    VlcSettings.Server -> VlcSettings.Server.selected?.name ?: ""
                }
            } else {
                ""
            }

            // Hides the sub line when it is null or empty. That covers every option row, and also
            // the audio row when no track is selected.
            binding.tvSettingSubText.isGone = binding.tvSettingSubText.text.isNullOrEmpty()

            // The check mark shows only on the selected option. The None subtitle row counts as
            // selected whenever the current selection is not a text track. Category rows never
            // show it.
            binding.ivSettingIsSelected.isGone = if (item is VlcSettings.Audio) {
                !item.isSelected
            } else if (item is VlcSettings.Subtitle) {
                when (item) {
                    is VlcSettings.Subtitle.None -> VlcSettings.Subtitle.selected is VlcSettings.Subtitle.TextTrackInformation
                    is VlcSettings.Subtitle.TextTrackInformation -> !item.isSelected
                }
            } else if (item is VlcSettings.Speed) {
                !item.isSelected
            } else if (item is VlcSettings.Server) {
                !item.isSelected
            } else true

            // The enter arrow marks rows that open another list, which are only the category rows.
            binding.ivSettingEnter.isVisible = item is VlcSettings
        }
    }
}
