/*
 * Drives the app's home-screen widget providers through Robolectric's shadow AppWidgetManager.
 * Each test places a widget and waits with settle until the provider has drawn it. It then clicks
 * views or changes system state, and reads the result from the drawn view or from the next started
 * activity. Privacy consent set through PolicyUtils persists between tests, so tearDown turns it
 * off again and stops Koin. Tests that expect a brief title first sign in and seed a briefing with
 * a notes card.
 */
package com.alnovia.aicymanager.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.alnovia.aicymanager.ImmersivePageActivity
import com.alnovia.aicymanager.R
import com.alnovia.aicymanager.briefingWithNotesCard
import com.alnovia.aicymanager.policy.PolicyUtils
import com.alnovia.aicymanager.settle
import com.alnovia.aicymanager.signIn
import com.alnovia.aicymanager.zoneWhereItIs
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

@RunWith(RobolectricTestRunner::class)
class HomeScreenWidgetsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    @After
    fun tearDown() {
        // Consent is process-wide; withdrawing it here keeps one test's consent from reaching the
        // next.
        PolicyUtils.agreePrivacy(false)
        stopKoin()
    }

    /** The home screen places one widget of the provider, which draws it; returns its view once drawn. */
    private fun place(provider: Class<out AppWidgetProvider>, layout: Int, drawn: (View) -> Boolean): View {
        val id = widgets.createWidget(provider, layout)
        // The predicate is applied to a freshly fetched view on every poll, and the view is
        // fetched once more after the predicate holds.
        settle { drawn(widgets.getViewFor(id)) }
        return widgets.getViewFor(id)
    }

    private fun tap(widget: View, id: Int): Intent {
        widget.findViewById<View>(id).performClick()
        // nextStartedActivity removes the intent it returns, so each tap reads only the activity
        // started by its own click.
        return shadowOf(app).nextStartedActivity
    }

    /**
     * This curried check serves as the drawn signal. Given a view id, it returns a test that this
     * view has a click listener, and that listener is taken as the sign that the provider has
     * drawn the widget.
     */
    private val clicks: (Int) -> (View) -> Boolean = { id -> { it.findViewById<View>(id).hasOnClickListeners() } }

    @Test
    fun eachWidgetDrawsTheTimeAndOpensClockCalendarWeatherAndTheBriefingPage() {
        val clock = ComponentName("com.android.alarmclock", "com.meizu.flyme.alarmclock.DeskClock")
        // Both providers inflate the same layout and are expected to wire the same three taps: the
        // clock, the calendar page and the briefing page.
        for (provider in listOf(AicyManagerWidgetProvider::class.java, AicyManagerWidgetProvider2::class.java)) {
            val widget = place(provider, R.layout.aicy_widget_layout, clicks(R.id.tv_time))
            assertEquals(clock, tap(widget, R.id.tv_time).component)
            assertEquals("android.calendar.calendar_page", tap(widget, R.id.tv_date_week).action)
            assertEquals(ImmersivePageActivity::class.java.name, tap(widget, R.id.action_brief).component?.className)
        }
        val chinese = place(AicyManagerWidgetChineseProvider::class.java, R.layout.aicy_widget_chinese_layout, clicks(R.id.ll_time))
        // The Chinese widget opens the clock with tab 1 in the deskclock.select.tab extra; -1 is
        // only the fallback if the extra is absent.
        assertEquals(1, tap(chinese, R.id.ll_time).getIntExtra("deskclock.select.tab", -1))
        val emoji = place(AicyManagerWidgetEmojiProvider::class.java, R.layout.aicy_widget_emoji_layout, clicks(R.id.tv_weather))
        assertEquals("com.meizu.flyme.weather", tap(emoji, R.id.tv_weather).`package`)
        val ligature = place(AicyManagerWidgetLigatureProvider::class.java, R.layout.aicy_widget_ligature_layout, clicks(R.id.rl_time))
        assertEquals(clock, tap(ligature, R.id.rl_time).component)
        // This widget offers no click listener to wait for, so drawing is judged by non-empty time
        // text. That text must then read as two digits, a colon and two digits, such as 09:05.
        val imageClock = place(AicyManagerWidgetImageClockProvider::class.java, R.layout.aicy_widget_image_clock_layout) {
            it.findViewById<TextView>(R.id.time_test).text.isNotEmpty()
        }
        assertTrue(imageClock.findViewById<TextView>(R.id.time_test).text.matches(Regex("\\d\\d:\\d\\d")))

        // The analog clock's taps arrive as broadcasts.
        place(AicyAnalogClockWidgetProvider::class.java, R.layout.aicy_widget_layout_3) { true }
        // setClass makes the broadcast explicit, so it reaches this provider, which is expected to
        // start the calendar page.
        app.sendBroadcast(Intent(AicyAnalogClockWidgetProvider.ACTION_CALENDAR_CLICK).setClass(app, AicyAnalogClockWidgetProvider::class.java))
        settle { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("android.calendar.calendar_page", shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun theBriefTitleShowsOnlyWithPrivacyConsent() {
        signIn()
        PolicyUtils.agreePrivacy(true)
        briefingWithNotesCard(title = "Two notes due today")
        // The briefing is built while consent is on, and consent is withdrawn before the first
        // widget is drawn, so that widget's brief title should be hidden.
        PolicyUtils.agreePrivacy(false)
        val brief: (View) -> TextView = { it.findViewById(R.id.action_brief) }
        val hidden = place(AicyManagerWidgetProvider::class.java, R.layout.aicy_widget_layout, clicks(R.id.tv_time))
        assertEquals(View.GONE, brief(hidden).visibility)

        PolicyUtils.agreePrivacy(true)
        // With consent back on, a newly placed widget shows the brief title with the seeded card's
        // text.
        val shown = place(AicyManagerWidgetLigatureProvider::class.java, R.layout.aicy_widget_ligature_layout, clicks(R.id.rl_time))
        assertEquals(View.VISIBLE, brief(shown).visibility)
        assertEquals("Two notes due today", brief(shown).text.toString())
    }

    @Test
    fun wallpaperChangeRecoloursTheWidgets() {
        val id = widgets.createWidget(AicyManagerWidgetProvider::class.java, R.layout.aicy_widget_layout)
        val textColor = { widgets.getViewFor(id).findViewById<TextView>(R.id.action_brief).currentTextColor }
        settle { widgets.getViewFor(id).findViewById<View>(R.id.tv_time).hasOnClickListeners() }
        assertEquals(Color.WHITE, textColor())
        // A light wallpaper: the system recommends dark text.
        Settings.Global.putInt(app.contentResolver, "wallpaper_recommend_color", Color.BLACK)
        // The broadcast makes the provider redraw, and it is expected to take its text colour from
        // the setting written just before, turning white text black.
        app.sendBroadcast(Intent(Intent.ACTION_WALLPAPER_CHANGED))
        settle { textColor() == Color.BLACK }
        assertEquals(Color.BLACK, textColor())
    }

    @Test
    fun theEmojiWidgetAnimatesWhenTheClockReachesNoon() {
        // The listener lives for the whole process; this test's process starts it afresh.
        TimeChangeListener::class.java.getDeclaredField("timeChangeListener").apply { isAccessible = true }.set(null, null)
        // With the static field cleared, this call registers a new listener for this test's
        // application.
        TimeChangeListener.initTimeChangeListener(app)
        val id = widgets.createWidget(AicyManagerWidgetEmojiProvider::class.java, R.layout.aicy_widget_emoji_layout)
        val visibility = { view: Int -> widgets.getViewFor(id).findViewById<View>(view).visibility }
        settle { widgets.getViewFor(id).findViewById<View>(R.id.tv_weather).hasOnClickListeners() }
        assertEquals(View.GONE, visibility(R.id.pb_emoji))

        // The phone moves to a time zone where it is 12:00.
        app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra(Intent.EXTRA_TIMEZONE, zoneWhereItIs(12, 0)))
        // Right at noon the progress view shows and the emoji image hides; the second wait is for
        // the swap back, with the image shown and progress hidden.
        settle { visibility(R.id.pb_emoji) == View.VISIBLE }
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(visibility(R.id.pb_emoji), visibility(R.id.iv_emoji)))
        settle { visibility(R.id.pb_emoji) == View.GONE }
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(visibility(R.id.pb_emoji), visibility(R.id.iv_emoji)))
    }

    @Test
    fun theCardWidgetListsTheBriefingCards() {
        signIn()
        PolicyUtils.agreePrivacy(true)
        briefingWithNotesCard(title = "Two notes due today")
        // The same intent, carrying widget id 7, is used both to build the service and to ask it
        // for its view factory.
        val intent = Intent(app, CardWidgetService::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
        val factory = Robolectric.buildService(CardWidgetService::class.java, intent).create().get().onGetViewFactory(intent)
        // Follows the RemoteViewsFactory order, onCreate then onDataSetChanged, before count and
        // getViewAt are read.
        factory.onCreate()
        factory.onDataSetChanged()
        assertEquals(1, factory.count)
        // apply inflates the row's RemoteViews into a real view; the expected text is shorter than
        // the seeded title "Two notes due today".
        val row = factory.getViewAt(0).apply(app, null)
        assertEquals("Two notes due", row.findViewById<TextView>(android.R.id.text1).text.toString())
    }
}
