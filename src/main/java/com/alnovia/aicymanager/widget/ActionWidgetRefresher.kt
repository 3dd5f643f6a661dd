/*
 * Pushes fresh content to every placed instance of each home-screen widget kind in the app, and
 * separately asks CardProcessor to reload card data. Each refresh function looks up the ids for
 * one provider class through WidgetUtil. It then hands every id to the matching AMWidgetManager
 * update method, always with the application context. refreshWidget is the entry point that runs
 * all six refreshes in a fixed sequence and then logs its caller tag. refreshCard only logs and
 * reloads, touching no widget directly.
 */
package com.alnovia.aicymanager.widget

import android.appwidget.AppWidgetManager
import android.util.Log
import com.alnovia.aicymanager.AicyManagerApplication
import com.alnovia.aicymanager.action.CardProcessor
import com.alnovia.aicymanager.utils.WidgetUtil

//数据更新
private fun refreshAppWidget1() {
    // A null id list means nothing is refreshed for this provider, and an empty array simply skips
    // the loop; the same holds for every refresh function here.
    val appWidgetIds = WidgetUtil.getWidgetIds(AicyManagerApplication.application, AicyManagerWidgetProvider::class.java)
    if (appWidgetIds != null) {
        for (appWidgetId in appWidgetIds) {
            AMWidgetManager.update(
                AicyManagerApplication.application, AppWidgetManager.getInstance(
                    AicyManagerApplication.application
                ), appWidgetId
            )
        }
    }
}

private fun refreshAppWidget2() {
    val appWidgetIds = WidgetUtil.getWidgetIds(AicyManagerApplication.application, AicyManagerWidgetProvider2::class.java)
    if (appWidgetIds != null) {
        for (appWidgetId in appWidgetIds) {
            AMWidgetManager.update2(
                AicyManagerApplication.application, AppWidgetManager.getInstance(
                    AicyManagerApplication.application
                ), appWidgetId
            )
        }
    }
}

private fun refreshAppWidget3() {
    val appWidgetIds = WidgetUtil.getWidgetIds(AicyManagerApplication.application, AicyAnalogClockWidgetProvider::class.java)
    if (appWidgetIds != null) {
        for (appWidgetId in appWidgetIds) {
            AMWidgetManager.update3(
                AicyManagerApplication.application, AppWidgetManager.getInstance(
                    AicyManagerApplication.application
                ), appWidgetId
            )
        }
    }
}

fun refreshAppWidgetChinese() {
    val appWidgetIds = WidgetUtil.getWidgetIds(AicyManagerApplication.application, AicyManagerWidgetChineseProvider::class.java)
    if (appWidgetIds != null) {
        for (appWidgetId in appWidgetIds) {
            AMWidgetManager.updateChinese(
                AicyManagerApplication.application, AppWidgetManager.getInstance(
                    AicyManagerApplication.application
                ), appWidgetId
            )
        }
    }
}

/**
 * isPlayEmoji is forwarded unchanged to every instance; it defaults to false, so callers that omit
 * it pass false.
 */
fun refreshAppWidgetEmoji(isPlayEmoji : Boolean = false) {
    val appWidgetIds = WidgetUtil.getWidgetIds(AicyManagerApplication.application, AicyManagerWidgetEmojiProvider::class.java)
    if (appWidgetIds != null) {
        for (appWidgetId in appWidgetIds) {
            AMWidgetManager.updateEmoji(
                AicyManagerApplication.application, AppWidgetManager.getInstance(
                    AicyManagerApplication.application
                ), appWidgetId, isPlayEmoji
            )
        }
    }
}

fun refreshAppWidgetLigature() {
    val appWidgetIds = WidgetUtil.getWidgetIds(AicyManagerApplication.application, AicyManagerWidgetLigatureProvider::class.java)
    if (appWidgetIds != null) {
        for (appWidgetId in appWidgetIds) {
            AMWidgetManager.updateLigature(
                AicyManagerApplication.application, AppWidgetManager.getInstance(
                    AicyManagerApplication.application
                ), appWidgetId
            )
        }
    }
}

/**
 * The from tag feeds only the log line; every caller triggers the same reload.
 */
fun refreshCard(from: String) {
    Log.i("refreshWidget", "refresh from: $from")
    CardProcessor.INSTANCE.reloadCardData()
}

fun refreshWidget(from: String) {
    refreshAppWidget1()
    refreshAppWidget2()
    refreshAppWidget3()
    // The emoji flag is true only when the caller tag equals exactly "application_dataFlow"; any
    // other tag, including one that differs only in case, passes false.
    refreshAppWidgetEmoji(from == "application_dataFlow")
    refreshAppWidgetLigature()
    refreshAppWidgetChinese()
    Log.i("refreshWidget", "refresh from: $from")
}
