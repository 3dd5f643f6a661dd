package com.alnovia.aicymanager.briefing

import com.alnovia.agentapi.common.ApiManager
import com.alnovia.aicymanager.AppKoin
import com.alnovia.aicymanager.account.AgentAccountManager
import com.alnovia.standin.AgentServer
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BriefingNetTest {
    private val server = AgentServer().start()

    @After
    fun stop() = server.stop()

    /** The config fetch (picker.example) and the poll that BriefingPolling makes for a workflow's result. */
    @Test
    fun newerConfigIsTakenAndAPolledResultIsTheWorkflowsBriefing() {
        val app = RuntimeEnvironment.getApplication()
        AppKoin.start(app)
        ApiManager.init(app, 360)
        AppKoin.signIn(app)

        // The built-in config is version 18; the server has 19 with a smaller trigger.
        assertEquals("18", BriefingCache.config.version)
        server.config = JsonParser.parseString(CardUtils.getJsonFromAssets(app, BriefingConstants.FILE_NAME)).asJsonObject
            .apply { addProperty("version", "19"); addProperty("trigger", 4) }
        BriefingContext.updateConfig()
        assertTrue(AppKoin.waitFor { BriefingCache.config.version == "19" })
        assertEquals(4, BriefingTrigger.getTriggerSize())
        assertEquals("/android/unauth/aicyhousekeeper/getConfig", server.received.last().path)
        assertEquals("18", server.received.last().query["version"])
        assertTrue(AppKoin.waitFor { BriefingCache.dataStore.getData("key_config")?.contains("\"19\"") == true })

        val (group, tag) = runBlocking {
            BriefingNet.getWidgetData(hashMapOf("widgetData" to "[{\"name\":\"Steps\",\"desc\":\"8000\"}]"))
        }!!
        assertEquals("Steps: 8000", group!!.data!![0].tips)
        val polled = runBlocking { BriefingNet.pollResult(tag!!, AgentAccountManager.INSTANCE.token) }
        assertEquals(group, polled)
    }
}
