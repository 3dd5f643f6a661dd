package com.alnovia.aicymanager.briefing.timer.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.alnovia.aicymanager.briefing.BriefingCache
import com.alnovia.aicymanager.briefing.BriefingContext
import com.alnovia.aicymanager.briefing.timer.Constant
import com.alnovia.aicymanager.lib.AicyLogger

/**
 * Runs when a card's window closes (CommuteTimer): the card at the input "path" is removed and the
 * listeners are told.
 */
class RemoveBizCardWorker(c: Context, p: WorkerParameters) : Worker(c, p) {
    override fun doWork(): Result {
        val path = inputData.getString(Constant.PATH) ?: return Result.failure()
        AicyLogger.logi("RemoveBizCardWorker:$path")
        BriefingCache.removeLocalCard(path)
        BriefingContext.notifyAllChange()
        return Result.success()
    }
}
