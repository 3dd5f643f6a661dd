package com.alnovia.aicymanager.receiver

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.alnovia.aicymanager.AppKoin
import com.alnovia.aicymanager.account.AgentAccountManager
import com.alnovia.aicymanager.briefing.BriefingCache
import com.alnovia.aicymanager.briefing.BriefingContext
import com.alnovia.aicymanager.briefing.BriefingTrigger
import com.alnovia.aicymanager.briefing.ClearReceiver
import com.alnovia.aicymanager.briefing.timer.CommuteTimer
import com.alnovia.aicymanager.briefing.timer.DateTimer
import com.alnovia.aicymanager.policy.PolicyStore
import com.alnovia.aicymanager.sdk.AicyHelper
import com.alnovia.aicymanager.sdk.AicyListener
import com.alnovia.aicymanager.sdk.InitOption
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReceiversTest {
    private val notes = "com.meizu.flyme.notepaper.app.NotesAicyManagerWidgetProvider"

    private fun shown() = BriefingCache.getData().data.map { it.path }

    /** Each receiver from the broadcast that Android or the app sends it. */
    @Test
    fun receiversActOnTheirBroadcasts() {
        val app = RuntimeEnvironment.getApplication()
        AppKoin.start(app)
        PolicyStore().agreePrivacy(true)
        // The app collects the briefing as it starts.
        GlobalScope.launch { BriefingContext.dataFlow.collect {} }

        // An app's data cleared: its cards go.
        BriefingCache.addLocalCard(notes)
        BriefingCache.addLocalCard(CommuteTimer.PATH)
        AppKoin.waitFor { BriefingContext.clearAppData.subscriptionCount.value > 0 }
        // (Robolectric registers manifest receivers by their actions only, so a broadcast with data names its receiver.)
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.fromParts("package", "com.meizu.notepaper", null))
            .setComponent(ComponentName(app, ClearReceiver::class.java)))
        assertTrue(AppKoin.waitFor { shown() == listOf(CommuteTimer.PATH) })

        // The clock set: the date timer is set again, and the commute card (not automatic) goes.
        app.sendBroadcast(Intent(Intent.ACTION_TIME_CHANGED))
        val work = WorkManager.getInstance(app)
        assertTrue(AppKoin.waitFor { work.getWorkInfosForUniqueWork(DateTimer.KEY_WORK).get().singleOrNull()?.state == WorkInfo.State.ENQUEUED })
        assertTrue(AppKoin.waitFor { shown().isEmpty() })

        // The briefing wakes an app up: the SDK's receiver asks it for data.
        val requests = AtomicInteger()
        AicyHelper.init(InitOption.InitOptionBuilder().context(app).aicyListener(object : AicyListener {
            override fun onRequestData() { requests.incrementAndGet() }
        }).build())
        BriefingTrigger.wakeUpData(app, app.packageName)
        assertTrue(AppKoin.waitFor { requests.get() == 1 })

        // Login: the token is fetched. Logout: the account's data and the briefing are cleared.
        val flyme = Account("10086", "com.meizu.account")
        val accounts = AccountManager.get(app)
        accounts.addAccountExplicitly(flyme, null, null)
        accounts.setAuthToken(flyme, "basic", "t0k")
        app.sendBroadcast(Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION))
        assertTrue(AppKoin.waitFor { AgentAccountManager.INSTANCE.token == "t0k" })
        BriefingCache.addLocalCard(notes)
        accounts.removeAccountExplicitly(flyme)
        app.sendBroadcast(Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION))
        assertTrue(AppKoin.waitFor { shown().isEmpty() })
        assertEquals("", AgentAccountManager.INSTANCE.token)
    }
}
