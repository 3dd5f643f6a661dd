/*
 * Handles broadcasts from the manager app. A briefing action that names a widget provider path
 * makes it send a standard app widget update to that provider, covering all of its placed widget
 * ids. A request action is forwarded to the listener registered through AicyHelper.init.
 */
package com.alnovia.aicymanager.sdk

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

class BizWidgetUpdateReceiver : BroadcastReceiver() {

    /**
     * Returns no ids if the path names no loadable class.
     */
    private fun getWidgetIds(context: Context, path: String): IntArray {
        // Class.forName only checks that the path loads; the ids are then looked up by
        // ComponentName.
        return try {
            AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, Class.forName(path)))
        } catch (e: ClassNotFoundException) {
            Log.w("BizWidgetUpdateReceiver", "no widget provider class: $path")
            IntArray(0)
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        Log.i("BizWidgetUpdateReceiver", "onReceive:${intent?.action}")

        val path = intent?.getStringExtra(Constant.KEY_PATH)
        // A briefing broadcast with no path falls through to the request check and is ignored.
        if (!path.isNullOrEmpty() && Constant.ACTION_BRIEFING == intent?.action) {
            val widgetIds = getWidgetIds(context, path)
            // When no widgets are placed, no update is broadcast.
            if (widgetIds.isNotEmpty()) {
                Log.i("BizWidgetUpdateReceiver", "widget update")
                val updateIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                // Sent only to the named provider, which owns these ids.
                updateIntent.component = ComponentName(context, path)
                val data = Bundle()
                data.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
                updateIntent.putExtras(data)
                context.sendBroadcast(updateIntent)
            }
        } else if (Constant.ACTION_REQUEST == intent?.action) {
            // Does nothing if init has not registered a listener.
            AicyHelper.aicyListener?.onRequestData()
        }
    }

}
