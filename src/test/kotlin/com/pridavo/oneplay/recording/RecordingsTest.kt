/*
 * Tests recording scheduling, capture and the recordings screen on a 960x540 dp screen with the
 * leanback feature on. RecordingScheduler and ChannelOptionsTvDialog create Recording rows and
 * exact alarms, checked through the shadow AlarmManager. Firing an alarm or sending
 * ACTION_TRIGGER_RECORDING only leads to a service start request, which startRequestedService
 * turns into a running RecordingService. Tests then idle the main looper until the service stops
 * itself and read status, path and size from AppDatabase. Each controller built is kept in
 * services and destroyed in tearDown, and the list tests open MainTvActivity, go from home to
 * recordings and find rows through RecordingListAdapter.
 */
package com.pridavo.oneplay.recording

import android.app.AlarmManager
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.VerticalGridView
import androidx.navigation.fragment.NavHostFragment
import com.pridavo.oneplay.R
import com.pridavo.oneplay.activities.FullscreenPlayerActivity
import com.pridavo.oneplay.activities.TimedRecordingGuidedActivity
import com.pridavo.oneplay.activities.main.MainTvActivity
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.entities.Recording
import com.pridavo.oneplay.database.entities.RecordingStatus
import com.pridavo.oneplay.fragments.recordings.RecordingListAdapter
import com.pridavo.oneplay.models.Channel
import com.pridavo.oneplay.models.Program
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.idleMainUntil
import com.pridavo.oneplay.testing.signInAndSyncStandIn
import com.pridavo.oneplay.testing.signInToStandIn
import com.pridavo.oneplay.ui.ChannelOptionsTvDialog
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.viewmodels.ContentRefreshViewModel
import java.io.File
import java.util.Date
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp")
class RecordingsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Getters, so each use fetches the current database and alarm shadow instead of one captured
     * when the test object was built.
     */
    private val db get() = AppDatabase.getInstance(app)
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val services = mutableListOf<ServiceController<RecordingService>>()

    @Before
    fun setUp() {
        StandIns.start()
        AppDatabase.setup(app)
        CustomProviderManager.setup(app)
        // Reports exact alarms as allowed, so the exact window checked in the first test is
        // possible.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
    }

    @After
    fun tearDown() = services.forEach { it.destroy() }

    @Test
    fun recordingAProgrammeFromTheChannelOptionsSetsAnExactAlarmAtItsStartAndCancellingDropsIt() {
        signInToStandIn(app)
        // The programme starts one hour (3_600_000 ms) ahead and runs 2_700_000 ms, 45 minutes.
        val start = System.currentTimeMillis() + 3_600_000
        val program = Program("p1", "101", "World Report", null, Date(start), Date(start + 2_700_000))
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        clickWhenShown(ChannelOptionsTvDialog(screen, Channel("101", "Harbor News"), program), R.id.btn_option_record_program)
        idleMainUntil { alarms.scheduledAlarms.isNotEmpty() }

        // single() asserts the record button scheduled exactly one recording.
        val recording = runBlocking { db.recordingDao().getScheduled().first() }.single()
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        // The alarm fires at the programme's start itself, with no lead time.
        assertEquals(start, alarm.triggerAtTime)
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.windowLengthMs)
        // The PendingIntent's saved intent carries the trigger action and the recording's id; -1
        // is returned if the extra is missing.
        val broadcast = shadowOf(alarm.operation).savedIntent
        assertEquals(RecordingScheduler.ACTION_TRIGGER_RECORDING, broadcast.action)
        assertEquals(recording.id, broadcast.getLongExtra(RecordingScheduler.EXTRA_RECORDING_ID, -1))

        // A new dialog for the same channel and programme, now clicked on its cancel button.
        clickWhenShown(ChannelOptionsTvDialog(screen, Channel("101", "Harbor News"), program), R.id.btn_option_cancel_scheduled)
        idleMainUntil { statusOf(recording.id) == RecordingStatus.CANCELLED }
        // Cancelling removes the alarm as well as marking the row CANCELLED.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun theAlarmRecordsTheLivePlaylistIntoATsFileAndCompletesTheRecordingAtItsEnd() {
        signInAndSyncStandIn(app)
        // Starts 1_000 ms ahead and ends 10_000 ms after the start.
        val start = System.currentTimeMillis() + 1_000
        val id = runBlocking {
            RecordingScheduler(app).scheduleProgramRecording("101", "Harbor News", null, "Market Watch", null, start, start + 10_000)
        }

        // Firing only sends the broadcast; the service runs once startRequestedService builds it.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        val service = startRequestedService().get()
        idleMainUntil { shadowOf(service).isStoppedBySelf }

        val done = runBlocking { db.recordingDao().getById(id) }!!
        // Expected path: recordings/<channelId>/<start>.ts under filesDir.
        val file = File(app.filesDir, "recordings/101/$start.ts")
        assertEquals(RecordingStatus.COMPLETED, done.status)
        assertEquals(file.absolutePath, done.filePath)
        // The stored size must match the file on disk after the recording ends.
        assertEquals(file.length(), done.fileSize)
        assertTrue(file.length() > 0 && file.readBytes()[0] == 0x47.toByte())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun aSeriesRuleSchedulesTheUpcomingProgrammesOfTheRefreshedGuide() {
        val providerId = signInAndSyncStandIn(app)
        val scheduler = RecordingScheduler(app)
        runBlocking { scheduler.createSeriesRule("101", "Harbor News", "Morning Desk") }
        // Taken after the rule exists; only programmes starting after it count.
        val before = System.currentTimeMillis()

        val refresh = ContentRefreshViewModel(app)
        refresh.refreshEpg()
        idleMainUntil { refresh.refreshState.value is ContentRefreshViewModel.RefreshState.Success }

        // The guide's "Morning Desk" entries for the guide channel harbornews.example that start
        // after before, in start order, at most ten; the scheduler must produce the same list.
        val expected = runBlocking { db.epgProgramDao().getProgramsForChannelsBatch(providerId, listOf("harbornews.example"), before, Long.MAX_VALUE) }
            .filter { it.title == "Morning Desk" && it.startTime > before }.map { it.startTime }.sorted().take(10)
        val scheduled = runBlocking { db.recordingDao().getScheduled().first() }
        assertTrue(expected.isNotEmpty())
        assertEquals(expected, scheduled.map { it.startTime })
        assertTrue(scheduled.all { it.channelId == "101" && it.programTitle == "Morning Desk" })
        // Every scheduled recording has its own alarm at its start time.
        assertEquals(expected, alarms.scheduledAlarms.map { it.triggerAtTime }.sorted())

        // The next refresh scans the same guide again: nothing is scheduled twice.
        runBlocking { scheduler.scanAndScheduleSeriesRecordings(providerId) }
        // The repeated scan leaves rows and alarms unchanged, so programmes already scheduled are
        // skipped.
        assertEquals(expected, runBlocking { db.recordingDao().getScheduled().first() }.map { it.startTime })
        assertEquals(expected, alarms.scheduledAlarms.map { it.triggerAtTime }.sorted())
    }

    @Test
    fun aTimedRecordingFromTheChannelOptionsRecordsUntilItIsStoppedInTheRecordingsList() {
        signInAndSyncStandIn(app)
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // A channel without a programme; the dialog's timed button opens the duration picker.
        clickWhenShown(ChannelOptionsTvDialog(screen, Channel("101", "Harbor News")), R.id.btn_option_record_timed)
        val timed = shadowOf(screen).nextStartedActivity
        assertEquals(TimedRecordingGuidedActivity::class.java.name, timed?.component?.className)
        val picker = Robolectric.buildActivity(TimedRecordingGuidedActivity::class.java, timed).setup().get()
        val step = picker.supportFragmentManager.fragments.filterIsInstance<GuidedStepSupportFragment>().single()
        val durations = step.guidedActionsStylist.actionsGridView
        // The grid binds rows on the main looper, so the first duration is clicked only once it
        // has a view holder.
        idleMainUntil { durations.findViewHolderForAdapterPosition(0) != null }
        durations.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // "30 minutes"
        // Choosing a duration finishes the picker.
        assertTrue(picker.isFinishing)

        val controller = startRequestedService()
        var recording: Recording? = null
        // Holds until exactly one row is recording and its file has data; singleOrNull stays null
        // while none or several are recording.
        idleMainUntil {
            recording = runBlocking { db.recordingDao().getCurrentlyRecording().first() }.singleOrNull()
            recording?.filePath?.let { File(it).length() > 0 } == true
        }
        val active = recording!!
        assertEquals("101", active.channelId)
        // 30 minutes is 1_800_000 ms between start and end.
        assertEquals(30 * 60_000L, active.endTime - active.startTime)

        // Clicking the active row asks for confirmation; confirming requests a stop, which reaches
        // the running service as a second start command with startId 2.
        rowOf(openRecordings(), active.id).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        controller.withIntent(nextStartedService()).startCommand(0, 2)
        idleMainUntil { shadowOf(controller.get()).isStoppedBySelf }

        val stopped = runBlocking { db.recordingDao().getById(active.id) }!!
        assertEquals(RecordingStatus.COMPLETED, stopped.status)
        // Stopping keeps the partial file as the completed recording.
        assertEquals(active.filePath, stopped.filePath)
        assertTrue(File(stopped.filePath!!).length() > 0)
    }

    @Test
    fun theListShowsScheduledActiveAndCompletedRecordingsAndPlaysACompletedOne() {
        val providerId = signInToStandIn(app)
        val now = System.currentTimeMillis()
        val file = tsFile(now - 7_200_000)
        // Four rows: scheduled an hour ahead, recording since ten minutes ago, completed two hours
        // back, and failed; only the first three are to be shown.
        val scheduled = insert(Recording(providerId = providerId, channelId = "102", channelName = "Summit Sports", programTitle = "Match Day", startTime = now + 3_600_000, endTime = now + 7_200_000))
        val active = insert(Recording(providerId = providerId, channelId = "101", channelName = "Harbor News", channelLogo = "https://provider.example/logos/101.png", programTitle = "World Report", startTime = now - 600_000, endTime = now + 1_200_000, status = RecordingStatus.RECORDING))
        val completed = insert(Recording(providerId = providerId, channelId = "101", channelName = "Harbor News", programTitle = "Morning Desk", startTime = now - 7_200_000, endTime = now - 3_600_000, filePath = file.absolutePath, fileSize = file.length(), status = RecordingStatus.COMPLETED))
        val failed = insert(Recording(providerId = providerId, channelId = "103", channelName = "Little Comets", startTime = now - 900_000, endTime = now - 300_000, status = RecordingStatus.FAILED))

        val grid = openRecordings()
        val adapter = grid.adapter as RecordingListAdapter
        // Counts positions holding a recording, since getRecordingAtPosition gives null for the
        // rest.
        idleMainUntil { (0 until adapter.itemCount).count { adapter.getRecordingAtPosition(it) != null } == 3 }
        val shown = (0 until adapter.itemCount).mapNotNull { adapter.getRecordingAtPosition(it)?.id }.toSet()
        assertEquals(setOf(scheduled, active, completed), shown)
        assertFalse(failed in shown)
        // The progress bar shows only for the recording in progress.
        assertEquals(View.VISIBLE, rowOf(grid, active).findViewById<View>(R.id.progress_recording).visibility)
        assertEquals(View.GONE, rowOf(grid, scheduled).findViewById<View>(R.id.progress_recording).visibility)
        // Beside the channel's picture, the row's title, channel, time and action icon are on screen in full.
        val activeRow = rowOf(grid, active)
        for (part in listOf(R.id.tv_recording_title, R.id.tv_channel_name, R.id.tv_recording_time, R.id.iv_action_icon)) {
            val view = activeRow.findViewById<View>(part)
            val onScreen = Rect()
            // The visible rect is clipped to the screen, so equal sizes mean no part of the view
            // is cut off.
            assertTrue(view.isShown && view.getGlobalVisibleRect(onScreen) && onScreen.height() == view.height && onScreen.width() == view.width)
        }

        rowOf(grid, completed).performClick()
        // The click starts FullscreenPlayerActivity with the file path as content_url and
        // recording_playback set.
        val play = shadowOf(grid.context as MainTvActivity).nextStartedActivity
        assertEquals(FullscreenPlayerActivity::class.java.name, play.component!!.className)
        assertEquals(file.absolutePath, play.getStringExtra("content_url"))
        assertTrue(play.getBooleanExtra("recording_playback", false))
    }

    @Test
    fun deletingACompletedRecordingRemovesItsFileAndItsRow() {
        val providerId = signInToStandIn(app)
        val now = System.currentTimeMillis()
        val file = tsFile(now - 7_200_000)
        val completed = insert(Recording(providerId = providerId, channelId = "101", channelName = "Harbor News", programTitle = "Morning Desk", startTime = now - 7_200_000, endTime = now - 3_600_000, filePath = file.absolutePath, fileSize = file.length(), status = RecordingStatus.COMPLETED))

        // On a completed row the action icon deletes without a confirmation dialog.
        rowOf(openRecordings(), completed).findViewById<View>(R.id.iv_action_icon).performClick()
        idleMainUntil { runBlocking { db.recordingDao().getById(completed) } == null }
        assertFalse(file.exists())
    }

    @Test
    fun aRecordingOfAChannelWithoutAStreamFailsAndTheServiceStops() {
        val providerId = signInToStandIn(app)
        val now = System.currentTimeMillis()
        // Channel 404 has no stream from the provider; the row keeps its default status until
        // triggered.
        val id = insert(Recording(providerId = providerId, channelId = "404", channelName = "Gone", startTime = now, endTime = now + 60_000))

        // Sent directly instead of through an alarm; setPackage limits delivery to this app.
        app.sendBroadcast(Intent(RecordingScheduler.ACTION_TRIGGER_RECORDING).setPackage(app.packageName).putExtra(RecordingScheduler.EXTRA_RECORDING_ID, id))
        val service = startRequestedService().get()
        idleMainUntil { shadowOf(service).isStoppedBySelf }

        assertEquals(RecordingStatus.FAILED, statusOf(id))
        // The failed attempt leaves no file behind.
        assertFalse(File(app.filesDir, "recordings/404/$now.ts").exists())
    }

    @Test
    fun aRecordingWhoseEndHasPassedWhenItStartsStopsAtOnce() {
        val providerId = signInAndSyncStandIn(app)
        val now = System.currentTimeMillis()
        // The end is already one second past when the recording is triggered.
        val id = insert(Recording(providerId = providerId, channelId = "101", channelName = "Harbor News", startTime = now - 120_000, endTime = now - 1_000))

        app.sendBroadcast(Intent(RecordingScheduler.ACTION_TRIGGER_RECORDING).setPackage(app.packageName).putExtra(RecordingScheduler.EXTRA_RECORDING_ID, id))
        val service = startRequestedService().get()
        idleMainUntil(timeoutMs = 20_000) { shadowOf(service).isStoppedBySelf }

        // Only demands that the row is not left RECORDING; COMPLETED or FAILED both pass.
        assertTrue(statusOf(id) != RecordingStatus.RECORDING)
    }

    private fun clickWhenShown(dialog: ChannelOptionsTvDialog, button: Int) {
        dialog.show()
        val view = dialog.findViewById<View>(button)
        // The button may be hidden at first, so the click waits until it is visible.
        idleMainUntil { view.visibility == View.VISIBLE }
        view.performClick()
    }

    /** Robolectric only records a started service: run the one the program asked for. */
    private fun startRequestedService(): ServiceController<RecordingService> =
        Robolectric.buildService(RecordingService::class.java, nextStartedService()).create().startCommand(0, 1).also { services += it }

    private fun nextStartedService(): Intent {
        var intent: Intent? = null
        // Each call consumes the next recorded start request, waiting until one has been made.
        idleMainUntil { shadowOf(app).nextStartedService?.also { intent = it } != null }
        return intent!!
    }

    private fun statusOf(id: Long) = runBlocking { db.recordingDao().getById(id) }?.status

    private fun insert(recording: Recording) = runBlocking { db.recordingDao().insert(recording) }

    /**
     * Writes 188 bytes whose first is 0x47 and the rest zero under recordings/101/<start>.ts,
     * creating the folder first.
     */
    private fun tsFile(start: Long) = File(app.filesDir, "recordings/101/$start.ts").apply {
        parentFile!!.mkdirs()
        writeBytes(ByteArray(188) { if (it == 0) 0x47 else 0 })
    }

    private fun openRecordings(): VerticalGridView {
        val tv = Robolectric.buildActivity(MainTvActivity::class.java).setup().get()
        val nav = (tv.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // Waits until the start destination is home before moving to recordings.
        idleMainUntil { nav.currentDestination?.id == R.id.home }
        nav.navigate(R.id.recordings)
        var grid: VerticalGridView? = null
        idleMainUntil { tv.findViewById<VerticalGridView>(R.id.vgv_recordings)?.also { grid = it } != null }
        return grid!!
    }

    /** The row of a recording in the list, scrolled into view. */
    private fun rowOf(grid: VerticalGridView, id: Long): View {
        val adapter = grid.adapter as RecordingListAdapter
        var row: View? = null
        idleMainUntil {
            val position = (0 until adapter.itemCount).firstOrNull { adapter.getRecordingAtPosition(it)?.id == id }
            row = position?.let { grid.findViewHolderForAdapterPosition(it)?.itemView }
            // A position that is off screen has no view holder; selecting it scrolls the grid so a
            // later check finds the row bound.
            if (position != null && row == null) grid.selectedPosition = position
            row != null
        }
        return row!!
    }
}
