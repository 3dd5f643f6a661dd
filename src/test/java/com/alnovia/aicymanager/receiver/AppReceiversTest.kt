/*
 * Sends each broadcast the app's receivers listen for and checks its visible effect: consent from
 * the setup wizard read from system settings, the widget-service config for the assistant, weather
 * on the emoji widget, widget redraws after a time change, and the hourly alarm. The tests run
 * under the app's own Application, so the receivers and widgets are the ones it registers. Each
 * test instance starts an AgentServer, and tearDown stops it along with Koin and consent. Effects
 * arrive asynchronously, so each check follows a settle whose condition ends the wait early.
 */
package com.alnovia.aicymanager.receiver

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.TextView
import com.alnovia.aicymanager.R
import com.alnovia.aicymanager.policy.PolicyUtils
import com.alnovia.aicymanager.service.WidgetWebService
import com.alnovia.aicymanager.settle
import com.alnovia.aicymanager.widget.AicyManagerWidgetEmojiProvider
import com.alnovia.aicymanager.widget.AicyManagerWidgetProvider
import com.alnovia.standin.AgentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The receivers under the app's own Application (AicyManagerApplication), each from the broadcast that reaches it. */
@RunWith(RobolectricTestRunner::class)
class AppReceiversTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * Started as each test instance is built, one per test method, and stopped in tearDown.
     */
    private val server = AgentServer().start()

    @After
    fun tearDown() {
        // Consent is reset after each test because a test such as the setup one grants it, and
        // PolicyUtils keeps it.
        PolicyUtils.agreePrivacy(false)
        stopKoin()
        server.stop()
    }

    @Test
    fun setupWizardConsentIsAppliedBySetupBroadcast() {
        // Puts the flag in system settings first. Consent stays unset until the broadcast turns
        // the flag into consent.
        Settings.System.putInt(app.contentResolver, "com.alnovia.aicymanager.setup", 1)
        assertFalse(PolicyUtils.hasAgreePrivacy())
        app.sendBroadcast(Intent("com.alnovia.aicymanager.setup"))
        settle { PolicyUtils.hasAgreePrivacy() }
        assertTrue(PolicyUtils.hasAgreePrivacy())
    }

    @Test
    fun assistantReadyStoresTheWidgetServiceConfig() {
        val uri = Uri.parse("content://com.meizu.remotesurface.provider")
        // Reads the assistant's store through the provider's call method; the !! fails the test if
        // no Bundle comes back.
        val config = { app.contentResolver.call(uri, "config", null, null)!! }
        // The Application configured the service as it started; the assistant's store is emptied.
        settle { config().getString("class_name") != null }
        // Deleting both keys shows that the values read afterwards come from the broadcast and not
        // from the Application's start.
        app.contentResolver.delete(uri, "class_name", null)
        app.contentResolver.delete(uri, "package_name", null)
        assertNull(config().getString("class_name"))

        app.sendBroadcast(Intent("com.meizu.assistant.SERVER_START_CONFIG"))
        settle { config().getString("class_name") != null }
        assertEquals(WidgetWebService::class.qualifiedName, config().getString("class_name"))
        assertEquals(app.packageName, config().getString("package_name"))
    }

    /** The weather app's provider (content://com.meizu.flyme.weather.outsideprovider), as its update leaves it. */
    class WeatherApp : ContentProvider() {
        /**
         * The value lives in the companion, so the test changes what the next GET_REAL_WEATHER
         * call returns without reaching the provider instance.
         */
        companion object { var now = "" }
        /**
         * Only GET_REAL_WEATHER gets an answer; any other method returns null, and the other
         * overrides do nothing.
         */
        override fun call(method: String, arg: String?, extras: Bundle?) =
            if (method == "GET_REAL_WEATHER") Bundle().apply { putString("weather", now) } else null
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Builds the provider's JSON reply. For example, weather("23", "Sunny") carries realtime temp
     * 23 and weather Sunny, which the widget shows as " 23° Sunny" with a leading space.
     */
    private fun weather(temp: String, sky: String) =
        """{"code":"200","value":{"alarms":[],"realtime":{"weather":"$sky","temp":"$temp"}}}"""

    @Test
    fun weatherUpdateRefreshesTheCachedWeatherOnTheEmojiWidget() {
        WeatherApp.now = weather("23", "Sunny")
        // The provider is registered under its authority before the widget exists, so the widget's
        // first draw can already read 23°.
        Robolectric.setupContentProvider(WeatherApp::class.java, "com.meizu.flyme.weather.outsideprovider")
        val id = widgets.createWidget(AicyManagerWidgetEmojiProvider::class.java, R.layout.aicy_widget_emoji_layout)
        val shown = { widgets.getViewFor(id).findViewById<TextView>(R.id.tv_weather).text.toString() }
        settle { shown() == " 23° Sunny" }
        assertEquals(" 23° Sunny", shown())

        WeatherApp.now = weather("18", "Rain")
        // An explicit intent reaches WeatherReceiver directly, and the widget must read the
        // provider again to show 18° Rain.
        app.sendBroadcast(Intent(app, WeatherReceiver::class.java))
        settle { shown() == " 18° Rain" }
        assertEquals(" 18° Rain", shown())
    }

    @Test
    fun timeChangeRedrawsTheWidgetsThroughTheTimeTickReceiver() {
        val id = widgets.createWidget(AicyManagerWidgetProvider::class.java, R.layout.aicy_widget_layout)
        val textColor = { widgets.getViewFor(id).findViewById<TextView>(R.id.action_brief).currentTextColor }
        // Waits until the time view has its click listener as the sign of a full first draw, then
        // reads the default white text.
        settle { widgets.getViewFor(id).findViewById<TextView>(R.id.tv_time).hasOnClickListeners() }
        assertEquals(Color.WHITE, textColor())
        // Registers the receiver before the time change is sent, so the broadcast has a listener.
        TimeTickReceiver.registerTimeTickReceiver(app)
        // The wallpaper's recommended colour is now dark; the next redraw picks it up.
        Settings.Global.putInt(app.contentResolver, "wallpaper_recommend_color", Color.BLACK)
        app.sendBroadcast(Intent(Intent.ACTION_TIME_CHANGED))
        settle { textColor() == Color.BLACK }
        assertEquals(Color.BLACK, textColor())
    }

    @Test
    fun hourlyAlarmSetsTheAlarmForTheNextFullHour() {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        assertNull(alarms.peekNextScheduledAlarm())
        app.sendBroadcast(Intent(app, HourlyAlarmReceiver::class.java))
        settle { alarms.peekNextScheduledAlarm() != null }
        // The expected time is the current hour cut to :00:00.000 plus one hour. At 14:37:12, for
        // example, it is 15:00:00.000.
        val next = Calendar.getInstance().apply {
            set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            add(Calendar.HOUR_OF_DAY, 1)
        }
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(next.timeInMillis, alarm.triggerAtMs)
        // The alarm's PendingIntent must target HourlyAlarmReceiver, so the firing is delivered to
        // the same receiver that set it.
        assertEquals(HourlyAlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component?.className)
    }
}
