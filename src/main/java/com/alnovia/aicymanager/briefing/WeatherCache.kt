/*
 * Keeps one shared in-memory WeatherBean, seeded once from the stored "weather_cache" JSON and
 * refilled from a content provider when incomplete. getWeatherCache reads this lazy instance and
 * calls refreshWeatherCache only when it is empty. refreshWeatherCache gets a JSON string from
 * getWeatherFromProvider, parses it, and on code "200" copies the fields into the cached object
 * and persists the raw string. Every caller receives the same mutable instance, so a later refresh
 * also changes beans already returned.
 */
package com.alnovia.aicymanager.briefing

import android.content.Context
import android.net.Uri
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.IDataStore
import com.alnovia.aicymanager.lib.jsonToBeanOrNull
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object WeatherCache : KoinComponent {

    val TAG = "WeatherCache"
    val context: Context by inject()
    private val dataStore: IDataStore by inject()

    // WeatherData 缓存
    private val weatherBeanCache by lazy {
        // The first access blocks the calling thread until the store read ends. Any read or parse
        // error is only logged and leaves a bean with null code and value, which getWeatherCache
        // treats as a miss.
        runBlocking {
            WeatherBean(null, WeatherValue(null, null)).apply {
                try {
                    AicyLogger.logi("weatherCache getData start", TAG)
                    val weatherBeanCache =
                        dataStore.getData("weather_cache")?.jsonToBeanOrNull<WeatherBean>()
                    //数据不为空解析
                    code = weatherBeanCache?.code
                    value = weatherBeanCache?.value
                    AicyLogger.logi("weatherCache getData end", TAG)
                } catch (e: Exception) {
                    AicyLogger.logi("weatherCache error:${e}", TAG)
                }
            }
        }
    }

    /**
     * 获取天气，如果没有从provider获取，并更新缓存
     */
    suspend fun getWeatherCache(): WeatherBean {
        AicyLogger.logi("getWeatherCache()", TAG)
        // Either null field counts as empty: a stored bean with code "200" but no value still
        // triggers a refresh.
        if ((weatherBeanCache.code == null || weatherBeanCache.value == null)) {
            refreshWeatherCache()
        }
        AicyLogger.logi("getWeatherCache() weatherCache = ${weatherBeanCache}", TAG)
        return weatherBeanCache
    }

    /**
     * 从 provider 获取天气，失败为null
     */
    suspend fun getWeatherFromProvider(): String? {
        return try {
            AicyLogger.logi("getWeatherFromProvider()", this@WeatherCache.TAG)
            val context: Context by inject()
            val contentResolver = context.contentResolver
            val weatherUri = Uri.parse("content://com.meizu.flyme.weather.outsideprovider")
            // A missing result or "weather" entry gives null, and so does any throwable caught
            // below.
            val result =
                contentResolver.call(weatherUri, "GET_REAL_WEATHER", null, null)
            val weather = result?.getString("weather")
            AicyLogger.logi("getWeatherFromProvider:$weather", TAG)
            return weather
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * 从 provider 刷新到weather缓存
     */
    suspend fun refreshWeatherCache() {
        try {
            AicyLogger.logi("refreshWeatherCache()", TAG)
            val weatherStrOrNull = getWeatherFromProvider()
            val weatherBeanOrNull = weatherStrOrNull?.jsonToBeanOrNull<WeatherBean>()
            // Any other code, or a string that does not parse, leaves both memory and store
            // unchanged.
            if ((weatherBeanOrNull != null) && weatherBeanOrNull.code == "200") {
                weatherBeanCache?.apply {
                    this.code = weatherBeanOrNull.code
                    this.value = weatherBeanOrNull.value
                }
                // Persists the raw provider string so the lazy initializer can parse it again on
                // the next start.
                dataStore.editData("weather_cache", weatherStrOrNull)
            }
            AicyLogger.logi("refreshWeatherCache() end", TAG)
        } catch (e: Exception) {
            AicyLogger.loge("refreshWeatherCache :${e}", TAG)
        }
    }
}
