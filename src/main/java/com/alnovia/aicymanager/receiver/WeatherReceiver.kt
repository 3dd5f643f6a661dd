/*
 * On any broadcast, refreshes the desktop weather cache and then asks the widget emoji to redraw,
 * both on an IO coroutine.
 */
package com.alnovia.aicymanager.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.alnovia.aicymanager.briefing.WeatherCache
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.widget.refreshAppWidgetEmoji

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WeatherReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        AicyLogger.logi("WeatherReceiver onReceive() intent = $intent", "WeatherReceiver")
        // A new scope per broadcast lets onReceive return at once; the emoji refresh starts only
        // after refreshWeatherCache returns.
        CoroutineScope(Dispatchers.IO).launch {
            // 更新桌面天气缓存
            WeatherCache.refreshWeatherCache()
            // 通知widget重新请求缓存
            refreshAppWidgetEmoji(true)
        }
    }
}
