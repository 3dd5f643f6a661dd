/*
 * Builds the card list widget. Each instance gets a RemoteViews collection backed by
 * CardWidgetService, plus one broadcast template that routes item taps back into this provider's
 * onReceive. onUpdate rebuilds every given id through updateAppWidget before calling super. The
 * click handler and the other lifecycle callbacks only log.
 */
package com.alnovia.aicymanager.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.RemoteViews
import com.alnovia.aicymanager.R

class AicyManagerCardWidgetProvider : AppWidgetProvider() {

    var TAG: String = "AicyManagerWidgetProvider"

    private fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        Log.i(TAG, "updateAppWidget appWidgetId:$appWidgetId")
        val views = RemoteViews(
            context.packageName,
            R.layout.widget_aicy_manager_action
        )
        val serviceIntent = Intent(context, CardWidgetService::class.java)
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // A per-widget data URI makes the service intents differ under Intent.filterEquals, so the
        // system binds a separate adapter for each instance instead of reusing one; extras alone
        // would not tell them apart.
        serviceIntent.data = Uri.parse("widgetId:$appWidgetId")

        views.setRemoteAdapter(R.id.action_list_view, serviceIntent)

        val clickIntent = Intent(context, AicyManagerCardWidgetProvider::class.java).apply {
            action = ITEM_CLICK_ACTION
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
        }

        // FLAG_MUTABLE is needed because each list item's fill-in intent is merged into this
        // template when tapped, and an immutable template would not accept those extras.
        val pendingIntentTemplate = PendingIntent.getBroadcast(
            context,
            0,
            clickIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )

        views.setPendingIntentTemplate(
            R.id.action_list_view, // 需要和你集合视图控件 id 一致
            pendingIntentTemplate
        )

        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        Log.i(
            TAG, "onDeleted"
        )
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        Log.i(
            TAG, "onEnabled"
        )
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        Log.i(
            TAG, "onReceive action:${intent?.action}"
        )
        when (intent?.action) {
            ITEM_CLICK_ACTION -> {
                // This extra arrives through the tapped item's fill-in intent; it is null if that
                // item set none, and it is only logged.
                val action = intent.getStringExtra("click_event_from")
                Log.i(TAG, "click from:$action")
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        Log.i(
            TAG, "onUpdate"
        )
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    companion object {
        const val ITEM_CLICK_ACTION = "com.alnovia.aicymanager.ITEM_CLICK_ACTION"
    }
}
