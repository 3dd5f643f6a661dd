/*
 * Runs at most one briefing poll at a time, in its own coroutine scope, and stops it when the
 * login status turns false. startPoll cancels any earlier poll and launches a loop that waits,
 * reads the account token and asks BriefingNet for a result, for up to a set number of attempts.
 * The first non-null result goes to the PollCallback, which turns it into JSON. Running out of
 * attempts calls pollError. The job field is the shared handle that startPoll, stopPoll and the
 * loop itself read and clear.
 */
package com.alnovia.aicymanager.briefing

import android.text.TextUtils
import com.alnovia.aicymanager.account.AccountReceiver
import com.alnovia.aicymanager.account.AgentAccountManager
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.cancelCatch
import com.alnovia.aicymanager.lib.getGson
import com.alnovia.aicymanager.lib.singleDispatcher
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

object BriefingPolling : CoroutineScope {

    /**
     * The running poll; startPoll replaces it, stopPoll clears it, and a finished loop clears it
     * only if it is still the current one.
     */
    var job: Job? = null

    /**
     * SupervisorJob keeps a failed child from cancelling the scope, so the login collector and
     * later polls still run.
     */
    override val coroutineContext: CoroutineContext = singleDispatcher("BriefingPolling") + SupervisorJob()

    init {
        launch {
            AccountReceiver.loginStatus.collect {
                AicyLogger.logi("BriefingPolling loginStatus:${it}")
                // Only false stops the poll; a true value leaves any running poll alone.
                if (!it) {
                    stopPoll("unlogin")
                }
            }
        }
    }

    /**
     * Told of the polled group (as JSON), or of no group after the last poll.
     */
    interface PollCallback : (BriefingGroup) -> Unit {
        fun pollData(resultData: String)
        fun pollError()
        /**
         * The loop calls onSuccess(res) directly, and this serialises the group before handing it
         * to pollData.
         */
        override fun invoke(group: BriefingGroup) = pollData(getGson().toJson(group))
    }

    suspend fun startPoll(tag: String, onSuccess: PollCallback) {
        AicyLogger.logi("BriefingPolling pollResult:" + tag)

        // Cancels the old loop first, so the field never leaves an earlier poll running unseen.
        stopPoll("new job:" + tag)

        job = launch {
            val maxTimes = BriefingCache.config.serverNumber ?: 4
            AicyLogger.logi("BriefingPolling pollResult time:" + maxTimes)
            var i = 1
            while (isActive && i <= maxTimes) {
                try {
                    // The value counts in minutes with a floor of 10: serverTimes 3 or null gives
                    // 600000 ms, and 15 gives 900000 ms.
                    val time = (BriefingCache.config.serverTimes ?: 0).coerceAtLeast(10) * (60 * 1000L)
                    AicyLogger.logi("pollResult delay time:" + time, printFile = true)

                    delay(time)
                    val token = AgentAccountManager.INSTANCE.token
                    if (TextUtils.isEmpty(token)) {
                        AicyLogger.logi("pollResult break by token:" + token)
                        // Leaves the loop with i not past maxTimes, so a missing token never
                        // reaches pollError.
                        break
                    }
                    AicyLogger.logi("do poll")

                    val res = BriefingNet.pollResult(tag, token)
                    AicyLogger.logi("pollResult:" + res?.prologue)
                    if (res != null) {
                        onSuccess(res)
                        AicyLogger.logi("pollResult delay over:" + i, printFile = true)
                        break
                    }

                    i++
                } catch (e: Exception) {
                    // Cancellation from stopPoll must end the loop, not count as a failed attempt.
                    if (e is CancellationException) throw e
                    AicyLogger.logi("pollResult error:" + i + "," + e)
                    i++
                }
            }

            // With maxTimes 4 and four null or failed attempts, i ends at 5 and the error fires.
            // With maxTimes 0 the loop never runs, i stays 1, and the error fires at once.
            if (i > maxTimes) onSuccess.pollError()
            AicyLogger.logi("BriefingPolling poll over")
            // The identity check keeps a finishing old job from clearing a newer poll's handle.
            if (job === this.coroutineContext[Job]) job = null
        }
    }

    fun stopPoll(reason: String = "") {
        AicyLogger.logi("BriefingPolling stop by " + reason)
        job?.cancelCatch()
        job = null
    }
}
