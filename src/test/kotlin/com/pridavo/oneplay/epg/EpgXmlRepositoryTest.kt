/*
 * Checks that EpgXmlRepository.syncEpgData links each stored channel to a guide channel and stores
 * programmes only for linked channels. It also checks that a failed sync leaves the stored
 * programmes untouched. Before each test, setUp starts StandIns, sets up the database, signs in to
 * get a provider id and inserts four channels. Each test reads the provider's token from
 * CustomProviderDataStore, syncs against base and checks the result through the channel, programme
 * and sync-state DAOs.
 */
package com.pridavo.oneplay.epg

import android.app.Application
import com.pridavo.oneplay.data.datastore.CustomProviderDataStore
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.database.entities.Channel
import com.pridavo.oneplay.epg.repository.EpgXmlRepository
import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.testing.signInToStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EpgXmlRepositoryTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Base URL passed to syncEpgData; the token used with it comes from the provider record that
     * sign-in leaves in CustomProviderDataStore.
     */
    private val base = "https://server.example:8443"
    private lateinit var db: AppDatabase
    private lateinit var repository: EpgXmlRepository
    private lateinit var providerId: String

    @Before
    fun setUp() {
        StandIns.start()
        AppDatabase.setup(app)
        db = AppDatabase.getInstance(app)
        repository = EpgXmlRepository(db.channelDao(), db.epgProgramDao(), db.syncStateDao())
        // Sign-in must come before the inserts, because channel() reads the lateinit providerId
        // for every row and would throw if it were unset.
        providerId = signInToStandIn(app)
        runBlocking {
            // Each channel covers one expected case: an explicit epgChannelId, a name whose
            // spacing and punctuation differ, a channelId that is itself a guide id, and one with
            // no match, whose epgChannelId must stay null.
            db.channelDao().insertAll(
                listOf(
                    channel("101", "Harbor News", "harbornews.example"),
                    channel("s-2", "Summit  Sports!", null),
                    channel("103", "Little Comets", null),
                    channel("x-9", "Nowhere TV", null),
                )
            )
        }
    }

    @Test
    fun guideIsMappedByEpgChannelIdByChannelIdAndByNameAndOnlyMappedProgrammesAreStored() = runBlocking {
        val token = CustomProviderDataStore(app).getCustomProviderById(providerId)!!.authToken

        assertTrue(repository.syncEpgData(providerId, base, token).isSuccess)

        val mapping = db.channelDao().getAllByProviderList(providerId).associate { it.channelId to it.epgChannelId }
        assertEquals(mapOf("101" to "harbornews.example", "s-2" to "summitsports.example", "103" to "103", "x-9" to null), mapping)
        // The query spans every guide id and all times from 0 to Long.MAX_VALUE, so a programme
        // stored for an unlinked guide channel would appear here and fail the next assertion.
        val stored = db.epgProgramDao().getProgramsForChannelsBatch(providerId, ALL_GUIDE_IDS, 0, Long.MAX_VALUE)
        assertEquals(setOf("harbornews.example", "summitsports.example", "103"), stored.map { it.channelId }.toSet())
        assertTrue(stored.first { it.channelId == "harbornews.example" }.title.isNotEmpty())
        // A successful sync must record state such that needsEpgSync reports false straight after
        // it.
        assertFalse(repository.needsEpgSync(providerId))
    }

    @Test
    fun failedGuideDownloadKeepsTheOldGuideAndAsksForARetry() = runBlocking {
        val token = CustomProviderDataStore(app).getCustomProviderById(providerId)!!.authToken
        assertTrue(repository.syncEpgData(providerId, base, token).isSuccess)
        // The count from a good sync is the baseline that the failing sync must not change.
        val before = db.epgProgramDao().getProgramCount(providerId)

        // A bad token makes the download fail; the result must be a failure rather than an
        // exception.
        assertTrue(repository.syncEpgData(providerId, base, "not-a-token").isFailure)

        assertEquals(before, db.epgProgramDao().getProgramCount(providerId))
        assertEquals("error", db.syncStateDao().getSyncState(providerId, "epg")!!.syncStatus)
        assertTrue(repository.needsEpgSync(providerId))
    }

    /**
     * Builds a row for the signed-in provider with no logo, stream URL or category, so only
     * channelId, name and epgChannelId can drive the linking.
     */
    private fun channel(channelId: String, name: String, epgChannelId: String?) = Channel(
        providerId = providerId, channelId = channelId, name = name, logo = null, streamUrl = "",
        epgChannelId = epgChannelId, categoryId = null, categoryName = null,
    )

    private companion object {
        // Every guide id the programme query asks for, including two that none of the inserted
        // channels links to.
        val ALL_GUIDE_IDS = listOf("harbornews.example", "summitsports.example", "103", "valleyweather.example", "latelounge.example")
    }
}
