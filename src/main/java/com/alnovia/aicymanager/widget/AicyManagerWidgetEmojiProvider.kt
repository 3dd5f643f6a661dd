/*
 * Widget provider for the emoji variant. onUpdate hands each requested id to
 * AMWidgetManager.updateEmoji, and the other lifecycle callbacks only log after the framework's
 * default handling.
 */
package com.alnovia.aicymanager.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import com.alnovia.aicymanager.lib.AicyLogger

class AicyManagerWidgetEmojiProvider : AppWidgetProvider() {

    val TAG = "AicyManagerWidgetEmojiProvider"

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        val length = appWidgetIds.size

        for (i in 0 until length) {
            AicyLogger.logi("onUpdate appWidgetId = " + appWidgetIds[i], TAG)
            // This call omits the play flag that refreshAppWidgetEmoji forwards, so system-driven
            // updates get whatever default updateEmoji declares; ids are handled one at a time,
            // and an empty array updates nothing.
            AMWidgetManager.updateEmoji(context, appWidgetManager, appWidgetIds[i])
        }

    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        AicyLogger.logi("onDeleted", TAG)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        AicyLogger.logi("onDisabled", TAG)
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        AicyLogger.logi("onEnabled", TAG)
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // Every broadcast is logged after super.onReceive has already dispatched it to the
        // matching callback above, so an update's own log lines appear before this one.
        AicyLogger.logi("onReceive: " + intent.action, TAG)
    }
}
