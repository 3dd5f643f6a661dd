/*
 * Drives a cold start of the application under Robolectric against a local AgentServer. Before the
 * launcher's privacy dialog is accepted, nothing may reach the config endpoint. After acceptance,
 * the test expects the config fetch, the enqueued DateTimer work and the settings entries in the
 * activity's list. It then simulates a second process start with restart, builds each Koin binding
 * and expects the config to be fetched again. Uncaught exceptions from any thread are collected
 * throughout and must stay empty at the end.
 */
package com.alnovia.aicymanager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.alnovia.aicymanager.ai.IAi
import com.alnovia.aicymanager.briefing.Api
import com.alnovia.aicymanager.briefing.timer.DateTimer
import com.alnovia.aicymanager.lib.IAccount
import com.alnovia.aicymanager.lib.IAppSwitch
import com.alnovia.aicymanager.lib.IDataStore
import com.alnovia.aicymanager.lib.alphame.ILocation
import com.alnovia.aicymanager.lib.alphame.IUserPersona
import com.alnovia.aicymanager.policy.latestAlert
import com.alnovia.standin.AgentServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        /**
         * The companion object holds one server for the whole class, and its received list keeps
         * growing across tests. The test clears it before the second start so that later checks
         * see only new requests.
         */
        private val server = AgentServer()

        @BeforeClass @JvmStatic
        fun startServer() { server.start() }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    /** The process starts again, as Android starts it: a new Application attached to the app's context. */
    private fun restart(previous: Application): AicyManagerApplication {
        // Koin's global context is stopped first so that the new instance's onCreate starts from
        // an empty Koin context rather than the previous start's graph.
        stopKoin()
        val app = AicyManagerApplication()
        // attach is not part of the public API, so reflection calls it to give the new instance
        // the earlier base context before onCreate, as the system does when it brings up a
        // process.
        Application::class.java.getDeclaredMethod("attach", Context::class.java)
            .apply { isAccessible = true }.invoke(app, previous.baseContext)
        // Code that reads RuntimeEnvironment.application now sees the restarted instance instead
        // of the first one.
        RuntimeEnvironment.application = app
        app.onCreate()
        return app
    }

    @Test
    fun appStartsWithConsentBindsItsDomainFetchesTheConfigSetsItsTimersAndShowsTheSettings() {
        val errors = CopyOnWriteArrayList<Throwable>()
        // Exceptions thrown on background threads would not fail the test by themselves. The
        // handler collects them into a concurrent list, because any thread may add to it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> errors += e }
        val first = RuntimeEnvironment.getApplication()
        assertTrue(first is AicyManagerApplication)
        // Because the condition is always false, settle runs the full 8 s, giving startup work
        // every chance to reach the server before the no-fetch check.
        settle { false }
        assertFalse("no config fetch before consent", server.received.any { it.path.endsWith("getConfig") })

        // The launcher's first-run privacy dialog: the user agrees.
        val launch = first.packageManager.getLaunchIntentForPackage(first.packageName)!!
        // buildActivity needs an Activity class, but Class.forName on the launcher component only
        // yields Class<*>, hence the unchecked cast.
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch)
            .setup().get()
        // Clicking the positive button of the most recent dialog stands for the user agreeing on
        // first run.
        latestAlert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { server.received.any { it.path.endsWith("getConfig") } }
        assertTrue(server.received.any { it.path.endsWith("android/unauth/aicyhousekeeper/getConfig") })
        // This is a lambda so that each call queries WorkManager again. singleOrNull gives null
        // while no work exists under the unique name, or while more than one does.
        val dateWork = { WorkManager.getInstance(first).getWorkInfosForUniqueWork(DateTimer.KEY_WORK).get().singleOrNull()?.state }
        settle { dateWork() == WorkInfo.State.ENQUEUED }
        assertEquals(WorkInfo.State.ENQUEUED, dateWork())
        val list = activity.requireViewById<RecyclerView>(R.id.immersive_rv)
        // The list fills asynchronously, so the test waits until the privacy entry is drawn before
        // asserting on it.
        settle { screenLines(list).contains(first.getString(R.string.privacy_setting)) }
        assertTrue(screenLines(list).contains(first.getString(R.string.privacy_setting)))
        assertTrue(screenLines(list).any { it.startsWith("[on") || it.startsWith("[off") })

        // The next start, with consent given, binds the app's domain and fetches the config again.
        server.received.clear()
        restart(first)
        val koin = GlobalContext.get()
        // Resolving each interface from the restarted graph fails the test if any binding is
        // missing or its construction throws.
        listOf(ILocation::class, IAi::class, IUserPersona::class, IDataStore::class, IAccount::class,
            IAppSwitch::class, Api::class).forEach { koin.get<Any>(it) }
        settle { server.received.any { it.path.endsWith("getConfig") } }
        assertTrue(server.received.any { it.path.endsWith("getConfig") })
        // Comparing against an empty list makes a failure print every collected exception.
        assertEquals(emptyList<Throwable>(), errors)
    }
}
