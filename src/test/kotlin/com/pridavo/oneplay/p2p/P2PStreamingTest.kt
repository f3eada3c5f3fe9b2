package com.pridavo.oneplay.p2p

import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.FullscreenPlayerActivity
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.advanceMainUntil
import com.pridavo.oneplay.testing.signInToStandIn
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.DebugWindowSettings
import com.pridavo.oneplay.utils.UserPreferences
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class P2PStreamingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val base = "https://server.example:8443"
    private lateinit var token: String

    @Before
    fun setUp() {
        ShadowLog.stream = System.out
        StandIns.start()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        AppDatabase.setup(app)
        CustomProviderManager.setup(app)
        val id = signInToStandIn(app)
        token = CustomProviderDataStore(app).getCustomProviderById(id)!!.authToken!!
    }

    @Test
    fun explore() {
        UserPreferences.p2pEnabled = true
        DebugWindowSettings(app).setEnabledByUser(true)
        val intent = Intent(app, FullscreenPlayerActivity::class.java)
            .putExtra("channel_id", "101")
            .putExtra("channel_name", "Harbor News")
            .putExtra("content_url", "$base/play/live/$token/101.m3u8")
            .putExtra("content_type", "live")
        val player = Robolectric.buildActivity(FullscreenPlayerActivity::class.java, intent).setup().get()
        val peers = player.findViewById<TextView>(R.id.tv_p2p_seeders)
        advanceMainUntil(timeoutMs = 60_000) { (runBlocking { player.viewModel.getP2PStats() }?.bytesDownloadedFromHTTP ?: 0) > 0 }
        println("STATS " + runBlocking { player.viewModel.getP2PStats() })
        println("ITEM " + player.viewModel.player.currentMediaItem?.localConfiguration?.uri)
        advanceMainUntil { peers.text.contains("From HTTP") }
        println("TEXT " + peers.text)
        println("TRACKER " + okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url("http://127.0.0.1:8090/stats.json").build()).execute().body!!.string())
    }
}
