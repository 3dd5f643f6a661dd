/*
 * Resets trigger state: recommendation counts are cleared and saved, the local AI queue is
 * emptied, and pending updates are cleared and saved.
 */
package com.alnovia.aicymanager.briefing

import com.alnovia.aicymanager.lib.AicyLogger

private suspend fun clearTriggerState() {
    runCatching {
        BriefingTrigger.run {
            countRecommendCard.clear()
            saveCount()
            if (ailocalQueue.size > 0) {
                ailocalQueue.clear()
            }
            // The size check skips saving when nothing was pending.
            if (updateCache.size > 0) {
                updateCache.clear()
                saveCache()
            }
            AicyLogger.logi("clearTrigger over")
        }
    }
}
