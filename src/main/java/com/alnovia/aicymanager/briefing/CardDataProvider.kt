/*
 * Supplies briefing data by calling BriefingCache.restoreCache on every call.
 */
package com.alnovia.aicymanager.briefing

object CardDataProvider : () -> BriefingData {
    override fun invoke(): BriefingData {
        return BriefingCache.restoreCache()
    }
}
