/*
 * Loads the saved recommendation counts stored under "count", returning an empty map when nothing
 * is stored or reading throws.
 */
package com.alnovia.aicymanager.briefing

import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.toMapInt

internal fun loadCountRecommendCard(): HashMap<String, Int> {
    return try {
        val data = BriefingCache.dataStore.getData("count", null)
        data?.toMapInt() ?: hashMapOf()
    } catch (e: Exception) {
        AicyLogger.loge("countRecommendCard error:$e")
        hashMapOf()
    }
}
