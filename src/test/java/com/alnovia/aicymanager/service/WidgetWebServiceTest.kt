package com.alnovia.aicymanager.service

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.widget.TextView
import com.alnovia.aicymanager.R
import com.alnovia.aicymanager.action.CardProcessor
import com.alnovia.aicymanager.settle
import com.meizu.remotesurface.SurfaceClientManager
import com.meizu.remotesurface.SurfaceHelper
import com.meizu.remotesurface.callback.ISurfaceDataCallback
import com.meizu.remotesurface.surface.WidgetSurfaceView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The assistant binds the card service and shows the card. SurfaceClientManager, the assistant's side, lives for
 * the process, so this class runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetWebServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun cardText(id: Int) = CardProcessor.containerView!!.findViewById<TextView>(id).text.toString()

    @Test
    fun theAssistantShowsTheCardItsHeightAndTheWelcomeThatLeadsToSignIn() {
        // The app published WidgetWebService to the remote-surface provider as it started.
        val component = ComponentName(app, WidgetWebService::class.java)
        settle { SurfaceHelper.getConfigData(app)?.getString("class_name") == component.className }
        // Android's part: binding the service hands the assistant the binder its onBind returns.
        val service = Robolectric.buildService(WidgetWebService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(Intent()))

        // The assistant's part, played by the library's host classes.
        val heights = mutableListOf<Int>()
        val host = SurfaceClientManager.INSTANCE
        host.setSurfaceDataCallback(object : ISurfaceDataCallback {
            override fun updateHeight(height: Int) { heights.add(height) }
            override fun hide() {}
            override fun show() {}
        })
        host.init(app)
        settle { host.isServiceConnected() }
        val assistant = Robolectric.buildActivity(Activity::class.java).setup().get()
        val surface = WidgetSurfaceView(assistant)
        host.initSurfaceView(surface)
        assistant.setContentView(surface)
        settle { CardProcessor.containerView != null && heights.any { it > 0 } }
        assertTrue(heights.last() > 0)

        // The assistant's page shows the card half: the first time, the welcome animation plays,
        // then the card asks the user to sign in.
        host.setIsShowSurface(true)
        settle { cardText(R.id.card_brief) == app.getString(R.string.content_login) }
        assertEquals(app.getString(R.string.content_login), cardText(R.id.card_brief))
        assertEquals(app.getString(R.string.login_account), cardText(R.id.child_action_1))
    }
}
