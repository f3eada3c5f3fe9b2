package com.pridavo.oneplay.update

import com.pridavo.oneplay.testing.StandIns
import com.pridavo.oneplay.utils.AppAccessState
import com.pridavo.oneplay.utils.UpdateChecker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccessGateTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIns.start()
    }

    @Test
    fun theLastVerifiedAnswerDecidesWhileChecksCannotFinish() {
        val state = AppAccessState(app)
        val refused = runBlocking { UpdateChecker(app).checkForUpdates() }
        // A check that could not finish (no answer) keeps the verified refusal in force.
        val unfinished = refused.copy(accessVerified = false, hasUpdate = false)
        val kept = state.resolve(unfinished)
        assertTrue(kept.shouldBlockAccess)
        assertEquals(
            "Your last verified app access was restricted. Retry to check its current status.",
            UpdateChecker.accessBlockInfo(kept).releaseNotes,
        )

        // A verified grant clears the kept refusal; an unfinished check after it blocks nothing.
        state.resolve(refused.copy(hasPaid = true, isActive = true))
        assertNull(state.cachedRestriction())
        assertFalse(state.resolve(unfinished).shouldBlockAccess)
    }
}
