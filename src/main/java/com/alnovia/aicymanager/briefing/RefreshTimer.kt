/*
 * Logs the start of a timed refresh, then suspends on BriefingTrigger.refreshAll.
 */
package com.alnovia.aicymanager.briefing

import com.alnovia.aicymanager.lib.AicyLogger

private const val TAG = " [BriefingTrigger] "

suspend fun runRefreshTimer() {
    AicyLogger.logi("定时刷新开始", TAG)
    BriefingTrigger.refreshAll()
}
