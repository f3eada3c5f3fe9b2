/*
 * Checks how the fullscreen player handles peer sharing for live channels under TV conditions: a
 * 960x540dp landscape screen and the leanback feature. setUp starts StandIns, initialises the
 * database and provider manager, and signs in to get the provider's auth token, which streamUrl
 * puts into every channel URL. Each test opens FullscreenPlayerActivity through open, which keeps
 * the controller so tearDown can pause, stop and destroy it. The tests read tracker swarm counters
 * and playlist counts before the player opens. They then wait for changes relative to those
 * baselines, judged by the player's current media URI, the swarm counters and the view model's P2P
 * stats.
 */
package com.pridavo.oneplay.p2p

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.FullscreenPlayerActivity
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.advanceMainUntil
import com.pridavo.oneplay.testing.forgetEarlierTestsViewModelApplication
import com.pridavo.oneplay.testing.signInToStandIn
import com.pridavo.oneplay.testing.standInPlaylistViews
import com.pridavo.oneplay.testing.standInTrackerSwarm
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.DebugWindowSettings
import com.pridavo.oneplay.utils.UserPreferences
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Live channels in the fullscreen player on a TV, with peer sharing on and off (WebRTC's natives do not load here). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class P2PStreamingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The provider's auth token, read once in setUp; streamUrl and standInPlaylistViews both need
     * it.
     */
    private lateinit var token: String
    /**
     * Assigned by each call to open, so it always holds the last activity built; a test that fails
     * before opening leaves it unset, hence the isInitialized check in tearDown.
     */
    private lateinit var controller: ActivityController<FullscreenPlayerActivity>

    @Before
    fun setUp() {
        // Sends Robolectric's Log output to standard out so the player's logging shows in the test
        // output.
        org.robolectric.shadows.ShadowLog.stream = System.out
        StandIns.start()
        forgetEarlierTestsViewModelApplication()
        // Declares the leanback feature so the activity sees a TV device, matching the landscape
        // qualifiers in @Config.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        AppDatabase.setup(app)
        CustomProviderManager.setup(app)
        val id = signInToStandIn(app)
        // The !! calls fail setUp outright if sign-in left no provider or no token.
        token = CustomProviderDataStore(app).getCustomProviderById(id)!!.authToken!!
    }

    @After
    fun tearDown() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    @Test
    fun liveChannelWithP2pAnnouncesItsSwarmAndItsSegmentsArriveOverHttpCountedInTheDebugWindow() {
        // Set before open so the player starts with peer sharing on.
        UserPreferences.p2pEnabled = true
        // Turns on the debug window, whose tv_p2p_seeders text holds the counters checked at the
        // end.
        DebugWindowSettings(app).setEnabledByUser(true)
        // Baseline announce count, with 0 when the tracker has no swarm for "101" yet, so only
        // announces made by this player are waited for.
        val announced = standInTrackerSwarm("101")?.get("announces") ?: 0
        val player = open("101")
        val vm = player.viewModel

        // The player is switched to the loader's local server, which serves the stand-in's playlist.
        advanceMainUntil { playing(player)?.path == "/manifest" }
        // The local manifest URL carries the provider's stream URL in its url query parameter.
        assertEquals(streamUrl("101"), playing(player)!!.getQueryParameter("url"))
        advanceMainUntil { (standInTrackerSwarm("101")?.get("announces") ?: 0) > announced }

        // A null stats object or a zero count both read as "not yet", so the wait continues until
        // at least one segment has come over HTTP.
        advanceMainUntil { (runBlocking { vm.getP2PStats() }?.segmentsFromHTTP ?: 0) > 0 }
        val stats = runBlocking { vm.getP2PStats() }!!
        assertEquals(0L, stats.bytesDownloadedFromPeers)
        // With no other peers, every byte comes over HTTP in whole segments: for example 3
        // segments give 3 × 3008 = 9024 bytes, which divides by SEGMENT_BYTES exactly.
        assertTrue(stats.bytesDownloadedFromHTTP > 0 && stats.bytesDownloadedFromHTTP % SEGMENT_BYTES == 0L)

        val window = player.findViewById<TextView>(R.id.tv_p2p_seeders)
        // The pattern needs a digit from 1 to 9 right after "From HTTP: ", so a window still
        // showing "From HTTP: 0" keeps the wait going.
        advanceMainUntil { window.text.contains(Regex("From HTTP: [1-9]")) }
        assertEquals(View.VISIBLE, window.visibility)
        // The window text is passed as the assertion message so a failure shows what was
        // displayed.
        assertTrue(window.text.toString(), window.text.startsWith("Peers: 0"))
    }

    @Test
    fun withP2pOffTheChannelPlaysStraightFromTheProviderWithoutTheLoader() {
        UserPreferences.p2pEnabled = false
        // Baseline fetch count for channel 102's playlist, "Summit Sports", taken before the
        // player exists.
        val served = standInPlaylistViews(token, "Summit Sports")
        val player = open("102")

        advanceMainUntil { standInPlaylistViews(token, "Summit Sports") > served }
        // Time for a peer session to come up, had one been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // idleFor only advances the looper's fake clock; the real sleep gives work on other
        // threads wall-clock time, and the idle that follows runs anything they posted back.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        // The whole URI must equal the provider URL, so a local /manifest address fails here.
        assertEquals(streamUrl("102"), playing(player).toString())
        assertFalse(player.viewModel.isP2PActive)
        assertNull(runBlocking { player.viewModel.getP2PStats() })
    }

    @Test
    fun turningP2pOffWhilePlayingLeavesTheSwarmAndGoesBackToTheDirectStream() {
        UserPreferences.p2pEnabled = true
        // Baseline peer count, so the join and the later leave are each measured as exactly one
        // peer.
        val peers = standInTrackerSwarm("103")?.get("peers") ?: 0
        val player = open("103")
        advanceMainUntil { playing(player)?.path == "/manifest" }
        advanceMainUntil { standInTrackerSwarm("103")?.get("peers") == peers + 1 }

        // Changed while the activity is playing, so the player must react to the preference
        // without being reopened.
        UserPreferences.p2pEnabled = false

        advanceMainUntil { playing(player).toString() == streamUrl("103") }
        assertNull(runBlocking { player.viewModel.getP2PStats() })
        // The count drops back to the baseline only once this player has left the swarm.
        advanceMainUntil { standInTrackerSwarm("103")?.get("peers") == peers }
    }

    @Test
    fun leavingFullscreenForThePreviewHandsTheRunningLoaderOverAndReopeningTakesItBack() {
        UserPreferences.p2pEnabled = true
        // Expected count while the player is in the swarm: the baseline plus this player.
        val peers = (standInTrackerSwarm("104")?.get("peers") ?: 0) + 1
        val first = open("104") { putExtra("has_preview", true) }
        advanceMainUntil { playing(first)?.path == "/manifest" }
        advanceMainUntil { standInTrackerSwarm("104")?.get("peers") == peers }
        // Announce count once joined; it must not change when the second screen takes over the
        // loader.
        val announces = standInTrackerSwarm("104")!!["announces"]

        first.finish()
        // The first activity is destroyed by hand because open reassigns controller, and tearDown
        // only destroys the activity built last.
        controller.pause().stop().destroy()
        val again = open("104") { putExtra("has_preview", true).putExtra("use_shared_player", true) }

        advanceMainUntil { again.viewModel.isP2PActive }
        // Map equality requires the same two counts and no other keys: no new announce and no
        // extra peer, so the running loader was taken over, not restarted.
        assertEquals(mapOf("peers" to peers, "announces" to announces), standInTrackerSwarm("104"))
        assertEquals("/manifest", playing(again)?.path)
    }

    /**
     * For example, id "101" gives ".../play/live/<token>/101.m3u8"; the same form serves as the
     * expected direct URL.
     */
    private fun streamUrl(id: String) = "https://server.example:8443/play/live/$token/$id.m3u8"

    /** The media item of the player the screen shows (its own, or one handed over from the preview). */
    private fun playing(player: FullscreenPlayerActivity): Uri? =
        player.findViewById<PlayerView>(R.id.player_view).player?.currentMediaItem?.localConfiguration?.uri

    /** The intent a channel card of the live guide builds for the fullscreen player. */
    private fun open(id: String, extras: Intent.() -> Intent = { this }): FullscreenPlayerActivity {
        // The caller's extras block runs last, so it can add to or override the guide card's
        // extras; the default returns the intent unchanged.
        val intent = Intent(app, FullscreenPlayerActivity::class.java)
            .putExtra("channel_id", id)
            .putExtra("channel_name", "Channel $id")
            .putExtra("content_url", streamUrl(id))
            .putExtra("content_type", "live")
            .extras()
        // setup() takes the activity through create, start and resume before the test inspects it.
        controller = Robolectric.buildActivity(FullscreenPlayerActivity::class.java, intent).setup()
        return controller.get()
    }

    /**
     * 16 × 188 gives 3008 bytes per segment, the divisor used on bytesDownloadedFromHTTP.
     */
    private companion object {
        /** The stand-in's segments are 16 MPEG-TS packets. */
        const val SEGMENT_BYTES = 16 * 188L
    }
}
