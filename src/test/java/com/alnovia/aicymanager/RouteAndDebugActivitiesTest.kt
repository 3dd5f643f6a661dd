/*
 * Covers the routing and debug activities. WidgetRouteActivity receives a weather package and a
 * click_data JSON: an ai_query tool must start the AI search with the parameter as its keyword.
 * Other tool names, or data that is not JSON, must start nothing, and in every case the activity
 * finishes. AddWidgetActivity must host the wellbeing widget from one button and, from the other,
 * run the picker flow and host the widget bound to the returned id. The debug TestActivity must
 * open the other pages, and its workflow button must send submitTask with the signed-in user's
 * token in the access_token header.
 */
package com.alnovia.aicymanager

import android.app.Activity
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.alnovia.aicymanager.account.AgentAccountManager
import com.alnovia.aicymanager.policy.AmSettingActivity
import com.alnovia.standin.AgentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RouteAndDebugActivitiesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Builds the route activity with the given click data and returns it together with whatever it
     * started. nextStartedActivity is null when nothing was started, which is why the second
     * element is nullable.
     */
    private fun route(clickData: String): Pair<Activity, Intent?> {
        val intent = Intent(app, WidgetRouteActivity::class.java)
            .putExtra("package_name", "com.meizu.flyme.weather").putExtra("click_data", clickData)
        val activity = Robolectric.buildActivity(WidgetRouteActivity::class.java, intent).setup().get()
        return activity to shadowOf(app).nextStartedActivity
    }

    @Test
    fun addWidgetBindsTheWellbeingWidgetOrHostsThePickedOne() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val wellbeing = ComponentName("com.meizu.sceneinfo", "com.meizu.digitalwellbeing.appwidget.DigitalWellbeingWidgetProvider4X2InAicy")
        // The weather provider is the one the simulated picker result returns. It must be
        // installed as well, or it could not be bound to the picked id.
        val weather = ComponentName("com.meizu.flyme.weather", "com.meizu.flyme.weather.Widget")
        listOf(wellbeing, weather).forEach { widgets.addInstalledProvider(widgetInfo(it)) }
        // Granting bind permission lets the activity bind both widgets without the system's
        // consent step.
        widgets.setAllowedToBindAppWidgets(true)
        val page = Robolectric.buildActivity(AddWidgetActivity::class.java).setup().get()
        val hosted = page.findViewById<LinearLayout>(R.id.widget_container)

        page.findViewById<View>(R.id.add_target_widget_button).performClick()
        assertEquals(1, hosted.childCount)

        // The picker binds the chosen widget to the id it was given and hands the id back.
        page.findViewById<View>(R.id.add_system_widget_button).performClick()
        // The picker is started for a result. Its intent carries the widget id the activity
        // allocated, and the -1 default only marks a missing extra.
        val pick = shadowOf(page).nextStartedActivityForResult
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.action)
        val id = pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        // Before the result comes back, the test binds the weather widget to that id through the
        // shadow, taking the role the system picker plays.
        widgets.bindAppWidgetId(id, weather)
        // Returning RESULT_OK with the same id lets the activity host that widget as the second
        // child, after the wellbeing widget.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        assertEquals(2, hosted.childCount)
        assertTrue(hosted.getChildAt(1) is AppWidgetHostView)
        assertEquals(id, (hosted.getChildAt(1) as AppWidgetHostView).appWidgetId)
    }

    @Test
    fun aWidgetsAiQueryToolStartsTheAiSearch() {
        val (activity, search) = route("""{"title":"Rain","name":"ai_query","parameter":"Will it rain tomorrow?"}""")
        assertEquals("com.meizu.voiceassistant.action.AI_SEARCH", search!!.action)
        assertEquals("Will it rain tomorrow?", search.getStringExtra("Key_Word"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun otherToolsAndBrokenClickDataStartNothing() {
        // The first entry is valid JSON with a tool other than ai_query; the second is not JSON at
        // all. Both must leave nothing started.
        for (clickData in listOf("""{"title":"Rain","name":"open_app","parameter":"x"}""", "not json")) {
            val (activity, started) = route(clickData)
            assertNull(started)
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun theDebugPageOpensTheOtherPages() {
        val page = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        page.findViewById<View>(R.id.immersive_page).performClick()
        assertEquals(ImmersivePageActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // A long click on the same button that opened the immersive page must open a different
        // page.
        page.findViewById<View>(R.id.immersive_page).performLongClick()
        assertEquals(AddWidgetActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        page.findViewById<View>(R.id.setting_page).performClick()
        assertEquals(AmSettingActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun theDebugPagesWorkflowCallCarriesTheSignedInUsersToken() {
        // This test starts a server of its own, and finally stops it even when an assertion fails.
        val server = AgentServer().start()
        try {
            AppHost.signIn(app)
            AppHost.consent(app)
            // The token arrives asynchronously after sign-in and consent. Waiting for it makes the
            // header comparison below meaningful rather than a match of two empty values.
            assertTrue(AppHost.waitFor { AgentAccountManager.INSTANCE.token.isNotEmpty() })
            Robolectric.buildActivity(TestActivity::class.java).setup().get().findViewById<View>(R.id.llm_button).performClick()
            assertTrue(AppHost.waitFor { server.received.any { it.path.endsWith("submitTask") } })
            assertEquals(AgentAccountManager.INSTANCE.token, server.received.first { it.path.endsWith("submitTask") }.header("access_token"))
        } finally {
            server.stop()
        }
    }
}
