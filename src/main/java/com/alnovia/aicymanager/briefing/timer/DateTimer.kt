/*
 * Resets daily briefing cards when the cached briefing date no longer matches today's, then
 * schedules a periodic DateWorker run at the next local midnight. Clearing runs before default
 * tips, and listeners are notified once after both.
 */
package com.alnovia.aicymanager.briefing.timer

import com.alnovia.aicymanager.briefing.BriefingCache
import com.alnovia.aicymanager.briefing.BriefingContext
import com.alnovia.aicymanager.briefing.timeFormat
import com.alnovia.aicymanager.briefing.timer.worker.DateWorker
import com.alnovia.aicymanager.lib.AicyLogger
import java.util.Calendar

object DateTimer {
    val TAG = " [DateTimer] "
    val KEY_WORK = "AicyDateTimer"

    /**
     * Only the text before the first space is compared; a null on one side only counts as a
     * change.
     */
    private fun compareDate() {
        val refreshData = BriefingCache.getData().time?.split(" ")?.firstOrNull()
        val nowData =System.currentTimeMillis().timeFormat()?.split(" ")?.firstOrNull()
        AicyLogger.logi("refreshData:$refreshData nowData:$nowData")
        if (refreshData!=nowData){
            execute()
        }
    }
    fun execute() {
        AicyLogger.logi("execute fix tip", TAG)
        val config = BriefingCache.config
        config.zeroClear?.forEach {
            BriefingCache.removeCard(it)
        }
        config.zeroDefault?.forEach {
            BriefingCache.defaultTip(it)
        }
        BriefingContext.notifyAllChange()
    }

    fun onTimeChange(action: String?) {
        AicyLogger.logi("onTimeChange:$action")
        // A null action skips both the date check and the rescheduling.
        if (action == null) return
        timerNextDay()
    }

    /**
     * Example: at 22:30 the delay is 5,400,000 ms (1.5 h), and the default replay period then
     * repeats the run daily.
     */
    fun timerNextDay() {
        compareDate()
        val cal = Calendar.getInstance()
        val nowTime = cal.timeInMillis
        cal.set(Calendar.HOUR_OF_DAY,0)
        cal.set(Calendar.MINUTE,0)
        cal.set(Calendar.SECOND,0)
        cal.add(Calendar.DAY_OF_YEAR,1)
        val nextTime = cal.timeInMillis
        //到下一天零点的间隔时间，不小于0
        val delayTime = (nextTime - nowTime).coerceAtLeast(0L)
        AicyLogger.logi("delayTime:$delayTime，nextTime:$nextTime，nowTime:$nowTime ")
        val timeBean = TimeBean(
            KEY_WORK,
            delayTime,
            DateWorker::class.java
        )
        TimerHelper.execute(timeBean)
    }
}
