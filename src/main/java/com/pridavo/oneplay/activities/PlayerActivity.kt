/*
 * Starts playback by passing the launch intent's values to a PlayerTvFragment shown in
 * player_container. The EXTRA_ keys both read the intent and write the fragment arguments, so the
 * fragment reads the same names. Edge-to-edge is enabled before super.onCreate, and landscape is
 * locked on TV before the layout is inflated.
 */
package com.pridavo.oneplay.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pridavo.oneplay.R
import com.pridavo.oneplay.fragments.player.PlayerTvFragment
import com.pridavo.oneplay.models.Video
import com.pridavo.oneplay.utils.OrientationUtils
import com.pridavo.oneplay.utils.SystemUiUtils

class PlayerActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_ID = "id"
        const val EXTRA_TITLE = "title"
        const val EXTRA_SUBTITLE = "subtitle"
        const val EXTRA_VIDEO_TYPE = "videoType"
        const val EXTRA_START_FROM_BEGINNING = "startFromBeginning"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        SystemUiUtils.enableEdgeToEdge(this)
        super.onCreate(savedInstanceState)

        OrientationUtils.lockLandscapeForTv(this)

        setContentView(R.layout.activity_player)

        if (savedInstanceState == null) {
            // Missing strings become empty strings and startFromBeginning defaults to false, but
            // videoType has no default and can be stored as null.
            val id = intent.getStringExtra(EXTRA_ID) ?: ""
            val title = intent.getStringExtra(EXTRA_TITLE) ?: ""
            val subtitle = intent.getStringExtra(EXTRA_SUBTITLE) ?: ""
            val videoType = intent.getParcelableExtra<Video.Type>(EXTRA_VIDEO_TYPE)
            val startFromBeginning = intent.getBooleanExtra(EXTRA_START_FROM_BEGINNING, false)

            val playerFragment = PlayerTvFragment()
            playerFragment.arguments = Bundle().apply {
                putString(EXTRA_ID, id)
                putString(EXTRA_TITLE, title)
                putString(EXTRA_SUBTITLE, subtitle)
                putParcelable(EXTRA_VIDEO_TYPE, videoType)
                putBoolean(EXTRA_START_FROM_BEGINNING, startFromBeginning)
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.player_container, playerFragment)
                .commit()
        }
    }
}
