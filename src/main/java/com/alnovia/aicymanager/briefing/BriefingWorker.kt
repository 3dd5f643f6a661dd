/*
 * WorkManager coroutine worker that, when its delayed request fires, calls
 * BriefingTrigger.refreshTimer and then always reports success.
 */
package com.alnovia.aicymanager.briefing

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

internal class BriefingWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {
    override suspend fun doWork(): Result {
        BriefingTrigger.refreshTimer()
        return Result.success()
    }
}
