package com.alnovia.aicymanager.briefing

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.alnovia.aicymanager.lib.AicyLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ClearWorker(c: Context, p: WorkerParameters) : Worker(c, p) {
    override fun doWork(): Result {
        AicyLogger.logi("ClearWorker run ")
        // Returns success without waiting; the cache is cleared before listeners are notified, so
        // they see the cleared data.
        GlobalScope.launch(Dispatchers.IO) {
            BriefingCache.clear(true)
            BriefingContext.notifyAllChange()
        }
        return Result.success()
    }
}
