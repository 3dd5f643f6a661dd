package com.alnovia.aicymanager.briefing

import com.alnovia.aicymanager.AppHost
import com.alnovia.aicymanager.account.AgentAccountManager
import com.alnovia.standin.AgentServer
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BriefingNetTest {
    private val server = AgentServer().start()

    @After
    fun stop() {
        server.stop()
        stopKoin()
    }

    /** The config fetch (picker.example) that consent starts, and the poll that BriefingPolling makes for a workflow's result. */
    @Test
    fun newerConfigIsTakenAndAPolledResultIsTheWorkflowsBriefing() {
        val app = RuntimeEnvironment.getApplication()
        AppHost.signIn(app)

        // The built-in config is version 18; the server has 19 with a smaller trigger.
        assertEquals("18", BriefingCache.config.version)
        server.config = JsonParser.parseString(CardUtils.getJsonFromAssets(app, BriefingConstants.FILE_NAME)).asJsonObject
            .apply { addProperty("version", "19"); addProperty("trigger", 4) }
        AppHost.consent(app)
        assertTrue(AppHost.waitFor { BriefingCache.config.version == "19" })
        assertEquals(4, BriefingTrigger.getTriggerSize())
        val fetch = server.received.single { it.path.endsWith("getConfig") }
        assertEquals("/android/unauth/aicyhousekeeper/getConfig", fetch.path)
        assertEquals("18", fetch.query["version"])
        assertTrue(AppHost.waitFor { BriefingCache.dataStore.getData("key_config")?.contains("\"19\"") == true })
        assertTrue(AppHost.waitFor { AgentAccountManager.INSTANCE.token.isNotEmpty() })

        val (group, tag) = runBlocking {
            BriefingNet.getWidgetData(hashMapOf("widgetData" to "[{\"name\":\"Steps\",\"desc\":\"8000\"}]"))
        }!!
        assertEquals("Steps: 8000", group!!.data!![0].tips)
        val polled = runBlocking { BriefingNet.pollResult(tag!!, AgentAccountManager.INSTANCE.token) }
        assertEquals(group, polled)
    }

    @Test
    fun aConfigThatLostItsQuotesIsFetchedAgainFromTheBuiltInVersion() {
        val app = RuntimeEnvironment.getApplication()
        // Version 100 is newer than the built-in 18 as a number, not as a string.
        BriefingCache.config = BriefingCache.appConfig.copy(version = "100", quotes = null)
        AppHost.consent(app)
        // AppHost.consent waits for the consent only, not for the fetch it starts, so one is started here.
        BriefingContext.updateConfig()
        val fetches = { server.received.filter { it.path.endsWith("getConfig") }.map { it.query["version"] } }
        assertTrue(AppHost.waitFor(5_000) { "18" in fetches() })
        assertTrue("100" !in fetches())
    }
}
