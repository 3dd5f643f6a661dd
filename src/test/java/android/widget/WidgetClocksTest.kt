/*
 * Robolectric tests that inflate two clock widget layouts through RemoteViews and set each clock
 * view's position by name, as a host applying the views would. They then feed each view a fixed
 * time string and read back what it shows. The Chinese clock should show a different part of 23:44
 * for each position, and the ligature clock one digit of 09:41 for each position.
 */
package android.widget

import com.alnovia.aicymanager.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WidgetClocksTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun chineseClockShowsTheDoubleHourPartItsPositionSelects() {
        // As AMWidgetManager.updateChinese sets the widget up, and the home screen applies it.
        val views = RemoteViews(context.packageName, R.layout.aicy_widget_chinese_layout)
        views.setInt(R.id.tv_minute_first, "setPosition", 2)
        views.setInt(R.id.tv_hour_first, "setPosition", 0)
        views.setInt(R.id.tv_hour_second, "setPosition", 1)
        // apply inflates the layout and replays the queued setInt calls on the views with those
        // ids.
        val widget = views.apply(context, FrameLayout(context))
        val shown = listOf(R.id.tv_hour_first, R.id.tv_hour_second, R.id.tv_minute_first).map { id ->
            widget.findViewById<ChineseTextClock>(id).also { it.setText("23:44") }.text.toString()
        }
        assertEquals(listOf("子", "初", "三"), shown)
    }

    @Test
    fun ligatureClockShowsTheDigitItsPositionSelects() {
        val views = RemoteViews(context.packageName, R.layout.aicy_widget_ligature_layout)
        val ids = listOf(R.id.tv_hour1, R.id.tv_hour2, R.id.tv_minute1, R.id.tv_minute2)
        // Each position equals the view's index in ids, so 0 and 1 select the hour digits and 2
        // and 3 the minute digits.
        ids.forEachIndexed { position, id -> views.setInt(id, "setDigitPosition", position) }
        val widget = views.apply(context, FrameLayout(context))
        val shown = ids.map { id ->
            widget.findViewById<SingleDigitTextClock>(id).also { it.setText("09:41") }.text.toString()
        }
        assertEquals(listOf("0", "9", "4", "1"), shown)
    }
}
