package com.alnovia.aicymanager.briefing

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.alnovia.aicymanager.lib.AicyLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

internal class ClearWorker(c: Context, p: WorkerParameters) : Worker(c, p) {
    override fun doWork(): Result {
        AicyLogger.logi("ClearWorker run ")
        // Waits for the clear before returning; the cache is cleared before listeners are
        // notified, so they see the cleared data.
        return try {
            runBlocking(Dispatchers.IO) {
                BriefingCache.clear(true)
                BriefingContext.notifyAllChange()
            }
            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }
    }
}
