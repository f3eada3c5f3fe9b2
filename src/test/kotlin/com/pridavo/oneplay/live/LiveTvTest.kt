/*
 * Runs the live TV screens on TV and phone layouts in Robolectric against a signed-in, synced
 * provider. setUp keeps the provider id and auth token and holds the EpgAutoUpdateManager check,
 * which tearDown releases. Tests reach the TV screens through openTv and openLiveTv, or the phone
 * list and a channel's guide sheet through openPhoneGuideSheet. They compare what the views show
 * with programmes read from the database through programmes and nowAndNext, or with the
 * provider.json data file. Views are inspected only through bound holders, so the helpers scroll
 * recycler views to a position before reading it.
 */
package com.pridavo.oneplay.live

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidedActionAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.CatchupGuidedActivity
import com.pridavo.oneplay.activities.FullscreenPlayerActivity
import com.pridavo.oneplay.activities.main.MainMobileActivity
import com.pridavo.oneplay.activities.main.MainTvActivity
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.entities.EpgProgram
import com.pridavo.oneplay.fragments.newepg.NewEpgTvFragment
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.advanceMainUntil
import com.pridavo.oneplay.testing.signInAndSyncStandIn
import com.pridavo.oneplay.testing.standInPlaylistViews
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.EpgAutoUpdateManager
import com.pridavo.oneplay.utils.PinManager
import com.pridavo.oneplay.utils.UserPreferences
import com.pridavo.oneplay.viewmodel.ChannelPreviewViewModel
import com.pridavo.oneplay.views.ChannelPreviewView
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * Fixes a 960 by 540 dp screen for every test, so checks that depend on layout, such as the
 * message width, always run at one size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp")
class LiveTvTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The base of the archive URL that the catch-up test builds and fetches.
     */
    private val base = "https://server.example:8443"
    /** The screens set the database up again, so it is looked up each time. */
    private val db get() = AppDatabase.getInstance(app)
    /**
     * Set in setUp, and used to scope every DAO query and the catch-up intent extra.
     */
    private lateinit var providerId: String
    /**
     * The provider's auth token. It goes into the archive URL and is passed to
     * standInPlaylistViews.
     */
    private lateinit var token: String
    /**
     * openPhoneGuideSheet stores this so a test can recreate the activity or read the intents it
     * started.
     */
    private lateinit var phoneController: ActivityController<MainMobileActivity>

    @Before
    fun setUp() {
        StandIns.start()
        AppDatabase.setup(app)
        providerId = signInAndSyncStandIn(app)
        // The !! calls make setUp fail at once if the signed-in provider or its token is missing.
        token = CustomProviderDataStore(app).getCustomProviderById(providerId)!!.authToken!!
        // The tests play the background guide update themselves: holding its check keeps the one a main screen starts
        // from changing the update state or reloading the guide under them.
        advanceMainUntil { EpgAutoUpdateManager.tryAcquireCheck() }
    }

    @After
    fun tearDown() = EpgAutoUpdateManager.releaseCheck()

    @Test
    fun tvGuideShowsNowAndNextFromTheGuideDataAndLoadsMoreChannelsOnScroll() {
        // The stand-in has fewer live channels than one page of the guide, so copies of one fill a second page.
        runBlocking {
            val template = db.channelDao().getByProviderAndChannelId(providerId, "103")!!
            // Twenty copies of channel 103 are inserted with id 0, channel ids extra-1 to extra-20
            // and sort orders 101 to 120.
            db.channelDao().insertAll((1..20).map { template.copy(id = 0, channelId = "extra-$it", name = "Extra $it", sortOrder = 100 + it) })
        }
        val live = openLiveTv()
        val list = live.requireView().findViewById<RecyclerView>(R.id.live_channels)
        // The first page shows 20 channels.
        advanceMainUntil { list.adapter?.itemCount == 20 }

        // Scrolling to index 19, the last loaded row, must load the next page: the 6 original
        // channels plus the 20 copies give 26.
        list.scrollToPosition(19)
        advanceMainUntil { list.adapter?.itemCount == 26 }
        // currentChannels is read from the NewEpgTvFragment class and must match the 26 in the
        // list.
        assertEquals(26, NewEpgTvFragment.currentChannels.size)

        live.requireView().findViewById<View>(R.id.live_guide_toggle).performClick()
        // Now and next come from the synced database, so the row's first two titles are checked
        // against the guide data rather than fixed strings.
        val (now, next) = nowAndNext("harbornews.example")
        advanceMainUntil { guideRowTitles(live, "Harbor News").take(2) == listOf(now.title, next.title) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theGuideReloadsAfterABackgroundUpdateSucceedsButNotAfterOneFails() {
        // Starts from a reset update state, so the only state changes the screen sees are the ones
        // made below.
        EpgAutoUpdateManager.reset()
        val live = openLiveTv()
        val list = live.requireView().findViewById<RecyclerView>(R.id.live_channels)
        advanceMainUntil { list.adapter?.itemCount == 6 }

        // setUpdating followed by idle lets the screen show the update message before its size is
        // read.
        EpgAutoUpdateManager.setUpdating()
        idle()
        // The update's message has the room to be read whole over the screen.
        val message = live.requireActivity().findViewById<TextView>(R.id.epg_update_text)
        advanceMainUntil { message.isShown && !message.isLayoutRequested }
        // The laid-out width must be at least the measured width of the whole text, so none of it
        // is cut off.
        assertTrue(message.width >= message.paint.measureText(message.text.toString()))
        runBlocking {
            val template = db.channelDao().getByProviderAndChannelId(providerId, "103")!!
            // A channel is added while the update is marked as running. The list can only show it
            // by reloading from the database.
            db.channelDao().insertAll(listOf(template.copy(id = 0, channelId = "new-1", name = "New Channel", sortOrder = 100)))
        }
        // After setError the list must keep its 6 rows. Forty rounds of a 50 ms idle and a 25 ms
        // sleep give the screen about 3 s in which a reload would show.
        EpgAutoUpdateManager.setError()
        repeat(40) { idle(); Thread.sleep(25) }
        assertEquals(6, list.adapter?.itemCount)

        EpgAutoUpdateManager.setUpdating()
        idle()
        // setSuccess after a fresh setUpdating must trigger the reload, and the new channel makes
        // it 7 rows.
        EpgAutoUpdateManager.setSuccess()
        advanceMainUntil { list.adapter?.itemCount == 7 }
    }

    @Test
    fun choosingAChannelInTheGuidePlaysItsStandInPlaylistInThePreview() {
        val live = openLiveTv()
        live.requireView().findViewById<View>(R.id.live_guide_toggle).performClick()
        // The channel row is read so its streamUrl can be compared with the preview player's media
        // item.
        val summit = runBlocking { db.channelDao().getByProviderAndChannelId(providerId, "102") }!!
        // The count is taken before the click, so the later check counts only what the preview
        // asked for.
        val viewsBefore = standInPlaylistViews(token, "Summit Sports")
        advanceMainUntil { guideRow(live, "Summit Sports")?.childCount?.let { it > 0 } == true }

        // The first programme cell is focused and then clicked, the order a D-pad user would
        // follow.
        guideRow(live, "Summit Sports")!!.getChildAt(0).apply { requestFocus() }.performClick()

        // ViewModelProvider on the activity returns the activity-scoped ChannelPreviewViewModel,
        // whose player is checked.
        val player = ViewModelProvider(live.requireActivity())[ChannelPreviewViewModel::class.java].player
        advanceMainUntil { player.currentMediaItem?.localConfiguration?.uri?.toString() == summit.streamUrl }
        // Setting the media item is not enough. The count must also rise, which shows the playlist
        // was actually requested.
        advanceMainUntil { standInPlaylistViews(token, "Summit Sports") > viewsBefore }
        assertEquals("Summit Sports", live.requireView().findViewById<TextView>(R.id.channel_name).text.toString())
    }

    @Test
    fun anAdultChannelIsNotPlayedInThePreviewWhileAPinIsSet() {
        PinManager.setPin("2580")
        // A PIN is set and any earlier verification is cleared, so the adult check is not skipped.
        ChannelPreviewView.resetPinVerification()
        val live = openLiveTv()
        live.requireView().findViewById<View>(R.id.live_guide_toggle).performClick()
        val grid = live.requireView().findViewById<RecyclerView>(R.id.programguide_grid)
        advanceMainUntil { (grid.adapter?.itemCount ?: 0) >= 6 }
        // The grid is scrolled to index 5, so that rows further down, where Late Lounge is looked
        // for, get bound.
        grid.scrollToPosition(5)
        advanceMainUntil { guideRow(live, "Late Lounge")?.childCount?.let { it > 0 } == true }
        val viewsBefore = standInPlaylistViews(token, "Late Lounge")

        guideRow(live, "Late Lounge")!!.getChildAt(0).apply { requestFocus() }.performClick()

        val preview = live.requireView().findViewById<View>(R.id.channel_preview)
        advanceMainUntil { preview.findViewById<View>(R.id.adult_content_message)?.visibility == View.VISIBLE }
        repeat(40) { idle(); Thread.sleep(25) }
        // After the adult message shows, about 3 s pass (40 × 75 ms), and the playlist count must
        // not have changed.
        assertEquals(viewsBefore, standInPlaylistViews(token, "Late Lounge"))
    }

    @Test
    fun phoneGuideSheetListsTheChannelsProgrammesWithTheOneOnAirMarkedLive() {
        val sheet = openPhoneGuideSheet("Harbor News")
        val (now, _) = nowAndNext("harbornews.example")
        val programmes = sheet.findViewById<RecyclerView>(R.id.rv_programs)
        advanceMainUntil { programmes.childCount > 0 }

        val rows = (0 until programmes.childCount).map { programmes.getChildAt(it) }
        // single fails if no row, or more than one row, shows the live badge.
        val live = rows.single { it.findViewById<View>(R.id.tv_live_badge).visibility == View.VISIBLE }
        assertEquals(now.title, live.findViewById<TextView>(R.id.tv_title).text.toString())
        val titles = standInProgrammeTitles("101")
        // Every shown title must be one of the programmes that provider.json lists for stream 101.
        assertTrue(rows.all { it.findViewById<TextView>(R.id.tv_title).text.toString() in titles })
    }

    @Test
    fun tvCatchupOffersOnlyArchiveChannelsAndPlaysAPastProgrammeFromItsArchiveUrl() {
        val main = openTv()
        navController(main).navigate(R.id.catchup)
        // Only channels with an archive are listed, so two rows are expected, in this order.
        advanceMainUntil { main.findViewById<RecyclerView>(R.id.channels_list)?.childCount == 2 }
        val channels = main.findViewById<RecyclerView>(R.id.channels_list)
        assertEquals(listOf("Harbor News", "Summit Sports"), texts(channels, R.id.channel_name))

        channels.getChildAt(0).performClick()
        // Picks the latest programme that has already ended, so it is one that catch-up can play.
        val past = programmes("harbornews.example").last { it.endTime <= System.currentTimeMillis() }
        val row = catchupRow(main.findViewById(R.id.programs_list), past)
        row.performClick()
        row.performClick()

        val started = shadowOf(main).nextStartedActivity
        assertEquals(FullscreenPlayerActivity::class.java.name, started.component?.className)
        assertEquals("catchup", started.getStringExtra("content_type"))
        // The start is formatted in UTC as yyyy-MM-dd:HH-mm, so a start at 14:30 UTC ends in
        // :14-30.
        val start = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm").withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(past.startTime))
        // The duration is in whole minutes: a programme of 1 800 000 ms gives duration_30.
        val url = "$base/play/link_archive/arch-101/$token/$start/duration_${(past.endTime - past.startTime) / 60000}.m3u8"
        assertEquals(url, started.getStringExtra("content_url"))
        // The URL is fetched over HTTP and must return an HLS playlist.
        assertTrue(get(url).startsWith("#EXTM3U"))
    }

    @Test
    fun aPastProgrammeOfAChannelWithoutArchiveOffersNoCatchup() {
        val sheet = openPhoneGuideSheet("Little Comets")
        val programmes = sheet.findViewById<RecyclerView>(R.id.rv_programs)
        advanceMainUntil { programmes.childCount > 0 }
        programmes.scrollToPosition(0)
        advanceMainUntil { programmes.findViewHolderForAdapterPosition(0) != null }

        val first = programmes.findViewHolderForAdapterPosition(0)!!.itemView
        // The first programme row of this channel shows no catch-up icon.
        assertEquals(View.GONE, first.findViewById<View>(R.id.iv_catchup_icon).visibility)
        first.findViewById<View>(R.id.container).performClick()
        assertEquals("Catchup not available for this program", ShadowToast.getTextOfLatestToast())
        // No activity may be started after the toast.
        assertNull(shadowOf(phoneController.get()).nextStartedActivity)
    }

    @Test
    fun theGuidedCatchupStepsListTheArchiveChannelsAndThenAChannelsPastProgrammes() {
        // What LauncherActivity sets up before any screen; no main screen runs here to have done it.
        CustomProviderManager.setup(app)
        val intent = Intent(app, CatchupGuidedActivity::class.java).putExtra(CatchupGuidedActivity.EXTRA_PROVIDER_ID, providerId)
        val activity = Robolectric.buildActivity(CatchupGuidedActivity::class.java, intent).setup().get()
        val channels = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.supportFragmentManager)!!
        // The first step must list the same two archive channels as the TV catch-up screen, in the
        // same order.
        advanceMainUntil { shownActions(channels) == listOf("Harbor News", "Summit Sports") }

        // Clicking the first action, Harbor News, must bring up a second step.
        channels.onGuidedActionClicked(channels.actions[0])
        lateinit var programmes: GuidedStepSupportFragment
        advanceMainUntil {
            // The wait succeeds only when the current step is a different fragment from channels.
            // That step is kept in programmes.
            GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.supportFragmentManager)?.takeIf { it !== channels }?.also { programmes = it } != null
        }
        val past = programmes("harbornews.example").last { it.endTime <= System.currentTimeMillis() }
        // Harbor News' latest ended programme must appear among the second step's actions.
        advanceMainUntil { past.title in shownActions(programmes) }
    }

    /** The titles a guided step's list shows, as its adapter holds them. */
    private fun shownActions(step: GuidedStepSupportFragment): List<String> {
        // Gives an empty list until the grid and its GuidedActionAdapter exist, so callers can
        // poll it.
        val adapter = step.guidedActionsStylist.actionsGridView?.adapter as? GuidedActionAdapter ?: return emptyList()
        return (0 until adapter.count).map { adapter.getItem(it).title.toString() }
    }

    @Test
    fun aGuideSheetTheSystemRecreatesShowsItsChannelAgain() {
        openPhoneGuideSheet("Little Comets")
        // recreate destroys and rebuilds the activity. The sheet is then found by its tag in the
        // new activity's fragment manager.
        phoneController.recreate()
        lateinit var name: TextView
        advanceMainUntil {
            phoneController.get().supportFragmentManager.findFragmentByTag("ChannelEpgBottomSheet")?.view
                ?.findViewById<TextView>(R.id.tv_channel_name)?.also { name = it } != null
        }
        assertEquals("Little Comets", name.text.toString())
    }

    private fun openTv(): MainTvActivity {
        // The leanback feature is declared before MainTvActivity is built.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        val main = Robolectric.buildActivity(MainTvActivity::class.java).setup().get()
        // Waits for home before returning, so callers navigate from a settled graph.
        advanceMainUntil { navController(main).currentDestination?.id == R.id.home }
        return main
    }

    private fun openLiveTv(): NewEpgTvFragment {
        val main = openTv()
        navController(main).navigate(R.id.live)
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        lateinit var live: NewEpgTvFragment
        advanceMainUntil {
            // Takes the first NewEpgTvFragment among the host's children and also waits until its
            // channel list holds at least one item.
            host.childFragmentManager.fragments.filterIsInstance<NewEpgTvFragment>().firstOrNull()?.also { live = it } != null &&
                live.view?.findViewById<RecyclerView>(R.id.live_channels)?.adapter?.itemCount?.let { it > 0 } == true
        }
        return live
    }

    /** Opens the phone's live list and the guide sheet of a channel from its guide button. */
    private fun openPhoneGuideSheet(channelName: String): View {
        UserPreferences.setLayoutMode(UserPreferences.LayoutMode.MOBILE)
        // The controller is kept in phoneController for later recreate and started-intent checks.
        val main = Robolectric.buildActivity(MainMobileActivity::class.java).also { phoneController = it }.setup().get()
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile) as NavHostFragment
        advanceMainUntil { host.navController.currentDestination != null }
        host.navController.navigate(R.id.navigation_live)
        lateinit var row: View
        advanceMainUntil { (main.findViewById<RecyclerView>(R.id.rv_channels)?.adapter?.itemCount ?: 0) > 0 }
        val list = main.findViewById<RecyclerView>(R.id.rv_channels)
        // Each position is scrolled to and the looper idled, so its holder binds. any stops at the
        // first row whose name equals channelName and stores that row in row.
        advanceMainUntil {
            (0 until list.adapter!!.itemCount).any { position ->
                list.scrollToPosition(position)
                idle()
                list.findViewHolderForAdapterPosition(position)?.itemView
                    ?.takeIf { it.findViewById<TextView>(R.id.tv_channel_name)?.text?.toString() == channelName }
                    ?.also { row = it } != null
            }
        }
        row.findViewById<View>(R.id.btn_guide).performClick()
        lateinit var sheet: View
        // The sheet is found by the tag ChannelEpgBottomSheet, the same tag the recreate test
        // looks up.
        advanceMainUntil { main.supportFragmentManager.findFragmentByTag("ChannelEpgBottomSheet")?.view?.also { sheet = it } != null }
        return sheet
    }

    private fun navController(main: FragmentActivity) =
        (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /** The programme cells of a channel's row in the full guide. */
    private fun guideRow(live: NewEpgTvFragment, channelName: String): android.view.ViewGroup? {
        // Returns null while the guide grid is missing. Only attached rows are searched, and a row
        // matches if its label starts with channelName.
        val grid = live.view?.findViewById<RecyclerView>(R.id.programguide_grid) ?: return null
        return (0 until grid.childCount).map { grid.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.programguide_channel_name).text.toString().startsWith(channelName) }
            ?.findViewById(R.id.programguide_row_programs)
    }

    private fun guideRowTitles(live: NewEpgTvFragment, channelName: String): List<String> {
        val row = guideRow(live, channelName) ?: return emptyList()
        // Reads the titles of the row's attached cells in order, or gives an empty list if the row
        // is not found.
        return (0 until row.childCount).map { row.getChildAt(it).findViewById<TextView>(R.id.programguide_program_title).text.toString() }
    }

    /** The row of the TV catch-up programme list that shows [programme], under the header of its day. */
    private fun catchupRow(list: RecyclerView, programme: EpgProgram): View {
        val start = java.util.Date(programme.startTime)
        // Day and time use the default locale and time zone, so they must match how the list
        // formats its headers and times.
        val day = java.text.SimpleDateFormat("EEEE, MMMM dd, yyyy", java.util.Locale.getDefault()).format(start)
        val time = java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault()).format(start)
        advanceMainUntil { (list.adapter?.itemCount ?: 0) > 0 }
        var header: String? = null
        // Header rows update header. A programme row matches only under its own day's header, with
        // the same title and HH:mm time, so the same title on another day is passed over.
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            advanceMainUntil { list.findViewHolderForAdapterPosition(position) != null }
            val item = list.findViewHolderForAdapterPosition(position)!!.itemView
            item.findViewById<TextView>(R.id.date_header_text)?.let { header = it.text.toString() }
            if (header == day && item.findViewById<TextView>(R.id.program_title)?.text?.toString() == programme.title &&
                item.findViewById<TextView>(R.id.program_time)?.text?.toString() == time
            ) return item
        }
        // Fails the test, naming the programme, day and time, if no row matches.
        error("No row for ${programme.title} at $day $time")
    }

    private fun texts(list: RecyclerView, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    private fun programmes(epgChannelId: String): List<EpgProgram> = runBlocking {
        // The range 0 to Long.MAX_VALUE takes every stored programme of the channel. Sorting by
        // start puts now and next side by side.
        db.epgProgramDao().getProgramsForChannelsBatch(providerId, listOf(epgChannelId), 0, Long.MAX_VALUE)
    }.sortedBy { it.startTime }

    /** The programme on air now in the synced guide and the one after it. */
    private fun nowAndNext(epgChannelId: String): Pair<EpgProgram, EpgProgram> {
        val all = programmes(epgChannelId)
        val now = System.currentTimeMillis()
        // The on-air programme is the one where start ≤ now < end. For example, with now at 10:15
        // and rows 10:00–10:30 and 10:30–11:00, index is 0 and next is index 1.
        val index = all.indexOfFirst { it.startTime <= now && now < it.endTime }
        return all[index] to all[index + 1]
    }

    private fun standInProgrammeTitles(streamId: String): Set<String> =
        JsonParser.parseString(java.io.File("stubs/server/data/provider.json").readText()).asJsonObject
            .getAsJsonArray("channels").map { it.asJsonObject }.single { it["stream_id"].asString == streamId }
            .getAsJsonArray("programmes").map { it.asJsonObject["title"].asString }.toSet()

    private fun get(url: String): String =
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }

    /**
     * Advances the main looper's clock by 50 ms and runs whatever falls due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
}
