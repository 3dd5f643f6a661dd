/*
 * Shows the current 24-hour time as text in every placed instance of this image clock widget. Any
 * broadcast the provider gets, not only widget updates, looks up all of its widget ids and runs
 * onUpdate. onUpdate calls the static notifyChanged, which rebuilds each widget's views from
 * scratch. The time is read at that moment, so the display changes only when some broadcast
 * arrives.
 */
package com.alnovia.aicymanager.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.RemoteViews
import com.alnovia.aicymanager.R
import java.util.Calendar
import java.util.Locale

class AicyManagerWidgetImageClockProvider : AppWidgetProvider() {
    val TAG = "AicyManagerWidgetImageClockProvider"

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
    }

    /**
     * The base class first routes standard widget broadcasts. The ids are then fetched for this
     * provider's own component, so the redraw covers every placed instance whatever the action or
     * the ids the intent carried.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        Log.d(TAG, "action: ${intent.action}")
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(
            ComponentName(
                context.packageName,
                AicyManagerWidgetImageClockProvider::class.java.name
            )
        )
        onUpdate(context, appWidgetManager, appWidgetIds)

    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.i("AicyManagerWidgetProvider", "onUpdate")
        notifyChanged(context, appWidgetManager, appWidgetIds)
    }


    companion object {
        @JvmStatic
        fun notifyChanged(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetIds: IntArray
        ) {
            // An empty id array leaves nothing redrawn. Each id gets a fresh RemoteViews, and
            // updateAppWidget replaces that widget's whole view with it.
            for (appWidgetId in appWidgetIds) {
                val remoteView =
                    RemoteViews(context.packageName, R.layout.aicy_widget_image_clock_layout)
                remoteView.setTextViewText(R.id.time_test, getFormattedTime())
                appWidgetManager.updateAppWidget(appWidgetId, remoteView)
            }
        }

        /**
         * Hour of day runs 0 to 23 and both fields are zero-padded to two digits, so 9:05 pm gives
         * 21:05 and 9:05 am gives 09:05. The default locale decides which digits are used.
         */
        private fun getFormattedTime(): String {
            val calendar = Calendar.getInstance()
            return String.format(Locale.getDefault(), "%02d:%02d",
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE))
        }

    }
}
