/*
 * Receives name and enabled-flag pairs and deletes triggers for that name only when the flag is
 * false.
 */
package com.alnovia.aicymanager.briefing

import kotlinx.coroutines.flow.FlowCollector

/**
 * false 表示关闭的条目，从缓存删除对应 [BizCardInfo]
 */
internal object DisabledTriggerCollector : FlowCollector<Pair<String, Boolean>> {
    override suspend fun emit(value: Pair<String, Boolean>) {
        if (value.second.not()) {
            BriefingTrigger.deleteTrigger(value.first)
        }
    }
}
