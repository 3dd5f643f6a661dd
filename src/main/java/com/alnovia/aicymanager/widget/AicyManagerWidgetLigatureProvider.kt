/*
 * Logs each widget lifecycle broadcast for the ligature widget and passes the drawing of every id
 * in an update to AMWidgetManager.updateLigature. The base onReceive routes standard widget
 * broadcasts to the callbacks below, and this override only adds a log line after it, so no custom
 * action is handled.
 */
package com.alnovia.aicymanager.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import com.alnovia.aicymanager.lib.AicyLogger

class AicyManagerWidgetLigatureProvider : AppWidgetProvider() {
    val TAG = "AicyManagerWidgetLigatureProvider"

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
        AicyLogger.logi("onReceive: ${intent.action}", TAG)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // Each id is logged and drawn on its own, with one call per widget instance.
        appWidgetIds.forEach { appWidgetId ->
            AicyLogger.logi("onUpdate appWidgetId = $appWidgetId", TAG)
            AMWidgetManager.updateLigature(context, appWidgetManager, appWidgetId)
        }
    }
}
