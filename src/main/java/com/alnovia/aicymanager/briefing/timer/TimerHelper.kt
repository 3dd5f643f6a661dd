/*
 * Schedules WorkManager jobs under unique names taken from each bean's key. Absolute HappenBean
 * times are pushed forward by whole days into the future and handed as a delay to the TimeBean
 * overload, which enqueues periodic work; the window overload also runs an optional callback when
 * now falls inside the span, and executeOne enqueues a single run.
 */
package com.alnovia.aicymanager.briefing.timer

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.alnovia.aicymanager.briefing.timeFormat
import com.alnovia.aicymanager.lib.AicyLogger
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object TimerHelper: KoinComponent {
    /**
     * Resolved lazily through Koin on first use, so a Context must be registered before any
     * scheduling call.
     */
    val context by inject<Context>()
    const val HOUR = 1000 * 60 * 60
    const val DAY = HOUR * 24
    fun execute(happenBean: HappenBean): Operation {
        val nowTime = System.currentTimeMillis()
        var initTime = happenBean.time - nowTime
        // 已过去的时间按整天往后推，直到在当前时间之后
        while (initTime <= 0) {
            // Example: a time 3 h ago gives initTime -10,800,000, h 0 and fix 75,600,000 (21 h
            // ahead); (h + 1) days always exceeds the gap, so one pass suffices.
            val h = abs(initTime) / DAY
            val fix = initTime + ((h + 1) * DAY)
            AicyLogger.logi("${happenBean.key},oldTime:$initTime,fix :$fix,h:$h")
            initTime = fix
        }
        AicyLogger.logi(
            "execute key:${happenBean.key},${happenBean.time.timeFormat()},${
                nowTime.timeFormat()
            }," +
                "initTime:${(nowTime + initTime).timeFormat()}"
        )
        return execute(
            TimeBean(
                happenBean.key,
                initTime,
                happenBean.worker,
                happenBean.replayTime,
                happenBean.input
            )
        )
    }

    fun execute(timerBean: TimeBean):Operation {
        AicyLogger.logi(
            "TimerHelper execute:${timerBean.key},${timerBean.initDelay}," +
                "具体时间为:${(System.currentTimeMillis() + timerBean.initDelay).timeFormat()},${timerBean.worker.name}"
        )
        val request =
            PeriodicWorkRequest.Builder(
                timerBean.worker, timerBean.replayTime, TimeUnit.MILLISECONDS
            )
                .setInitialDelay(timerBean.initDelay.coerceAtLeast(0L), TimeUnit.MILLISECONDS)
                .addTag(timerBean.key).setInputData(timerBean.input)
                .build()
        return WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(
                timerBean.key, ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, request
            )
    }


    /**
     * @param startHappen : HappenBean 开始时间
     * @param endHappen : HappenBean 结束时间
     *
     * @param doNow : [Function0<Unit>] ? 立即执行一次
     *
     */
    fun execute(
        startHappen: HappenBean, endHappen: HappenBean, doNow: (() -> Unit)? = null
    ):Pair<Operation,Operation> {
        var startTime = startHappen.time
        var endTime = endHappen.time
        AicyLogger.logi("execute ${startTime.timeFormat()},${endTime.timeFormat()}")
        // Pushes the end forward by days until it is not before the start, so 22:00–06:00 ends at
        // 06:00 the next day; this adjusted end serves only the in-window check, while both
        // schedules use the original beans.
        while (endTime < startTime) {
            endTime += DAY
        }
        val nowTime = System.currentTimeMillis()
        AicyLogger.logi("execute start:$startTime,end:$endTime,now:$nowTime")
        //如果在在指定的时间范围内，立即执行一次，不传doNow 就不管。
        if (startTime < nowTime && endTime > nowTime) {
            AicyLogger.logi("立即执行添加")
            doNow?.invoke()
        }
        val startTimer = execute(startHappen)
        val endTimer = execute(endHappen)
        return Pair(startTimer,endTimer)
    }

    /**
     * Runs the worker once after initDelay and applies no tag; REPLACE swaps out any unique
     * one-time work pending under the same key.
     */
    fun executeOne(timerBean: TimeBean) {

        AicyLogger.logi(
            "TimerHelper execute:${timerBean.key},${timerBean.initDelay}," +
                "具体时间为:${(System.currentTimeMillis() + timerBean.initDelay).timeFormat()},${timerBean.worker.name}"
        )
        val request =
            OneTimeWorkRequest.Builder(timerBean.worker)
                .setInitialDelay(Duration.ofMillis(timerBean.initDelay))
                .setInputData(timerBean.input)
                .build()
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                timerBean.key, ExistingWorkPolicy.REPLACE, request
            )
    }
}
