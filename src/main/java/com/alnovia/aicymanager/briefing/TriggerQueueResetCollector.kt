/*
 * On every emission, whether true or false, stops briefing polling and then empties the pending
 * update cache.
 */
package com.alnovia.aicymanager.briefing

import com.alnovia.aicymanager.lib.AicyLogger
import kotlinx.coroutines.flow.FlowCollector

private object TriggerQueueResetCollector : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        AicyLogger.logi("清除trigger队列")
        BriefingPolling.stopPoll()
        BriefingTrigger.run {
            updateCache.clear()
        }
    }
}
