/*
 * Passes each emitted package name to BriefingTrigger.deleteTrigger, one call per emission.
 */
package com.alnovia.aicymanager.briefing

import kotlinx.coroutines.flow.FlowCollector

/**
 * 接收要删除的包名，从缓存删除对应[BizCardInfo]
 */
private object TriggerDeleteCollector : FlowCollector<String> {
    override suspend fun emit(value: String) {
        BriefingTrigger.deleteTrigger(value)
    }
}
