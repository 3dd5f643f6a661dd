/*
 * Keeps a commute card in the briefing shown only during a morning and an evening time window.
 * execute builds the windows from the persona's leave-home and off-duty times, or from fixed
 * default hours, stores them in commuteTimeCache, and then calls executeHandle. executeHandle
 * passes each window's start and end to TimerHelper with a worker that adds or removes the card at
 * PATH. addByCheck adds the card only when both a home and a company address exist. The object's
 * init needs Koin to supply a Context before CommuteTimer is first used.
 */
package com.alnovia.aicymanager.briefing.timer

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import androidx.work.Data
import androidx.work.WorkManager
import com.alnovia.aicymanager.briefing.BriefingCache
import com.alnovia.aicymanager.briefing.BriefingContext
import com.alnovia.aicymanager.briefing.cancelWorkCatch
import com.alnovia.aicymanager.briefing.timeFormat
import com.alnovia.aicymanager.briefing.timer.worker.AddBizCardWorker
import com.alnovia.aicymanager.briefing.timer.worker.RemoveBizCardWorker
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.alphame.IUserPersona
import java.util.Calendar
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object CommuteTimer : KoinComponent {

    /**
     * Holds the last windows computed by execute; executeHandle reads it and does nothing while it
     * is null.
     */
    var commuteTimeCache: CommuteTimeCache? = null

    val KEY_WORK_START = "work_start"
    val KEY_WORK_END = "work_end"
    val KEY_OFFDUTY_START = "offduty_start"
    val KEY_OFFDUTY_END = "offduty_end"
    /**
     * Card path used for BriefingCache and also passed to the workers as input data.
     */
    val PATH = "com.meizu.assistant.feature.commuter.CommuterWidgetProvider"

    /**
     * Runs on first access to the object, so the receiver is registered once per process.
     */
    init {
        val context: Context by inject()
        val intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_DATE_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
        context.registerReceiver(TimerChangeReceiver(), intentFilter)
    }

    private fun cancelCatch(context: Context, key: String) {
        try {
            AicyLogger.logi("cancel work:$key")
            WorkManager.getInstance(context).cancelUniqueWork(key)
        } catch (e: Exception) {
            AicyLogger.logi("cancel work:$key error: $e")
        }
    }

    /**
     * 将时间戳调至今天
     */
    private fun fixTimeInToday(time: Long): Long {
        // Copies only hour, minute and second onto today's date, so 08:15:30 from any earlier day
        // becomes today at 08:15:30; milliseconds stay those of the current clock.
        val instance = Calendar.getInstance()
        instance.timeInMillis = time
        val hour = instance[Calendar.HOUR_OF_DAY]
        val min = instance[Calendar.MINUTE]
        val sec = instance[Calendar.SECOND]

        val today = Calendar.getInstance()
        today[Calendar.HOUR_OF_DAY] = hour
        today[Calendar.MINUTE] = min
        today[Calendar.SECOND] = sec
        val res = today.timeInMillis
        AicyLogger.logi("fixTimeInToday:${time.timeFormat()} -> ${res.timeFormat()}")
        return res
    }

    /**
     * 检查通勤设置
     */
    fun addByCheck() {
        AicyLogger.logi("检查通勤 ")
        val persona: IUserPersona by inject()
        val context: Context by inject()
        // TextUtils.isEmpty treats both null and "" as empty, so a missing address pair or a
        // missing second value fails the check.
        val homeAddress = persona.getHomeAddrdess(context.packageName)?.second
        val companyAddress = persona.getCompanyAddress(context.packageName)?.second
        AicyLogger.logi("address:${homeAddress}->${companyAddress}")
        if (!TextUtils.isEmpty(homeAddress) && !TextUtils.isEmpty(companyAddress)) {
            AicyLogger.logi("检查通过")
            BriefingCache.addLocalCard(PATH)
            // Only the add path notifies listeners; the removal below sends no notification.
            BriefingContext.notifyAllChange()
        } else {
            AicyLogger.logi("remove by address error")
            BriefingCache.removeLocalCard(PATH)
        }
    }

    /**
     * Cancels all four unique jobs by their keys, then removes the card, so no later add can fire
     * on its own.
     */
    fun cancel() {
        val context: Context by inject()
        context.cancelWorkCatch(KEY_WORK_START)
        context.cancelWorkCatch(KEY_WORK_END)
        context.cancelWorkCatch(KEY_OFFDUTY_START)
        context.cancelWorkCatch(KEY_OFFDUTY_END)

        BriefingCache.removeLocalCard(PATH)
    }

    fun execute() {
        val persona: IUserPersona by inject()
        val context: Context by inject()
        // Only the third element of each persona triple is used as the time in milliseconds.
        val timAwayFromHome = persona.getTimeAwayFromHome(context.packageName)?.third
        val offDutyTime = persona.getOffDutyTime(context.packageName)?.third
        AicyLogger.logi("timerCommute:workTime${timAwayFromHome?.timeFormat()},offDutyTime:${offDutyTime?.timeFormat()}")
        val defaultWorkStart = 7.hourToTime()
        val defaultWorkEnd = 9.hourToTime()
        val defaultOffDutyStart = 17.hourToTime()
        val defaultOffDutyEnd = 19.hourToTime()

        var wStart: Long
        var wEnd: Long
        var oStart: Long
        var oEnd: Long

        if (timAwayFromHome != null) {
            // The window runs from 30 minutes before (1800 * 1000 ms) to TimerHelper.HOUR after:
            // leaving at 08:15 gives a start of 07:45.
            val fixTime = fixTimeInToday(timAwayFromHome)
            wEnd = fixTime + TimerHelper.HOUR
            wStart = fixTime - 1800 * 1000
        } else {
            wStart = defaultWorkStart
            wEnd = defaultWorkEnd
        }

        // The evening window uses the same offsets around the off-duty time.
        if (offDutyTime != null) {
            val fixTime = fixTimeInToday(offDutyTime)
            oStart = fixTime - 1800 * 1000
            oEnd = fixTime + TimerHelper.HOUR
        } else {
            oStart = defaultOffDutyStart
            oEnd = defaultOffDutyEnd
        }
        commuteTimeCache = CommuteTimeCache(wStart, wEnd, oStart, oEnd)
        executeHandle()
    }

    internal fun executeHandle() {
        AicyLogger.logi("executeHandle")
        if (commuteTimeCache == null) {
            AicyLogger.loge("commuteTimeCache null return")
            return
        }
        AicyLogger.logi(
            "CommuteTimer workStartTime:${commuteTimeCache!!.workStartTime.timeFormat()}" +
                ",workEndTime:${commuteTimeCache!!.workEndTime.timeFormat()}，offDutyStartTime:${commuteTimeCache!!.offDutyStartTime.timeFormat()}" +
                ",offDutyEndTime:${commuteTimeCache!!.offDutyEndTime.timeFormat()}"
        )
        // The same Data object goes to all four workers, carrying PATH under Constant.PATH.
        val data = Data.Builder().putString(Constant.PATH, PATH).build()
        val happenStart = HappenBean(
            KEY_WORK_START,
            commuteTimeCache!!.workStartTime,
            AddBizCardWorker::class.java,
            input = data
        )
        val happenEnd = HappenBean(
            KEY_WORK_END,
            commuteTimeCache!!.workEndTime,
            RemoveBizCardWorker::class.java,
            input = data
        )
        val happenOffDutyStart = HappenBean(
            KEY_OFFDUTY_START,
            commuteTimeCache!!.offDutyStartTime,
            AddBizCardWorker::class.java,
            input = data
        )
        val happenOffDutyEnd = HappenBean(
            KEY_OFFDUTY_END,
            commuteTimeCache!!.offDutyEndTime,
            RemoveBizCardWorker::class.java,
            input = data
        )
        // Stays false unless one of the callbacks below has run by the time of the check at the
        // end.
        var needRemove = false
        // If the callback runs, the card is added through addByCheck, so the address rule still
        // applies inside a window.
        val workRet = TimerHelper.execute(happenStart, happenEnd) {
            needRemove = true
            addByCheck()
        }
        AicyLogger.logi("start:" + workRet.first.result.get() + ",  " + workRet.second.result.get())
        val offDutyRet = TimerHelper.execute(happenOffDutyStart, happenOffDutyEnd) {
            needRemove = true
            addByCheck()
        }

        //既不在上班时间也不在下班时间，需要移除
        if(!needRemove){
            AicyLogger.logi("当前不属于任何能展示的时间，如果有正在展示的，需要移除")
            BriefingCache.removeLocalCard(PATH)
        }

        AicyLogger.logi("end:" + offDutyRet.first.result.get() + ",  " + offDutyRet.second.result.get())
    }
}
