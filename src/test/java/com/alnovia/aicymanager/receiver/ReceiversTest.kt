package com.alnovia.aicymanager.receiver

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.alnovia.aicymanager.AppHost
import com.alnovia.aicymanager.account.AgentAccountManager
import com.alnovia.aicymanager.briefing.BriefingCache
import com.alnovia.aicymanager.briefing.BriefingContext
import com.alnovia.aicymanager.briefing.BriefingTrigger
import com.alnovia.aicymanager.briefing.ClearReceiver
import com.alnovia.aicymanager.briefing.timer.CommuteTimer
import com.alnovia.aicymanager.briefing.timer.DateTimer
import com.alnovia.aicymanager.sdk.AicyHelper
import com.alnovia.aicymanager.sdk.AicyListener
import com.alnovia.aicymanager.sdk.InitOption
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReceiversTest {
    private val notes = "com.meizu.flyme.notepaper.app.NotesAicyManagerWidgetProvider"

    private fun shown() = BriefingCache.getData().data.map { it.path }

    /** Each receiver from the broadcast that Android or the app sends it. */
    @Test
    fun receiversActOnTheirBroadcasts() {
        val app = RuntimeEnvironment.getApplication()
        AppHost.consent(app)

        // An app's data cleared: its cards go.
        BriefingCache.addLocalCard(notes)
        BriefingCache.addLocalCard(CommuteTimer.PATH)
        AppHost.waitFor { BriefingContext.clearAppData.subscriptionCount.value > 0 }
        // (Robolectric registers manifest receivers by their actions only, so a broadcast with data names its receiver.)
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.fromParts("package", "com.meizu.notepaper", null))
            .setComponent(ComponentName(app, ClearReceiver::class.java)))
        assertTrue(AppHost.waitFor { shown() == listOf(CommuteTimer.PATH) })

        // The clock set: the date timer that consent started is set again, and the commute card (not automatic) goes.
        val work = WorkManager.getInstance(app)
        val dateWork = { work.getWorkInfosForUniqueWork(DateTimer.KEY_WORK).get().singleOrNull()?.takeIf { it.state == WorkInfo.State.ENQUEUED }?.id }
        assertTrue(AppHost.waitFor { dateWork() != null })
        val first = dateWork()
        app.sendBroadcast(Intent(Intent.ACTION_TIME_CHANGED))
        assertTrue(AppHost.waitFor { dateWork().let { it != null && it != first } })
        assertTrue(AppHost.waitFor { shown().isEmpty() })

        // The briefing wakes an app up: the SDK's receiver asks it for data.
        val requests = AtomicInteger()
        AicyHelper.init(InitOption.InitOptionBuilder().context(app).aicyListener(object : AicyListener {
            override fun onRequestData() { requests.incrementAndGet() }
        }).build())
        BriefingTrigger.wakeUpData(app, app.packageName)
        assertTrue(AppHost.waitFor { requests.get() == 1 })

        // Login: the token is fetched. Logout: the account's data and the briefing are cleared.
        val flyme = Account("10086", "com.meizu.account")
        val accounts = AccountManager.get(app)
        accounts.addAccountExplicitly(flyme, null, null)
        accounts.setAuthToken(flyme, "basic", "t0k")
        app.sendBroadcast(Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION))
        assertTrue(AppHost.waitFor { AgentAccountManager.INSTANCE.token == "t0k" })
        BriefingCache.addLocalCard(notes)
        accounts.removeAccountExplicitly(flyme)
        app.sendBroadcast(Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION))
        assertTrue(AppHost.waitFor { shown().isEmpty() })
        assertEquals("", AgentAccountManager.INSTANCE.token)
    }
}
