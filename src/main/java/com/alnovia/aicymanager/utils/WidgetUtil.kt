/*
 * Looks up the app widget ids bound to a given provider class; hasAppWidget is true only when at
 * least one instance exists.
 */
package com.alnovia.aicymanager.utils

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context

object WidgetUtil {

    fun getWidgetIds(context: Context, widgetClazz: Class<*>): IntArray? {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val componentName = ComponentName(context, widgetClazz)
        return try {
            appWidgetManager.getAppWidgetIds(componentName)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any lookup failure is reported as no widgets rather than propagated.
            intArrayOf()
        }
    }

    fun hasAppWidget(context: Context, widgetClass: Class<*>) =
        getWidgetIds(context, widgetClass)?.isNotEmpty() == true

}
