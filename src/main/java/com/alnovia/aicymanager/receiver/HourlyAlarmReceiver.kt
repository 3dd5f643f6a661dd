package com.alnovia.aicymanager.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.widget.AicyAnalogClockWidgetProvider

/**
 * The hourly alarm that AicyAnalogClockWidgetProvider.setNextUpdateAlarm sets: the analog clocks
 * are redrawn and the alarm for the next hour is set.
 */
class HourlyAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        AicyLogger.logi("HourlyAlarmReceiver")
        AicyAnalogClockWidgetProvider().apply {
            updateWidget(context)
            setNextUpdateAlarm(context)
        }
    }
}
