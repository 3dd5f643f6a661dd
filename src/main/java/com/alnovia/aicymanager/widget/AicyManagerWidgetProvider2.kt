/*
 * A second widget provider with the same three tap actions as AicyManagerWidgetProvider. It
 * launches the desk-clock component, the calendar page or ImmersivePageActivity from the
 * application object, but draws its widgets through AMWidgetManager.update2. Standard widget
 * broadcasts reach the callbacks through the base onReceive before the action switch runs.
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

class AicyManagerWidgetProvider2 : AppWidgetProvider() {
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
        // Only these three action strings launch anything. Every other action, including widget
        // updates, passes through after logging.
        when(intent.action) {
            "com.alnovia.aicymanager.widget.action.CLOCK" -> {
                // The receiver's context is not used, because the application object starts each
                // activity. That is why every intent here carries FLAG_ACTIVITY_NEW_TASK.
                val activity = AicyManagerApplication.application
                val clockIntent = Intent()
                // Package and class are both given, so the intent resolves to that single
                // component or to nothing.
                clockIntent.component =  ComponentName("com.android.alarmclock", "com.meizu.flyme.alarmclock.DeskClock")
                clockIntent.putExtra("deskclock.select.tab", 1)
                clockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivityCatch(clockIntent)
            }
            "com.alnovia.aicymanager.widget.action.CALENDAR" -> {
                val activity = AicyManagerApplication.application
                // The action together with setPackage means the intent resolves only within
                // com.android.calendar.
                val calendarIntent = Intent("android.calendar.calendar_page")
                calendarIntent.setPackage("com.android.calendar")
                calendarIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivityCatch(calendarIntent)
            }
            "com.alnovia.aicymanager.widget.action.AICY_IMMERSIVE_TITLE" -> {
                val activity = AicyManagerApplication.application
                // An explicit intent to this app's own activity, built against the application
                // context.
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
        // One update2 call is made per widget id, and an empty array draws nothing.
        appWidgetIds.forEach {
            AMWidgetManager.update2(context, appWidgetManager, it)
        }
    }
}
