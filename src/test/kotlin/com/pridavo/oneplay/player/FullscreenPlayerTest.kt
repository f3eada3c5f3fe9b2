/*
 * Runs the fullscreen player under TV conditions with data signed in and synced from StandIns. It
 * covers live and catch-up playback, the channel overlay, the clock, multiscreen, a missing stream
 * and the adult PIN. setUp leaves the provider id, token and synced channel list in fields.
 * channelIntent turns a channel into a guide card's extras, and open builds the activity through
 * resume. Playback is confirmed either by a playlist fetch counted per token and channel name
 * against a count read before opening, or by a PlayerView's media item URI. The helpers at the end
 * walk the view tree, and onAir picks the EPG programme whose time span contains the current time.
 */
package com.pridavo.oneplay.player

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.VerticalGridView
import com.google.android.exoplayer2.ui.PlayerView
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.FullscreenPlayerActivity
import com.pridavo.oneplay.activities.MultiscreenSearchActivity
import com.pridavo.oneplay.adapters.overlay.ChannelOverlayChannelAdapter
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.entities.EpgProgram
import com.pridavo.oneplay.epg.repository.EpgRepository
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.advanceMainUntil
import com.pridavo.oneplay.testing.optionShowing
import com.pridavo.oneplay.testing.standInPlaylistViews
import com.pridavo.oneplay.testing.signInAndSyncStandIn
import com.pridavo.oneplay.ui.PinEntryDialog
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.PinManager
import com.pridavo.oneplay.utils.UserPreferences
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The fullscreen player on a TV, started the way a channel card in the live guide starts it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class FullscreenPlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Host prefix used to build a stream URL the provider has no channel for.
     */
    private val base = "https://server.example:8443"
    private lateinit var db: AppDatabase
    private lateinit var providerId: String
    private lateinit var token: String
    /**
     * The provider's channels as synced in setUp; the tests pick channels from it by id.
     */
    private lateinit var channels: List<Channel>

    @Before
    fun setUp() {
        StandIns.start()
        // The leanback feature together with the @Config qualifiers makes the activity see a TV.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        // Peer sharing needs WebRTC's natives; the direct HTTP path is what plays here.
        UserPreferences.p2pEnabled = false
        AppDatabase.setup(app)
        // The launcher sets this up before any screen can open the player.
        CustomProviderManager.setup(app)
        db = AppDatabase.getInstance(app)
        providerId = signInAndSyncStandIn(app)
        token = CustomProviderDataStore(app).getCustomProviderById(providerId)!!.authToken!!
        // Read once per test after the sync, so every test and channelIntent use the same list.
        channels = runBlocking { EpgRepository.offline(db).getChannelsFromDatabase(providerId) }
    }

    @Test
    fun liveChannelPlaysItsStandInPlaylistAndTheOverlayShowsItsProgramme() {
        // Baseline fetch count for channel 101's playlist, "Harbor News".
        val before = standInPlaylistViews(token, "Harbor News")
        val player = open(channelIntent("101"))
        // The player opens on the programme card alone: the playback and utility buttons stay hidden with their rows.
        assertTrue(player.findViewById<View>(R.id.tv_title).isShown)
        // Fails if either button is visible.
        assertFalse(player.findViewById<View>(R.id.btn_play_pause).isShown || player.findViewById<View>(R.id.btn_settings).isShown)
        advanceMainUntil { standInPlaylistViews(token, "Harbor News") > before }
        assertEquals("Harbor News", player.findViewById<TextView>(R.id.tv_title).text.toString())

        // Only a key-down event is sent; the overlay is expected to open on it.
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        val overlay = player.findViewById<View>(R.id.channel_overlay)
        // Title of the programme on air now for the EPG channel id "harbornews.example", read from
        // the database.
        val onAir = nowOnAir("harbornews.example")
        advanceMainUntil { overlay.findViewById<TextView>(R.id.info_title).text.toString() == onAir }
    }

    @Test
    fun theClockKeepsTickingAfterThePauseKey() {
        val player = open(channelIntent("101"))
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE))
        val clock = player.findViewById<TextView>(R.id.tv_datetime_top)
        // Cleared so that any text seen later proves the clock rewrote it after the pause.
        clock.text = ""

        // 61 seconds of looper time covers a whole minute, so a clock refreshed each minute must
        // have written at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(clock.text.isNotEmpty())
    }

    @Test
    fun aCatchUpProgrammeOpensWithItsTitleAndPlaysTheArchivePlaylist() {
        val channel = channels.single { it.id == "101" }
        // The first past programme that has a catch-up URL; first throws if there is none.
        val programme = runBlocking { EpgRepository.offline(db).getPastProgramsForCatchup(providerId, "101") }.first { it.catchupUrl != null }
        // The extras the catch-up screens send (CatchupMobileFragment.playProgram).
        val intent = Intent(app, FullscreenPlayerActivity::class.java)
            .putExtra("content_type", "catchup")
            .putExtra("content_url", programme.catchupUrl)
            .putExtra("channel_id", channel.id)
            .putExtra("channel_name", channel.name)
            .putExtra("program_title", programme.title)
            .putExtra("program_start_time", programme.startTime.time)
            .putExtra("program_end_time", programme.endTime.time)
            .putExtra("channel_has_catchup", channel.hasCatchup)
            .putExtra("channel_tv_archive_id", channel.tvArchiveId)
            .putExtra("standalone_catchup", true)
        // Catch-up playback is counted under the channel's name, like live playback.
        val before = standInPlaylistViews(token, channel.name!!)
        val player = open(intent)

        assertEquals(programme.title, player.findViewById<TextView>(R.id.tv_title).text.toString())
        // The media item URI must be the programme's catchupUrl unchanged.
        assertEquals(programme.catchupUrl, player.findViewById<PlayerView>(R.id.player_view).player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        advanceMainUntil { standInPlaylistViews(token, channel.name!!) > before }
    }

    @Test
    fun pickingAnotherChannelInTheOverlayPlaysIt() {
        val player = open(channelIntent("101"))
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        val list = player.findViewById<View>(R.id.channel_overlay).findViewById<VerticalGridView>(R.id.channels_list)
        // Adapter position of channel 102, used to find its row in the grid.
        val position = (list.adapter as ChannelOverlayChannelAdapter).findChannelIndex("102")
        // A ViewHolder exists only once that position is laid out, so the click waits for it.
        advanceMainUntil { list.findViewHolderForAdapterPosition(position) != null }

        // Baseline taken right before the click, so only the fetch caused by picking the channel
        // counts.
        val before = standInPlaylistViews(token, "Summit Sports")
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

        advanceMainUntil { standInPlaylistViews(token, "Summit Sports") > before }
        assertEquals("Summit Sports", player.findViewById<TextView>(R.id.tv_title).text.toString())
        // The programme card's times follow the new channel's programme on air.
        val hours = SimpleDateFormat("HH:mm", Locale.getDefault())
        val onAir = onAir("summitsports.example")
        // A programme from 14:00 to 15:30 gives "14:00 - 15:30".
        val slot = "${hours.format(onAir.startTime)} - ${hours.format(onAir.endTime)}"
        advanceMainUntil { player.findViewById<TextView>(R.id.tv_program_time_range).text.toString() == slot }
    }

    @Test
    fun multiscreenAddsTheChannelPickedInTheSearchScreenAndOnlyTheSelectedCellIsHeard() {
        val player = open(channelIntent("101"))
        player.findViewById<View>(R.id.btn_multiscreen).performClick()
        val grid = player.findViewById<ViewGroup>(R.id.multiscreen_container)
        // Entering multiscreen starts with a single cell, the channel already playing.
        assertEquals(1, cellPlayers(grid).size)

        // DPAD_CENTER opens the cell menu, read as the latest dialog.
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        val menu = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.menu_container)
        // The !! fails if no visible "Search and add" entry exists.
        findByText(menu, "Search and add")!!.performClick()
        // Robolectric records the started activity without launching it, so the test builds the
        // search screen from the same intent.
        val request = shadowOf(player).nextStartedActivityForResult
        assertEquals(MultiscreenSearchActivity::class.java.name, request.intent.component?.className)

        val search = Robolectric.buildActivity(MultiscreenSearchActivity::class.java, request.intent).setup().get()
        val fragment = search.supportFragmentManager.findFragmentById(android.R.id.content) as MultiscreenSearchActivity.MultiscreenSearchFragment
        // Submits the query directly on the fragment instead of typing it.
        fragment.onQueryTextSubmit("Summit")
        advanceMainUntil { search.window.decorView.optionShowing("Summit Sports") != null }
        search.window.decorView.optionShowing("Summit Sports")!!.performClick()
        // The search screen finishing means a result has been set.
        advanceMainUntil(timeoutMs = 10_000) { search.isFinishing }
        // The result is handed back by hand, as the system would deliver it to the player.
        shadowOf(player).receiveResult(request.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)

        advanceMainUntil { cellPlayers(grid).size == 2 }
        val cells = cellPlayers(grid)
        // cellPlayers lists cells in pre-order, so index 1 is the cell added after the first.
        assertTrue(cells[1].currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/102.m3u8"))
        // The added screen is selected and is the only one with sound.
        assertEquals(listOf(0f, 1f), cells.map { it.volume })
    }

    @Test
    fun aStreamTheProviderDoesNotHaveEndsInTheRecoveryDialogAfterTheRetries() {
        // Channel id 999 is not in the provider's list, so this URL has no stream behind it.
        val intent = channelIntent("101").putExtra("content_url", "$base/play/live/$token/999.m3u8")
        val player = open(intent)

        // The latest dialog may be null, hence ?. and == true; the 120_000 ms timeout, well above
        // the 10_000 used elsewhere, leaves room for the retries.
        advanceMainUntil(timeoutMs = 120_000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The cast fails if the latest dialog is of another type.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(app.getString(R.string.playback_recovery_title), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // The negative button is expected to close the player.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        advanceMainUntil(timeoutMs = 10_000) { player.isFinishing }
    }

    @Test
    fun anAdultChannelPlaysOnlyAfterTheRightPin() {
        // Stores the PIN directly, with no settings screen involved.
        PinManager.setPin("2468")
        val before = standInPlaylistViews(token, "Summit Sports")
        val player = open(channelIntent("102").putExtra("channel_is_adult", true))
        val pin = player.supportFragmentManager.findFragmentByTag("PinEntryDialog") as PinEntryDialog
        // Sends only key-down events to the dialog's window, one per digit, mapping each digit to
        // KEYCODE_0 + d.
        fun type(code: String) = code.forEach { pin.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (it - '0'))) }

        type("1357")
        val error = pin.dialog!!.findViewById<TextView>(R.id.tv_error)
        assertTrue(error.isShown)
        advanceMainUntil { !error.isShown }
        // An unchanged count shows the wrong PIN fetched nothing.
        assertEquals(before, standInPlaylistViews(token, "Summit Sports"))

        type("2468")
        advanceMainUntil { standInPlaylistViews(token, "Summit Sports") > before }
    }

    /** The intent a channel card of the guide builds (ChannelViewHolder.startFullscreenPlayer). */
    private fun channelIntent(id: String): Intent {
        // single throws unless exactly one synced channel has this id.
        val channel = channels.single { it.id == id }
        return Intent(app, FullscreenPlayerActivity::class.java)
            .putExtra("channel_id", channel.id)
            .putExtra("channel_name", channel.name)
            .putExtra("channel_logo", channel.logo)
            .putExtra("content_url", channel.streamUrl)
            .putExtra("content_type", "live")
            .putExtra("channel_is_adult", channel.isAdult)
            .putExtra("channel_has_catchup", channel.hasCatchup)
            .putExtra("channels_list", ArrayList(channels))
    }

    /**
     * No controller is kept, so these activities are not torn down after the test.
     */
    private fun open(intent: Intent): FullscreenPlayerActivity =
        Robolectric.buildActivity(FullscreenPlayerActivity::class.java, intent).setup().get()

    /**
     * Players of all PlayerViews under grid, in tree order; the !! fails if any view has no player
     * attached.
     */
    private fun cellPlayers(grid: ViewGroup) = descendants(grid).filterIsInstance<PlayerView>().map { it.player!! }

    /**
     * Pre-order walk: the view, then each child's subtree from left to right; a view that is not a
     * ViewGroup yields just itself. A grid with children A (holding a1) and B gives [grid, A, a1,
     * B].
     */
    private fun descendants(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { descendants(g.getChildAt(it)) } } ?: emptyList())

    /**
     * The first TextView in walk order whose text matches exactly and that is shown, which
     * requires every ancestor to be visible too.
     */
    private fun findByText(root: View, text: String): View? =
        descendants(root).firstOrNull { it is TextView && it.text.toString() == text && it.isShown }

    private fun nowOnAir(epgChannelId: String): String = onAir(epgChannelId).title

    private fun onAir(epgChannelId: String): EpgProgram {
        // The time is read once so every programme is compared with the same instant.
        val now = System.currentTimeMillis()
        // The range 0 to Long.MAX_VALUE fetches every programme of the channel; single needs
        // exactly one with start <= now < end, so a programme ending exactly now is left out and
        // the one starting then counts.
        return runBlocking { db.epgProgramDao().getProgramsForChannelsBatch(providerId, listOf(epgChannelId), 0, Long.MAX_VALUE) }
            .single { it.startTime <= now && now < it.endTime }
    }
}
