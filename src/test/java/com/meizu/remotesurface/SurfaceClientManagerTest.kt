/*
 * Connects the host-side SurfaceClientManager to a test SurfaceRemoteService and checks the
 * traffic in both directions. The service side first publishes its package and class with
 * configService, and the test waits until getConfigData returns them. Robolectric is then told
 * which binder bindService returns for that component. After init, the test expects connection,
 * height updates, the half-show flag, and hide and show from SurfaceManager to each reach the
 * other side. Some steps finish off the main thread, so the test polls them with waitFor.
 */
package com.meizu.remotesurface

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.meizu.remotesurface.callback.ISurfaceDataCallback
import com.meizu.remotesurface.service.SurfaceRemoteService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SurfaceClientManagerTest {

    class CardService : SurfaceRemoteService() {
        val events = mutableListOf<String>()
        override fun onCreateView(context: Context): View = TextView(context)
        override fun onServiceConnected() { events.add("connected") }
        override fun onSurfaceShowHalf(isShow: Boolean) { events.add("half:$isShow") }
    }

    /**
     * Drains the main looper and rechecks the condition up to 200 times with 25 ms sleeps, about 5
     * s in all. It returns silently on timeout, so the assertions after it are what fail.
     */
    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun hostBindsTheConfiguredServiceAndReceivesItsHeightAndVisibility() {
        val context = RuntimeEnvironment.getApplication()
        val component = ComponentName(context, CardService::class.java)
        shadowOf(context.packageManager).addServiceIfNotPresent(component)
        // The service side publishes itself, as the app does at start.
        SurfaceManager.INSTANCE.configService(context, component.packageName, component.className)
        waitFor { SurfaceHelper.getConfigData(context)?.getString("class_name") == component.className }
        // Android's part: bindService hands the host the binder that the service's onBind returns.
        val service = Robolectric.buildService(CardService::class.java).create().get()
        // The binder comes from calling onBind on the built service, so the host's bindService
        // gets that same service instance, whose events the test then reads.
        shadowOf(context).setComponentNameAndServiceForBindService(component, service.onBind(Intent()))

        val seen = mutableListOf<String>()
        val client = SurfaceClientManager.INSTANCE
        client.setSurfaceDataCallback(object : ISurfaceDataCallback {
            override fun updateHeight(height: Int) { seen.add("height:$height") }
            override fun hide() { seen.add("hide") }
            override fun show() { seen.add("show") }
        })
        client.init(context)
        waitFor { client.isServiceConnected() && service.events.contains("connected") }
        assertTrue(client.isServiceConnected())
        assertEquals(listOf("connected"), service.events)

        // seen is checked right after updateHeight without waitFor, so the height is expected to
        // reach the host callback synchronously.
        service.updateHeight(321)
        assertTrue(seen.contains("height:321"))
        client.setIsShowSurface(true)
        assertEquals("half:true", service.events.last())

        // The service side hides and shows the card through the provider; the host follows.
        seen.clear()
        SurfaceManager.INSTANCE.hide()
        waitFor { seen.contains("hide") }
        assertEquals(listOf("hide"), seen)
        SurfaceManager.INSTANCE.show()
        waitFor { client.isSurfaceVisible() && seen.contains("show") }
        assertEquals(listOf("hide", "show"), seen)
    }
}
