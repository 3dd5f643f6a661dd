/*
 * Receives package and state pairs, and acts only when the Boolean is false.
 */
package com.alnovia.aicymanager.briefing

import kotlinx.coroutines.flow.FlowCollector

object PackageStateCollector : FlowCollector<Pair<String, Boolean>> {
    override suspend fun emit(value: Pair<String, Boolean>) {
        // A false state deletes that package from BriefingCache and notifies BriefingContext,
        // while a pair such as (pkg, true) changes nothing.
        if (!value.second) {
            BriefingCache.deleteByPackage(value.first)
            BriefingContext.notifyAllChange()
        }
    }
}
