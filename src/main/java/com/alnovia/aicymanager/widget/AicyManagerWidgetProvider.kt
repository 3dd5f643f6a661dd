/*
 * A widget provider whose taps arrive as broadcasts carrying one of three custom actions. Each
 * action opens another screen: a fixed desk-clock component, the calendar app's page, or this
 * app's ImmersivePageActivity. Standard widget broadcasts still reach the callbacks through the
 * base onReceive, and onUpdate leaves the drawing of each id to AMWidgetManager.update.
 */
package com.alnovia.aicymanager.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import com.alnovia.aicymanager.AicyManagerApplication
import com.alnovia.aicymanager.ImmersivePageActivity
import com.alnovia.aicymanager.lib.startActivityCatch

class AicyManagerWidgetProvider : AppWidgetProvider() {
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        Log.i("AicyManagerWidgetProvider", "onDeleted")
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        Log.i("AicyManagerWidgetProvider", "onDisabled")
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        Log.i("AicyManagerWidgetProvider", "onEnabled")
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        Log.i("AicyManagerWidgetProvider", "onReceive: ${intent.action}")
        // Any action not listed here, including the standard widget ones, falls through with
        // nothing launched.
        when(intent.action) {
            "com.alnovia.aicymanager.widget.action.CLOCK" -> {
                // Activities are started from the application object rather than the receiver's
                // context. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an
                // activity, which is why each intent here adds it.
                val activity = AicyManagerApplication.application
                val clockIntent = Intent()
                // The component is fixed by package and class name, so the launch targets that one
                // activity whatever else is installed.
                clockIntent.component =  ComponentName("com.android.alarmclock", "com.meizu.flyme.alarmclock.DeskClock")
                clockIntent.putExtra("deskclock.select.tab", 1)
                clockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivityCatch(clockIntent)
            }
            "com.alnovia.aicymanager.widget.action.CALENDAR" -> {
                val activity = AicyManagerApplication.application
                // An implicit action narrowed by setPackage, so only a handler inside
                // com.android.calendar can match it.
                val calendarIntent = Intent("android.calendar.calendar_page")
                calendarIntent.setPackage("com.android.calendar")
                calendarIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivityCatch(calendarIntent)
            }
            "com.alnovia.aicymanager.widget.action.AICY_IMMERSIVE_TITLE" -> {
                val activity = AicyManagerApplication.application
                // An explicit intent naming this app's own activity class, built against the
                // application context.
                val immersiveIntent =
                    Intent(AicyManagerApplication.application, ImmersivePageActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                activity.startActivityCatch(immersiveIntent)
            }
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.i("AicyManagerWidgetProvider", "onUpdate")
        // Each placed widget is drawn by a separate call to AMWidgetManager.update, and an empty
        // array draws nothing.
        for (appWidgetId in appWidgetIds) {
            AMWidgetManager.update(context, appWidgetManager, appWidgetId)
        }
    }
}
