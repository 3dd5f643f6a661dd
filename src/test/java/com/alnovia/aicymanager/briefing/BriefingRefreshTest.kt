package com.alnovia.aicymanager.briefing

import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.alnovia.aicymanager.AppHost
import com.alnovia.aicymanager.account.AgentAccountManager
import com.alnovia.aicymanager.sdk.AicyHelper
import com.alnovia.aicymanager.sdk.DataOption
import com.alnovia.aicymanager.sdk.InitOption
import com.alnovia.standin.AgentServer
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BriefingRefreshTest {
    private val server = AgentServer().start()

    @After
    fun stop() = server.stop()

    private fun workflowRequests() = server.received.count { it.path.endsWith("encryptllm/submitTask") }

    /**
     * The sixth pending card update (the config's trigger) starts a full refresh: wake-ups, the
     * two-minute wait, the cards sent to the briefing workflow and its BriefingGroup shown. Within
     * the config's hours no second refresh runs. (Takes the app's own 2 minutes.)
     */
    @Test
    fun sixPendingUpdatesRefreshTheBriefingOncePerWindow() {
        val app = RuntimeEnvironment.getApplication()
        AppHost.signIn(app)
        AppHost.consent(app)
        assertTrue(AppHost.waitFor { AgentAccountManager.INSTANCE.token.isNotEmpty() })
        val shown = CopyOnWriteArrayList<BriefingData>()
        GlobalScope.launch { BriefingContext.dataFlow.collect { shown += it } }
        val drawn = CopyOnWriteArrayList<BizCardInfo>()
        GlobalScope.launch { BriefingContext.cardDrawComplete.collect { drawn += it } }
        // The cards come from the notes app, one of the config's apps.
        val notes = AppHost.otherApp(app, "com.meizu.notepaper")
        AicyHelper.init(InitOption.InitOptionBuilder().context(notes).build())
        fun send(i: Int, data: String) = AicyHelper.notifyDataChange(
            DataOption.DataOptionBuilder().widgetPath("com.example.Card$i").name("Card $i").data(data).build())

        for (i in 0 until 6) send(i, "data $i")
        assertTrue(AppHost.waitFor(200_000) { shown.any { it.data.size == 6 && it.summary != null } })
        val briefing = shown.first { it.data.size == 6 && it.summary != null }
        assertEquals("6 cards today", briefing.summary)
        assertEquals("Here is your day", briefing.prologue)
        val card = briefing.data.first { it.name == "Card 2" }
        assertEquals("Card 2: data 2", card.tips)
        assertEquals("more about Card 2", card.tools!![0].title)
        assertEquals(1, workflowRequests())
        assertTrue(BriefingTrigger.updateCache.isEmpty())
        // The cache expires after the config's hours.
        val clear = WorkManager.getInstance(app).getWorkInfosForUniqueWork(BriefingTrigger.CLEAR_ALL).get()
        assertEquals(WorkInfo.State.ENQUEUED, clear.single().state)

        // The card's app asks for its capsule and reports its drawing done.
        assertEquals(listOf("more about Card 2"), AicyHelper.getCapsule(notes, "com.example.Card2")!!.map { it.title })
        AicyHelper.notifyUiComplete(notes, "com.example.Card2")
        assertTrue(AppHost.waitFor { drawn.any { it.name == "Card 2" } })

        // Six more updates inside the rate window wait for the next one.
        for (i in 0 until 6) send(i, "new data $i")
        assertTrue(AppHost.waitFor { BriefingTrigger.updateCache.size == 6 })
        runBlocking { BriefingTrigger.launch {}.join() }
        assertEquals(1, workflowRequests())
        assertEquals(6, BriefingTrigger.updateCache.size)
    }
}
