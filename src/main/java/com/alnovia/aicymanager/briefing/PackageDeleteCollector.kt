/*
 * For each emitted package name, calls BriefingCache.deleteByPackage with that name, then
 * BriefingContext.notifyAllChange.
 */
package com.alnovia.aicymanager.briefing

import kotlinx.coroutines.flow.FlowCollector

object PackageDeleteCollector : FlowCollector<String> {
    override suspend fun emit(value: String) {
        BriefingCache.deleteByPackage(value)
        BriefingContext.notifyAllChange()
    }
}
