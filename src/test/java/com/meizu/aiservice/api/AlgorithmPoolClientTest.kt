/*
 * Tests how clients bind to and release the algorithm pool. It covers the overridable
 * AlgorithmPoolClient with its connect and release hooks, and the static IAlgorithmService calls
 * with their shared instance. It also covers the cases where the bind fails or hands back no
 * binder. Every test but the last installs AlgorithmPoolHost first, and PoolTestBase releases both
 * shared clients after each test.
 */
package com.meizu.aiservice.api

import android.content.ComponentName
import android.os.IBinder
import com.meizu.aiservice.PoolTestBase
import host.algorithmpool.AlgorithmPoolHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AlgorithmPoolClientTest : PoolTestBase() {

    /** Records the hooks, as ai.edge's FlymeAlgorithmPoolClient uses them. */
    class RecordingClient : AlgorithmPoolClient() {
        val events = mutableListOf<String>()
        override fun onConnected(service: IAlgorithmPool?) { events += "connected" }
        override fun beforeRelease(service: IAlgorithmPool?) { events += "beforeRelease" }
        override fun onReleased() { events += "released" }
    }

    @Test
    fun clientBindsOnceAndReleasesTheBinding() {
        AlgorithmPoolHost.install(app)
        val client = RecordingClient()

        val pool = client.fetchRemote(app)!!
        assertTrue(pool.isDeviceSupported("chat"))
        // A second fetch returns the cached pool, so only one service connection is ever bound.
        assertSame(pool, client.fetchRemote(app))
        assertEquals(1, shadowOf(app).boundServiceConnections.size)

        client.releaseClient(app)
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
        // Release unbinds that connection and runs the three hooks in this order; a later fetch
        // still returns a pool.
        assertEquals(listOf("connected", "beforeRelease", "released"), client.events)
        assertNotNull(client.fetchRemote(app))
    }

    @Test
    fun staticServiceBindsThroughCallbackAndSharedInstance() {
        AlgorithmPoolHost.install(app)
        var connected: IAlgorithmPool? = null
        val connection = IAlgorithmService.bindService(app, object : IAlgorithmService.BindCallback {
            override fun onError(e: Exception) {}
            override fun onServiceConnected(service: IAlgorithmPool, name: ComponentName, binder: IBinder) { connected = service }
            override fun onServiceDisconnected(name: ComponentName) {}
        })
        assertNotNull(connection)
        assertEquals("true", connected!!.getAlgorithmProperties("chat", "device_supported"))

        // getServiceInstanceLocked hands out one shared instance; releaseInstance drops it, and
        // getPool is null afterward.
        val shared = IAlgorithmService.getServiceInstanceLocked(app)
        assertTrue(IAlgorithmService.isInstanceConnected())
        assertSame(shared, IAlgorithmService.getServiceInstanceLocked(app))
        IAlgorithmService.releaseInstance(app)
        assertNull(IAlgorithmService.getPool())
    }

    @Test
    fun missingServiceAppOrNullBinderGivesNoPool() {
        // Robolectric then calls onServiceConnected during bindService itself, so the outcome is
        // known before fetchRemote returns.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
        // Bound but handed no binder.
        val client = RecordingClient()
        assertNull(client.fetchRemote(app))
        // A missing binder yields no pool and fires none of the hooks.
        assertTrue(client.events.isEmpty())

        // Not installed: the bind itself fails.
        shadowOf(app).declareActionUnbindable(AlgorithmPoolClient.BIND_ACTION)
        // The client and the static bindService both report the failed bind as null, with no
        // exception.
        assertNull(RecordingClient().fetchRemote(app))
        assertNull(IAlgorithmService.bindService(app, object : IAlgorithmService.BindCallback {
            override fun onError(e: Exception) {}
            override fun onServiceConnected(service: IAlgorithmPool, name: ComponentName, binder: IBinder) {}
            override fun onServiceDisconnected(name: ComponentName) {}
        }))
    }
}
