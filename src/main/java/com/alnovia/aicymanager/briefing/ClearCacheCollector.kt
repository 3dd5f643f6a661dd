/*
 * Ignores the emitted value, clears BriefingCache, then calls BriefingContext.notifyAllChange so
 * the notification follows the clear.
 */
package com.alnovia.aicymanager.briefing

import kotlinx.coroutines.flow.FlowCollector

object ClearCacheCollector : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        BriefingCache.clear()
        BriefingContext.notifyAllChange()
    }
}
