/*
 * Exercises the immersive briefing page under Robolectric. The first test installs the notes
 * widget provider, allows binding, signs in, agrees to privacy and hands over a briefing. It then
 * opens the page through the widget provider's click broadcast and checks the greeting, the single
 * card with its tip and hosted widget, a live tip update and the AI report intent. The second test
 * shifts the default time zone so the local hour takes each value in a table, and checks the
 * greeting the view model picks. tearDown withdraws consent and stops Koin so each test starts
 * afresh.
 */
package com.alnovia.aicymanager

import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnovia.aicymanager.policy.PolicyUtils
import com.alnovia.aicymanager.view.BaseCard
import com.alnovia.aicymanager.widget.AMWidgetManager
import com.alnovia.aicymanager.widget.AicyManagerWidgetProvider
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
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ImmersivePageActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        PolicyUtils.agreePrivacy(false)
        stopKoin()
    }

    /** The text of a card's tip, without the joiner that keeps its last word from standing alone. */
    private fun BaseCard.tip() = findViewById<TextView>(R.id.card_tip_text).text.toString().replace("\u2060", "")

    @Test
    fun thePageGreetsHostsEachCardsWidgetWithItsTipAndReportsTheAiContent() {
        // The notes app's widget, which the page may bind into its own host.
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Both the installed provider and the bind permission are set up before the page runs, so
        // it can bind the notes widget into its own host, which the AppWidgetHostView check below
        // relies on.
        widgets.addInstalledProvider(widgetInfo(ComponentName("com.meizu.notepaper", NOTES_WIDGET)))
        widgets.setAllowedToBindAppWidgets(true)
        signIn()
        PolicyUtils.agreePrivacy(true)
        // The group title passed inside briefingWithNotesCard, "Your day at a glance", is the text
        // welcomeTipText must show below.
        briefingWithNotesCard(title = "Two notes due today")

        // A widget's brief action opens the page.
        app.sendBroadcast(Intent(AMWidgetManager.ACTION_IMMERSIVE_CLICK).setClass(app, AicyManagerWidgetProvider::class.java))
        // The broadcast is handled asynchronously, so the test waits until an activity has been
        // started. peek leaves that intent queued for the next line to take.
        settle { shadowOf(app).peekNextStartedActivity() != null }
        val page = Robolectric.buildActivity(ImmersivePageActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Visibility of the main content and the arrival of the one card are both set
        // asynchronously, so the test waits for both before asserting.
        settle { page.findViewById<View>(R.id.main_content).visibility == View.VISIBLE && page.cardContainer.childCount == 1 }
        assertEquals(View.GONE, page.findViewById<View>(R.id.loading_view).visibility)
        assertTrue(page.welcomeHelloText.text.isNotEmpty())
        assertEquals("Your day at a glance", page.welcomeTipText.text.toString())
        val card = page.cardContainer.getChildAt(0) as BaseCard
        assertEquals("Two notes due", card.tip())
        assertTrue(card.findViewById<ViewGroup>(R.id.widget_container).getChildAt(0) is AppWidgetHostView)

        // A new tip from the AI shows on its card while the page is open.
        briefingWithNotesCard(title = "Three notes due today", tip = "Three notes due")
        settle { card.tip() == "Three notes due" }
        assertEquals("Three notes due", card.tip())

        // "AI declare": report the AI content to the feedback app.
        page.findViewById<View>(R.id.ai_declare_layout).performClick()
        val report = shadowOf(app).nextStartedActivity
        assertEquals("com.meizu.feedback.aiReport", report.action)
        // The report must carry the page's time value as its AI content extra.
        assertEquals(page.time, report.getStringExtra("extra_ai_content"))
    }

    @Test
    fun theGreetingFollowsTheHour() {
        // Each key is a local hour mapped to its expected greeting. Hours 5 and 22 share
        // go_to_bed_early, covering the late-night greeting on both sides of midnight.
        val greetings = mapOf(
            5 to R.string.go_to_bed_early, 6 to R.string.good_morning, 9 to R.string.good_morning_8_12,
            12 to R.string.good_afternoon_12_13, 15 to R.string.good_afternoon, 20 to R.string.good_evening,
            22 to R.string.go_to_bed_early
        )
        // The JVM default zone is global, so it is saved here and restored in finally even when an
        // assertion fails.
        val zone = TimeZone.getDefault()
        try {
            for ((hour, greeting) in greetings) {
                // zoneWhereItIs picks an offset so local time now reads hour:30. For example, at
                // 10:15 UTC with hour 6, the offset is ((390 - 615) % 1440 + 1440) % 1440 = 1215
                // minutes, giving GMT+20:15.
                TimeZone.setDefault(TimeZone.getTimeZone(zoneWhereItIs(hour)))
                // A fresh model is built for each hour so no greeting carries over from the
                // previous iteration.
                val model = ImmersiveViewModel()
                model.loadCardInfo()
                settle { model.welcomeHelloText.value!!.isNotEmpty() }
                // The message names the hour, so a failure shows which table entry broke.
                assertEquals("at $hour", app.getString(greeting), model.welcomeHelloText.value)
            }
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
