/*
 * Gathers the inputs for a briefing request and turns them into a string map via
 * Util.createParameter. getBriefingParameter moves onto this object's own thread-pool dispatcher,
 * starts the weather and persona lookups together with async, then waits on each with awaitTimeOut
 * before building the map. Weather comes from WeatherCache as JSON and is reduced to the text of
 * its first alarm, while the persona arrives through a callback bridged into a suspend call.
 */
package com.alnovia.aicymanager.briefing

import android.content.Context
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.alphame.ILocation
import com.alnovia.aicymanager.lib.alphame.IUserPersona
import com.alnovia.aicymanager.lib.gson
import com.alnovia.aicymanager.lib.awaitTimeOut
import com.alnovia.aicymanager.lib.resumeWithCheck
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.HashMap
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.job
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 简报数据收集
 * 负责 个人画像 天气 时间 配置 信息的汇总
 */
object BriefingCollect : CoroutineScope, KoinComponent {

    /**
     * Resolved lazily from Koin on first access, not when the object is created.
     */
    val persona by inject<IUserPersona>()
    const val POOL_SIZE = 3
    const val KEEP_TIME = 120L
    const val QUEUE_SIZE = 20

    /**
     * One core thread; extra threads up to POOL_SIZE start only once the 20-slot queue is full,
     * and tasks beyond that are logged and rejected, cancelling the waiting coroutine.
     * SupervisorJob keeps one failed child from cancelling the scope.
     */
    override val coroutineContext: CoroutineContext =
        ThreadPoolExecutor(
            1, POOL_SIZE, KEEP_TIME, TimeUnit.SECONDS,
            ArrayBlockingQueue(QUEUE_SIZE),
            object : ThreadFactory {
                // Counts created threads so they are named BriefingCollect:0, BriefingCollect:1
                // and so on in creation order.
                var index = 0
                override fun newThread(runnable: Runnable?): Thread {
                    return Thread(runnable, "BriefingCollect:$index").also { index++ }
                }
            },
            RejectedExecutionHandler { _, _ ->
                AicyLogger.loge("BriefingCollect 所有线程都在忙，任务将被丢弃")
                throw RejectedExecutionException("BriefingCollect")
            }
        ).asCoroutineDispatcher() + SupervisorJob() + CoroutineName("BriefingCollect")

    /**
     * Returns null in every case.
     */
    open suspend fun getCardParameter(): HashMap<String, String>? {
        return null
    }

    //获取给AICY的 用于生成简报的参数
    open suspend fun getBriefingParameter(widgetData: Array<BizCardInfo>?,
                                           memory: HashMap<String, Int>?): HashMap<String, String> {
        // Inside this object, coroutineContext is the pool context declared above, so the body
        // runs on that dispatcher.
        return withContext(coroutineContext) {
            // Any exception in the block, including a failed wait, becomes null and then an empty
            // map, so callers never see an exception from here.
            runCatching {
                // The job hash lets separate calls be told apart in the logs.
                AicyLogger.logi("getBriefingParameter:${coroutineContext.job.hashCode()}", force = true)
                // Both lookups are started before either is awaited, so their waits overlap
                // instead of adding up.
                val weather = async { getWeather() }
                val userPersona = async { getUserPersona() }
                val location = ""
                // Argument order is time, location, weather, widget data, persona, memory.
                Util.createParameter(
                    getCurrentTime(),
                    location,
                    weather.awaitTimeOut(20000),
                    widgetData,
                    userPersona.awaitTimeOut(20000,true),
                    memory
                )
            }.getOrNull() ?: hashMapOf<String, String>()
        }
    }

    /**
     * Local system time at minute precision on a 24-hour clock, with zero-padded fields.
     */
    fun getCurrentTime(): String {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
    }

    suspend fun getUserPersona(): String {
        // Suspends until the persona callback resumes the continuation.
        return suspendCancellableCoroutine {
            val context by inject<Context>()
            persona?.getUserPersona(context) { userPersona ->
                it.resumeWithCheck(Result.success(userPersona))
            }
            // Cancellation only writes a log line; nothing here stops the persona request itself.
            it.invokeOnCancellation {
                AicyLogger.logi("getUserPersona:cancel")
            }
        }
    }

    suspend fun getLocation(): String? {
        return try {
            val location by inject<ILocation>()
            // Entries are joined with the default ", " separator; any exception, including one
            // from Koin, yields null.
            location?.getLocationInfo()?.joinToString()
        } catch (e: Exception) {
            AicyLogger.loge("getLocation:$e")
            null
        }
    }

    suspend fun getWeather(): String? {
        // The outer runCatching turns a failure in the provider call into null.
        return runCatching {
            val weatherStr = WeatherCache.getWeatherFromProvider()
            // Malformed JSON is logged together with the raw string and treated as no data.
            val bean: WeatherBean? = try {
                weatherStr?.let { gson.fromJson(it, WeatherBean::class.java) }
            } catch (e: Exception) {
                AicyLogger.logi("gson to bean error:$weatherStr -> ${WeatherBean::class.java},error:${e}")
                null
            }
            // Only the first alarm's content is returned; a missing bean, value or alarm list, or
            // an empty list, gives null.
            bean.let {
                it?.value?.alarms?.
                       firstOrNull()?.content
                    .also {
                        AicyLogger.logi("getWeather() content = $it")
                    }
            }

        }.getOrNull()
    }
}
