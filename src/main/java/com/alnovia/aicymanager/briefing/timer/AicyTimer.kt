/*
 * Refreshes briefing triggers and re-plans the commute and next-day timers, either on a scheduled
 * run or after a time change. The timer work runs in a fire-and-forget IO coroutine: commute
 * handling first, then the date timer.
 */
package com.alnovia.aicymanager.briefing.timer

import com.alnovia.aicymanager.briefing.BriefingTrigger
import com.alnovia.aicymanager.lib.AicyLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AicyTimer {
    // Auto commute scheduling is switched off; commute timers are always cancelled.
    private val isAutoCommute: Boolean = false

    fun execute() {
        AicyLogger.logi("timer execute")
        // Runs synchronously on the caller's thread, before the IO coroutine is launched.
        BriefingTrigger.timerRefresh()
        GlobalScope.launch(Dispatchers.IO) {
            if (isAutoCommute()) {
                CommuteTimer.execute()
            } else {
                CommuteTimer.cancel()
            }
            DateTimer.timerNextDay()
        }
    }

    fun isAutoCommute(): Boolean {
        return isAutoCommute
    }

    fun onTimeChange(action: String?) {
        AicyLogger.logi("onTimeChange")
        GlobalScope.launch(Dispatchers.IO) {
            if (isAutoCommute()) {
                CommuteTimer.executeHandle()
            } else {
                CommuteTimer.cancel()
            }
            // The action string is forwarded as received, including null.
            DateTimer.onTimeChange(action)
        }
    }
}
