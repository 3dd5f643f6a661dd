/*
 * Mutable holder for a briefing's summary, prologue, time and ordered card set; clearAll resets
 * everything except time.
 */
package com.alnovia.aicymanager.briefing

import java.util.LinkedHashSet

data class BriefingData(
    var summary: String?, var prologue: String? = null,
    var data: LinkedHashSet<BizCardInfo> = LinkedHashSet(), var time: String? = null
) {
    fun clearAll() {
        summary = null
        prologue = null
        data.clear()
    }
}
