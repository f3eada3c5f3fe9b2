package com.pridavo.oneplay.fragments.player.settings

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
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

/**
 * D-pad settings panel for ExoPlayer playback, laid out like VlcPlayerSettingsTvView.
 */
class PlayerSettingsTvView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PlayerSettingsView(context, attrs, defStyleAttr) {

    val binding = ViewPlayerSettingsTvBinding.inflate(LayoutInflater.from(context), this, true)

    private var onSettingsHidden: (() -> Unit)? = null

    init {
        binding.rvSettings.addItemDecoration(SpacingItemDecoration(6.dp(context)))
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        visibility = GONE
    }

    fun setOnSettingsHidden(listener: () -> Unit) {
        onSettingsHidden = listener
    }

    /** Back from a sub-list returns to the main list; back from the main list hides the panel. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (currentSettings == Setting.MAIN) hide() else displaySettings(Setting.MAIN)
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    fun show() = open(Setting.MAIN)

    fun showAudio() = open(Setting.AUDIO)

    fun showSubtitles() = open(Setting.SUBTITLES)

    fun showSpeed() = open(Setting.SPEED)

    fun hide() {
        visibility = GONE
        onSettingsHidden?.invoke()
    }

    private fun open(setting: Setting) {
        val player = exoPlayer
        val selector = trackSelector
        if (player != null && selector != null) {
            Settings.Audio.init(player, selector)
            Settings.Subtitle.init(player)
            Settings.Speed.refresh(player)
        }
        visibility = VISIBLE
        displaySettings(setting)
    }

    private fun displaySettings(setting: Setting) {
        currentSettings = setting
        binding.tvSettingsHeader.text = context.getString(
            when (setting) {
                Setting.MAIN -> R.string.player_settings_title
                Setting.AUDIO -> R.string.player_settings_audio_title
                Setting.SUBTITLES -> R.string.player_settings_subtitles_title
                Setting.SPEED -> R.string.player_settings_speed_title
            }
        )
        binding.rvSettings.adapter = SettingsAdapter(
            this,
            when (setting) {
                Setting.MAIN -> Settings.list
                Setting.AUDIO -> Settings.Audio.list
                Setting.SUBTITLES -> Settings.Subtitle.list
                Setting.SPEED -> Settings.Speed.list
            }
        )
        binding.rvSettings.requestFocus()
    }

    private class SettingsAdapter(
        private val settingsView: PlayerSettingsTvView,
        private val items: List<Item>
    ) : RecyclerView.Adapter<SettingViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder =
            SettingViewHolder(settingsView, ItemSettingTvBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: SettingViewHolder, position: Int) = holder.bind(items[position])

        override fun getItemCount(): Int = items.size
    }

    private class SettingViewHolder(
        private val settingsView: PlayerSettingsTvView,
        private val binding: ItemSettingTvBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: Item) {
            val context = binding.root.context
            binding.root.setOnClickListener {
                when (item) {
                    Settings.Audio -> settingsView.displaySettings(Setting.AUDIO)
                    Settings.Subtitle -> settingsView.displaySettings(Setting.SUBTITLES)
                    Settings.Speed -> settingsView.displaySettings(Setting.SPEED)
                    is Settings.Audio.AudioTrackInformation -> { settingsView.onAudioSelected(item); settingsView.hide() }
                    is Settings.Subtitle -> { settingsView.onSubtitleSelected(item); settingsView.hide() }
                    is Settings.Speed -> { settingsView.onSpeedSelected(item); settingsView.hide() }
                }
            }

            binding.ivSettingIcon.isVisible = item is Settings
            if (item is Settings) {
                binding.ivSettingIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, when (item) {
                            Settings.Audio -> R.drawable.ic_player_settings_audio
                            Settings.Subtitle -> if (Settings.Subtitle.selected is Settings.Subtitle.TextTrackInformation) R.drawable.ic_player_settings_subtitle_on else R.drawable.ic_player_settings_subtitle_off
                            else -> R.drawable.ic_player_settings_playback_speed
                        }
                    )
                )
            }
            binding.vSettingColor.isGone = true

            binding.tvSettingMainText.text = when (item) {
                Settings.Audio -> context.getString(R.string.player_settings_audio_label)
                Settings.Subtitle -> context.getString(R.string.player_settings_subtitles_label)
                Settings.Speed -> context.getString(R.string.player_settings_speed_label)
                is Settings.Audio.AudioTrackInformation -> item.name
                is Settings.Subtitle.None -> context.getString(R.string.player_settings_subtitles_off)
                is Settings.Subtitle.TextTrackInformation -> item.name
                is Settings.Speed -> context.getString(item.stringId)
                else -> ""
            }

            binding.tvSettingSubText.text = when (item) {
                Settings.Audio -> Settings.Audio.selected?.name
                Settings.Subtitle -> (Settings.Subtitle.selected as? Settings.Subtitle.TextTrackInformation)?.name
                    ?: context.getString(R.string.player_settings_subtitles_off)
                Settings.Speed -> context.getString(Settings.Speed.selected.stringId)
                else -> ""
            }
            binding.tvSettingSubText.isGone = binding.tvSettingSubText.text.isNullOrEmpty()

            binding.ivSettingIsSelected.isGone = when (item) {
                is Settings.Audio.AudioTrackInformation -> !item.isSelected
                is Settings.Subtitle.TextTrackInformation -> !item.isSelected
                is Settings.Subtitle.None -> Settings.Subtitle.selected != Settings.Subtitle.None
                is Settings.Speed -> !item.isSelected
                else -> true
            }
            binding.ivSettingEnter.isVisible = item is Settings
        }
    }
}
