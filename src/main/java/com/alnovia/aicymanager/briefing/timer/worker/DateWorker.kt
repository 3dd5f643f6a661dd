package com.alnovia.aicymanager.briefing.timer.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.alnovia.aicymanager.briefing.timer.DateTimer
import com.alnovia.aicymanager.lib.AicyLogger

/**
 * Runs at midnight (DateTimer schedules it daily): the day's cards are reset.
 */
class DateWorker(c: Context, p: WorkerParameters) : Worker(c, p) {
    override fun doWork(): Result {
        AicyLogger.logi("DateWorker run")
        DateTimer.execute()
        return Result.success()
    }
}
