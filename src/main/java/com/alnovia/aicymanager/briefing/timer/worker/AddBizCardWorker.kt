package com.alnovia.aicymanager.briefing.timer.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.alnovia.aicymanager.briefing.BriefingCache
import com.alnovia.aicymanager.briefing.BriefingContext
import com.alnovia.aicymanager.briefing.timer.Constant
import com.alnovia.aicymanager.lib.AicyLogger

/**
 * Runs when a card's window opens (CommuteTimer): the locally configured card at the input "path"
 * is added and the listeners are told.
 */
class AddBizCardWorker(c: Context, p: WorkerParameters) : Worker(c, p) {
    override fun doWork(): Result {
        val path = inputData.getString(Constant.PATH) ?: return Result.failure()
        AicyLogger.logi("AddBizCardWorker:$path")
        BriefingCache.addLocalCard(path)
        BriefingContext.notifyAllChange()
        return Result.success()
    }
}
