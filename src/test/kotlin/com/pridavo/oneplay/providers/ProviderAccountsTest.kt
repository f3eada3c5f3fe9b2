/*
 * Exercises provider account management: AddProviderViewModel adds and edits accounts,
 * ProvidersViewModel signs in, switches and deletes, and CustomProviderDataStore with AppDatabase
 * shows what was stored. setUp initialises UserPreferences, the database and CustomProviderManager
 * before the data store is created. addProvider runs one view-model action and then idles the main
 * looper until syncState reaches Success or Error, so each result is read only once its sync has
 * ended. Refusal cases check both the mapped user-facing message and that nothing was saved or
 * made active. The two server addresses in the companion separate credential sign-ins from
 * activation-code sign-ins.
 */
package com.pridavo.oneplay.providers

import android.app.Application
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.entities.Channel
import com.pridavo.oneplay.database.entities.EpgProgram
import com.pridavo.oneplay.database.entities.Recording
import com.pridavo.oneplay.database.entities.RecordingStatus
import com.pridavo.oneplay.fragments.providers.ProvidersViewModel
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.idleMainUntil
import com.pridavo.oneplay.testing.signInToStandIn
import com.pridavo.oneplay.utils.CustomProviderManager
import com.pridavo.oneplay.utils.UserPreferences
import com.pridavo.oneplay.viewmodels.AddProviderViewModel
import com.pridavo.oneplay.viewmodels.AddProviderViewModel.SyncState
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Provider accounts against the stand-in provider: add (credentials, activation code), edit, switch, log out, delete. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProviderAccountsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var db: AppDatabase
    private lateinit var store: CustomProviderDataStore

    @Before
    fun setUp() {
        StandIns.start()
        UserPreferences.setup(app)
        AppDatabase.setup(app)
        db = AppDatabase.getInstance(app)
        CustomProviderManager.setup(app)
        store = CustomProviderDataStore(app)
    }

    /** Runs one add/edit operation of a fresh view model to its end state (sync included). */
    private fun addProvider(action: suspend AddProviderViewModel.() -> Unit): SyncState {
        // A fresh view model per call keeps one action's syncState out of the next.
        val vm = AddProviderViewModel(app)
        // runBlocking waits for the suspend action itself; the wait below covers the sync that
        // ends after it returns.
        runBlocking { vm.action() }
        // Gives up after 120_000 ms; any state other than Success or Error keeps the loop waiting.
        idleMainUntil(120_000) { vm.syncState.value.let { it is SyncState.Success || it is SyncState.Error } }
        return vm.syncState.value!!
    }

    /**
     * first() takes the flow's current list once, as a snapshot.
     */
    private fun providers() = runBlocking { store.customProviders.first() }

    @Test
    fun addsAProviderByCredentialsSyncsItAndMakesItActive() {
        // The new entry must be the only provider, be active with its username and a token, and
        // have at least one synced channel.
        assertEquals(SyncState.Success, addProvider { addProviderAndSync("Home", "demo", "demo123", SERVER) })

        val active = store.getActiveProviderSync()!!
        assertEquals(listOf("Home"), providers().map { it.name })
        assertEquals("demo", active.username)
        assertNotNull(active.authToken)
        assertTrue(runBlocking { db.channelDao().getChannelCount(active.id) } > 0)
    }

    @Test
    fun addsAProviderByActivationCodeWithTheCredentialsItReturns() {
        // Only a code is given; the username and password checked below come back from the
        // activation server and are stored with the code and base URL.
        assertEquals(SyncState.Success, addProvider { addProviderWithActivationAndSync("Lounge", ACTIVATION_SERVER, "8642-9753") })

        val active = store.getActiveProviderSync()!!
        assertEquals("dave", active.username)
        assertEquals("forever", active.password)
        assertEquals("8642-9753", active.activationCode)
        assertEquals(ACTIVATION_SERVER, active.baseUrl)
        assertNotNull(active.authToken)
    }

    @Test
    fun refusedSignInsAndCodesGiveTheMappedMessageAndStoreNothing() {
        val providersVm = ProvidersViewModel(app)
        // join() makes sure onError has run, if at all, before message is read; null means no
        // error was reported.
        fun inlineSignIn(username: String, password: String): String? {
            var message: String? = null
            runBlocking {
                providersVm.addOrUpdateCustomProviderWithAuth(
                    name = "X", username = username, password = password, domain = SERVER, onError = { message = it },
                ).join()
            }
            return message
        }
        assertEquals("Wrong username or password", inlineSignIn("demo", "wrong"))
        // Two different accounts both map to the inactive-account message.
        assertEquals("Provider account is not active", inlineSignIn("bob", "builder"))
        assertEquals("Provider account is not active", inlineSignIn("carol", "sunset"))

        // Through AddProviderViewModel the same wrong password ends as SyncState.Error with its
        // own text.
        assertEquals(SyncState.Error("Authentication failed"), addProvider { addProviderAndSync("Home", "demo", "wrong", SERVER) })
        fun activate(code: String) = addProvider { addProviderWithActivationAndSync("Code", ACTIVATION_SERVER, code) }
        // Each refused code has its own message telling the user what to do next.
        assertEquals(SyncState.Error("Activation code is unavailable or already used. Request a new code."), activate("1111-2222"))
        assertEquals(SyncState.Error("Activation code expired or was rejected. Request a new code."), activate("9999-0000"))
        assertEquals(SyncState.Error("Invalid activation code. Check it or request a new code."), activate("0000-0000"))

        // After seven refusals the store is empty and nothing is active.
        assertTrue(providers().isEmpty())
        assertNull(store.getActiveProviderSync())
    }

    @Test
    fun inputIsValidOnlyWithEveryFieldAndAWebAddress() {
        val vm = AddProviderViewModel(app)
        vm.validateInputs("Home", "demo", "demo123", SERVER)
        assertTrue(vm.isInputValid.value!!)
        // A password of only spaces counts as missing.
        vm.validateInputs("Home", "demo", "  ", SERVER)
        assertFalse(vm.isInputValid.value!!)
        // A domain without a scheme is rejected, while the https form above is accepted.
        vm.validateInputs("Home", "demo", "demo123", "server.example:8443")
        assertFalse(vm.isInputValid.value!!)
    }

    @Test
    fun editingLogsInAgainAndKeepsOneEntryWithAUniqueName() {
        // A provider named Renamed exists before the edited one is signed in, so the edit's name
        // collides.
        store.addCustomProvider("Renamed", "alice", "wonderland", SERVER)
        val id = signInToStandIn(app)
        val oldToken = store.getCustomProviderById(id)!!.authToken

        // The edit changes name and credentials of the signed-in provider and logs in again.
        assertEquals(SyncState.Success, addProvider { updateProviderAndSync(id, "Renamed", "dave", "forever", SERVER) })

        assertEquals(2, providers().size)
        val edited = store.getCustomProviderById(id)!!
        // The colliding name gets the suffix " (2)" instead of a second entry with the same name.
        assertEquals("Renamed (2)", edited.name)
        assertEquals("dave", edited.username)
        assertNotEquals(oldToken, edited.authToken)
    }

    @Test
    fun switchingLogsInToTheChosenProviderAndLogoutDropsItsToken() {
        val first = signInToStandIn(app)
        val second = store.addCustomProvider("Dave", "dave", "forever", SERVER)
        // Stored but never signed in, with a password the server refuses.
        val stale = store.addCustomProvider("Stale", "demo", "changed", SERVER)
        val vm = ProvidersViewModel(app)

        // A failed switch emits its message on authError and leaves the first provider active.
        runBlocking { vm.authenticateCustomProvider(store.getCustomProviderById(stale)!!).join() }
        assertEquals("Wrong username or password", runBlocking { vm.authError.first() })
        assertEquals(first, store.getActiveProviderSync()!!.id)

        var switched = false
        // The trailing lambda runs only after a successful switch; the wait below holds until it
        // has.
        runBlocking { vm.authenticateCustomProvider(store.getCustomProviderById(second)!!) { switched = true }.join() }
        idleMainUntil { switched }
        assertEquals(second, store.getActiveProviderSync()!!.id)
        assertNotNull(store.getCustomProviderById(second)!!.authToken)

        // Logout clears the active selection and the active provider's token only; the first
        // provider keeps its token.
        runBlocking { CustomProviderManager.logoutCurrentProvider() }
        assertNull(store.getActiveProviderSync())
        assertNull(store.getCustomProviderById(second)!!.authToken)
        assertNotNull(store.getCustomProviderById(first)!!.authToken)
    }

    @Test
    fun deletingRemovesTheProviderItsRowsAndRecordingFiles() {
        val gone = signInToStandIn(app)
        val kept = store.addCustomProvider("Kept", "dave", "forever", SERVER)
        // The recording's media file, which deleting its provider must remove.
        val file = File(app.filesDir, "recording.ts").apply { writeText("ts") }
        runBlocking {
            // Both providers get an identical channel, movie and programme, so the checks show
            // that only the deleted provider's rows go.
            for (p in listOf(gone, kept)) {
                db.channelDao().insertAll(listOf(Channel(providerId = p, channelId = "101", name = "News", logo = null,
                    streamUrl = "$SERVER/101.m3u8", epgChannelId = null, categoryId = null, categoryName = null)))
                db.movieDao().insert(Movie(id = "201", title = "Film", providerId = p))
                db.epgProgramDao().insert(EpgProgram(providerId = p, channelId = "101", title = "Show", startTime = 0, endTime = 1))
            }
            // Only the provider being deleted owns a recording, and it points at the file.
            db.recordingDao().insert(Recording(providerId = gone, channelId = "101", channelName = "News", startTime = 0,
                endTime = 1, filePath = file.path, status = RecordingStatus.COMPLETED))
        }

        runBlocking { ProvidersViewModel(app).deleteCustomProvider(gone).join() }

        assertEquals(listOf(kept), providers().map { it.id })
        // The deleted provider was the active one; afterwards none is active and the kept one is
        // not promoted.
        assertNull(store.getActiveProviderSync())
        assertFalse(file.exists())
        runBlocking {
            assertEquals(0, db.channelDao().getChannelCount(gone))
            assertEquals(0, db.movieDao().getCountByProvider(gone))
            assertEquals(0, db.epgProgramDao().getProgramCount(gone))
            assertTrue(db.recordingDao().getCompletedByProvider(gone).isEmpty())
            // The kept provider still has exactly one channel, movie and programme.
            assertEquals(1, db.channelDao().getChannelCount(kept))
            assertEquals(1, db.movieDao().getCountByProvider(kept))
            assertEquals(1, db.epgProgramDao().getProgramCount(kept))
        }
    }

    private companion object {
        /**
         * Credential sign-ins go here; activation codes go to ACTIVATION_SERVER, which the
         * activated provider then stores as its baseUrl.
         */
        const val SERVER = "https://server.example:8443"
        const val ACTIVATION_SERVER = "https://api.example:8443"
    }
}
