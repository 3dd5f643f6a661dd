/*
 * Schedules the next timed refresh unless the cache says a refresh-all already happened. It picks
 * one of three target hours based on the current hour, adds a random offset of up to two hours,
 * and enqueues a one-time BriefingWorker that needs a network connection. When that worker fires,
 * it calls BriefingTrigger.refreshTimer.
 */
package com.alnovia.aicymanager.briefing

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.alnovia.aicymanager.lib.AicyLogger
import java.time.Duration
import java.util.Calendar
import kotlin.random.Random
import org.koin.core.component.get

private const val TAG = " [BriefingTrigger] "

internal suspend fun runTimerRefresh() {
    AicyLogger.logi("timerRefresh", TAG)
    // The inline runCatching catches exceptions and its result is unused, so a failure ends the
    // call quietly.
    runCatching {
        val isRefreshBefore = BriefingCache.isRefreshAllBefore()
        AicyLogger.logi("isRefreshBefore:$isRefreshBefore", TAG)
        // Because runCatching is inline, this return leaves runTimerRefresh itself and nothing is
        // scheduled.
        if (isRefreshBefore) return
        val calTime = Calendar.getInstance()
        val hour = calTime[Calendar.HOUR_OF_DAY]
        AicyLogger.logi("当前是:${hour}小时", TAG)
        // Candidate wake hours; values above 24 mean the next day
        var start = 30
        var end = 11
        var wake = 17
        if (hour >= 17) {
            wake = 41
            end = 35
        } else if (hour < 11) {
            if (hour < 6) start = 6
        } else {
            end = 35
        }
        AicyLogger.logi("未来时间:${start},${end},${wake}", TAG)
        // 设置刷新时间
        val wakeHour = arrayOf(start, end, wake)[Random.nextInt(3)]
        val startTime = wakeHour - hour
        AicyLogger.logi(
            "唤醒时间为:${wakeHour},定时唤醒需要等待${startTime}~${wakeHour + 2 - hour}个小时",
            TAG
        )
        // Adds 0 to 7199 random seconds. For example, a 3-hour start gives a delay of 10800 to
        // 17999 seconds.
        var intTime = startTime * 60 * 60 + Random.nextInt(7200)
        AicyLogger.logi("下次唤醒的时间为 $intTime 秒后", TAG)

        // 定时任务
        val request = OneTimeWorkRequestBuilder<BriefingWorker>()
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setInitialDelay(Duration.ofSeconds(intTime.toLong()))
            .build()
        // REPLACE under the fixed name drops any pending request, so only one timed wake is
        // pending at a time.
        WorkManager.getInstance(BriefingTrigger.get<Context>())
            .enqueueUniqueWork(
                "com.alnovia.aicymanager.briefing.worker",
                ExistingWorkPolicy.REPLACE,
                request
            )
        AicyLogger.logi("设置定时器完成", TAG)
    }
}
