/*
 * Drives the analog clock widget: it redraws every placed instance and turns its three click
 * broadcasts into activity launches. Any broadcast with an action, whether a system widget event
 * or a click, first passes through updateReceive. updateReceive looks up all instance ids for this
 * provider and sends each one to AMWidgetManager.update3, the same path onUpdate uses. Only after
 * that redraw does onReceive match the click actions and start the clock, calendar or
 * ImmersivePageActivity screen from the application context. setNextUpdateAlarm separately
 * schedules a wake-up broadcast to HourlyAlarmReceiver at the next top of the hour.
 */
package com.alnovia.aicymanager.widget

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.alnovia.aicymanager.AicyManagerApplication
import com.alnovia.aicymanager.ImmersivePageActivity
import com.alnovia.aicymanager.R
import com.alnovia.aicymanager.lib.startActivityCatch
import com.alnovia.aicymanager.receiver.HourlyAlarmReceiver
import java.util.Calendar

class AicyAnalogClockWidgetProvider : AppWidgetProvider() {

    companion object {
        const val TAG = "AicyAnalogClockWidgetProvider"

        const val ACTION_CLOCK_CLICK = "com.alnovia.aicymanager.widget.action.CLOCK"
        const val ACTION_CALENDAR_CLICK = "com.alnovia.aicymanager.widget.action.CALENDAR"
        const val ACTION_IMMERSIVE_CLICK = "com.alnovia.aicymanager.widget.action.AICY_IMMERSIVE_TITLE"
    }

    /**
     * An empty action string stops here without a redraw; onReceive already returns earlier for a
     * null one.
     */
    fun updateReceive(context: Context, action: String?) {
        if (TextUtils.isEmpty(action)) {
            return
        }
        Log.d(TAG, "updateReceive  action = $action")
        updateWidget(context)
    }

    fun updateWidget(context: Context) {
        val widgetProvider = ComponentName(context, AicyAnalogClockWidgetProvider::class.java)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(widgetProvider)
        initWidgetView(context, appWidgetManager, appWidgetIds)
    }

    /**
     * Maps a single digit to its drawable: 7 gives widget_number_7. Matching uses equality against
     * Int literals, so only Int values 0 through 9 hit a branch, and 12, -1 or a non-Int value all
     * fall back to widget_number_0.
     */
    fun getNumberResId(number: Comparable<*>): Int {
        return if (0 == number) {
            R.drawable.widget_number_0
        } else if (1 == number) {
            R.drawable.widget_number_1
        } else if (2 == number) {
            R.drawable.widget_number_2
        } else if (3 == number) {
            R.drawable.widget_number_3
        } else if (4 == number) {
            R.drawable.widget_number_4
        } else if (5 == number) {
            R.drawable.widget_number_5
        } else if (6 == number) {
            R.drawable.widget_number_6
        } else if (7 == number) {
            R.drawable.widget_number_7
        } else if (8 == number) {
            R.drawable.widget_number_8
        } else if (9 == number) {
            R.drawable.widget_number_9
        } else {
            R.drawable.widget_number_0
        }
    }

    fun initWidgetView(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray?) {
        if (appWidgetIds == null) {
            return
        }
        val length = appWidgetIds.size
        for (i in 0 until length) {
            Log.d(TAG, "initWidgetView appWidgetIds[i] = ${appWidgetIds[i]}")
            AMWidgetManager.update3(context, appWidgetManager, appWidgetIds[i])
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        val action = intent.action ?: return
        Log.d(TAG, "onReceive  action = $action")
        // The redraw runs for every action, including the click actions below, so a tap refreshes
        // all instances before anything is launched.
        updateReceive(context, action)
        when (intent.action) {
            ACTION_CLOCK_CLICK -> {
                val application = AicyManagerApplication.application
                val clockIntent = Intent()
                // The explicit component names a single target class, and the tab extra of 1 is
                // passed along for that activity to interpret.
                clockIntent.component = ComponentName(
                    "com.android.alarmclock",
                    "com.meizu.flyme.alarmclock.DeskClock"
                )
                clockIntent.putExtra("deskclock.select.tab", 1)
                // NEW_TASK is required because the start comes from the application context rather
                // than from an activity.
                clockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                application.startActivityCatch(clockIntent)
            }

            ACTION_CALENDAR_CLICK -> {
                val application = AicyManagerApplication.application
                val calendarIntent = Intent("android.calendar.calendar_page")
                calendarIntent.setPackage("com.android.calendar")
                calendarIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                application.startActivityCatch(calendarIntent)
            }

            ACTION_IMMERSIVE_CLICK -> {
                val application = AicyManagerApplication.application
                val immersiveIntent = Intent(AicyManagerApplication.application, ImmersivePageActivity::class.java)
                immersiveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                application.startActivityCatch(immersiveIntent)
            }
        }
    }

    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.d(TAG, "onUpdate")
        // The framework must supply a non-null context and manager; a null makes the !! operator
        // throw a NullPointerException.
        initWidgetView(context!!, appWidgetManager!!, appWidgetIds)
    }

    @SuppressLint("ScheduleExactAlarm")
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        Log.d(TAG, "onEnabled ")
    }

    /**
     * 小组件禁用
     */
    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        Log.d(TAG, "onDisabled ")
    }

    // 设置下一个小时整点的闹钟
    @SuppressLint("ScheduleExactAlarm")
    fun setNextUpdateAlarm(context: Context) {
        Log.d(
            TAG,
            "Setting next alarm for hourly update"
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, HourlyAlarmReceiver::class.java)
        // Request code 0 with the same explicit intent yields the same PendingIntent on every
        // call, so the cancel below removes any earlier alarm before the new one is set.
        val pending = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val calendar = Calendar.getInstance()
        // Truncates to the current hour and then adds one: 14:37:12.500 becomes 15:00:00.000,
        // 23:05 rolls over to 00:00 of the next day, and exactly 14:00:00.000 gives 15:00.
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        calendar.add(Calendar.HOUR_OF_DAY, 1)

        alarmManager.cancel(pending)

        // RTC_WAKEUP uses wall-clock time and wakes the device, and the AllowWhileIdle variant
        // lets the alarm fire during idle mode too. The alarm is one-shot, so a later hour needs
        // another call to this method.
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            pending
        )
    }
}
