/*
 * Admits one card update into the briefing trigger pipeline after three gates: privacy consent,
 * the global switch and the card's package switch. BriefingCache.updateBizCardInfo classifies the
 * change, and the result decides whether the card leaves or enters the pending updateCache and
 * whether BriefingContext is notified. Once pending cards reach the trigger size, a full refresh
 * runs. Otherwise, when local AI is enabled and no refresh is running, the card is requeued and
 * the queue may be drained through runAgent.
 */
package com.alnovia.aicymanager.briefing

import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.toGson
import com.alnovia.aicymanager.policy.PolicyUtils

suspend fun runAddToWait(bizCardInfo: BizCardInfo) {
    // Without consent both cache and trigger state are dropped, while a closed global switch below
    // clears only trigger state.
    if (PolicyUtils.hasAgreePrivacy().not()) {
        AicyLogger.logi("隐私协议未同意")
        BriefingCache.clear()
        BriefingTrigger.clear()
        return
    }
    if (BriefingCache.isAllClose) {
        AicyLogger.logi("总开关关闭")
        BriefingTrigger.clear()
        return
    }

    if (BriefingCache.isPkgClose(bizCardInfo.pkg)) {
        AicyLogger.logi("${bizCardInfo.pkg} is close")
        BriefingTrigger.deleteTrigger(bizCardInfo.pkg)
        return
    }
    val type = BriefingCache.updateBizCardInfo(bizCardInfo)
    AicyLogger.logi("updatetype:$type")
    if (type == UpdateType.UPDATE_NO_CHANGE) {
        AicyLogger.logi("无需做任何更新 :" + bizCardInfo.path, " [BriefingTrigger] ")
        return
    }
    if (type == UpdateType.UPDATE_DELETE) {
        AicyLogger.logi("删除 :" + (bizCardInfo.path), " [BriefingTrigger] ")
        BriefingTrigger.updateCache.remove(bizCardInfo.toKey())
        BriefingContext.notifyAllChange()
    } else {
        AicyLogger.logi("加入待更新队列 :" + (bizCardInfo.path), " [BriefingTrigger] ")
        // Keying by toKey makes repeat updates of one card overwrite, so the size counts distinct
        // pending cards.
        BriefingTrigger.updateCache[bizCardInfo.toKey()] = bizCardInfo
        if (type == UpdateType.UPDATE_FIX) {
            BriefingContext.notifyAllChange()
        }

    }
    AicyLogger.logi("after updateBizCardInfo:${bizCardInfo.toGson()}", " [BriefingTrigger] ")
    // Saving comes before the threshold check, so it also covers the path that ends in refreshAll.
    BriefingTrigger.saveCache()
    val triggerSize = BriefingTrigger.getTriggerSize()
    AicyLogger.logi("updateCache size:${BriefingTrigger.updateCache.size},triggerSize:$triggerSize", " [BriefingTrigger] ")
    // With triggerSize 5, a fifth distinct pending card starts refreshAll and returns, which skips
    // the local AI step.
    if (BriefingTrigger.updateCache.size >= triggerSize) {
        AicyLogger.logi("触发全量更新，等待队列 :" + BriefingTrigger.updateCache.toGson(), " [BriefingTrigger] ")
        BriefingTrigger.refreshAll()
        return
    }
    if (BriefingTrigger.isRunLocalAi.not()) {
        return
    }
    if (BriefingTrigger.isInRefresh) {
        AicyLogger.logi("in refresh " + " ailocal return", " [BriefingTrigger] ")
        return
    }
    BriefingTrigger.run {
        // Removing first keeps an active card from being queued twice and drops it once inactive.
        ailocalQueue.remove(bizCardInfo)
        if (bizCardInfo.isActive) {
            ailocalQueue.add(bizCardInfo)
        }
        val size = ailocalQueue.size
        AicyLogger.logi("ailocalQueue.size:$size", " [BriefingTrigger] ")
        if (size > 0) {
            val level = ailocalQueue.peek().level
            AicyLogger.logi("level:$level", " [BriefingTrigger] ")
            // The head's level works as a minimum queue size: with level 3, draining starts only
            // at 3 or more queued cards.
            if (level <= size) {
                AicyLogger.logi("start ai local:" + ailocalQueue.toGson(), " [BriefingTrigger] ")
                while (true) {
                    val info = ailocalQueue.poll() ?: break
                    runAgent(info)
                }
                // Because run is inline, this return leaves runAddToWait itself.
                return
            }
        }
    }
}
