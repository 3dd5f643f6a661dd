/*
 * Robolectric tests for local helpers. They cover blocking users through a content provider
 * registered under an authority, the forced-update, tip and privacy flags that AgentStore keeps
 * across instances, and the log line deleteShort writes under the AgentLogger tag.
 */
package com.alnovia.agent.runtime

import android.util.Log
import com.alnovia.standin.SecureDataProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LocalHelpersTest {
    /**
     * A getter, so each use fetches the current application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun offenseRecordsBlockAUserThroughTheSecureServiceProvider() {
        Robolectric.setupContentProvider(SecureDataProvider::class.java, "com.alnovia.secureservice.open.DataProvider")
        assertEquals(false to null, SensitiveHelper.isBlock(context, "u1"))
        assertNull(SensitiveHelper.addOffenseRecord(context, "u1"))
        assertNull(SensitiveHelper.addOffenseRecord(context, "u1"))
        // The first two offenses for u1 return null, and the third returns the block message.
        assertEquals("blocked after 3 offenses", SensitiveHelper.addOffenseRecord(context, "u1"))
        assertEquals(true to "blocked after 3 offenses", SensitiveHelper.isBlock(context, "u1"))
        // Records are kept per user, so u2 stays unblocked.
        assertFalse(SensitiveHelper.isBlock(context, "u2").first)
    }

    @Test
    fun sensitiveHelperWithoutTheSecureServiceAnswersNotBlocked() {
        // With no provider registered the helper answers not blocked, with no message, instead of
        // throwing.
        assertEquals(false to null, SensitiveHelper.isBlock(context, "u1"))
        assertNull(SensitiveHelper.addOffenseRecord(context, "u1"))
    }

    @Test
    fun agentStoreKeepsForcedUpdatesUntilAgreedAndThePrivacyConsent() {
        val store = AgentStore(context)
        assertFalse(store.isUpdateForce())
        store.setUpdateCodeTextValue(AgentStore.AI_UP_UPDATE, AgentStore.UPDATE_FORCE, "new terms")
        store.setUpdateCodeTextValue(AgentStore.UP_UPDATE, AgentStore.UPDATE_TIP)
        store.setUpdateCodeTextValue(AgentStore.PRIVACY_UPDATE, AgentStore.UPDATE_FORCE)
        // A fresh AgentStore reads back what was set, so the values outlive one instance. Only
        // forced keys are listed, and PRIVACY_UPDATE is expected first even though it was set
        // later.
        assertEquals(listOf(AgentStore.PRIVACY_UPDATE, AgentStore.AI_UP_UPDATE), AgentStore(context).getUpdateForceKey())
        assertEquals("new terms", store.getUpdateText(AgentStore.AI_UP_UPDATE))
        // Agreeing clears the forced entries and their texts but leaves the tip on UP_UPDATE.
        store.agreeUpdateForce()
        assertFalse(store.isUpdateForce())
        assertNull(store.getUpdateText(AgentStore.AI_UP_UPDATE))
        assertTrue(store.isUpdateTip(AgentStore.UP_UPDATE))

        assertFalse(store.hasAgreePrivacy())
        store.agreePrivacy(true)
        assertTrue(AgentStore(context).hasAgreePrivacy())
    }

    @Test
    fun deleteShortLogsTheShortcutThroughAgentLoggerUnlessSilenced() {
        ShadowLog.clear()
        AgentUtil.deleteShort(context, "a1", 2)
        // The message joins the agent id and the platform into one INFO line.
        assertEquals(listOf(Log.INFO to "deleteShort:agentId_a1_platform_2"),
            ShadowLog.getLogsForTag("AgentLogger").map { it.type to it.msg })
        // The finally turns debug logging back on, because the setting outlives this test.
        AgentLogger.setDEBUG(false)
        try {
            ShadowLog.clear()
            AgentUtil.deleteShort(context, "a1", 2)
            assertTrue(ShadowLog.getLogsForTag("AgentLogger").isEmpty())
        } finally {
            AgentLogger.setDEBUG(true)
        }
    }
}
