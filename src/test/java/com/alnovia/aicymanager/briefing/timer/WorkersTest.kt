package com.alnovia.aicymanager.briefing.timer

import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.alnovia.aicymanager.AppHost
import com.alnovia.aicymanager.briefing.BriefingCache
import com.alnovia.aicymanager.briefing.BriefingTrigger
import com.alnovia.aicymanager.briefing.BriefingWorker
import com.alnovia.aicymanager.briefing.ClearWorker
import com.alnovia.aicymanager.briefing.timer.worker.AddBizCardWorker
import com.alnovia.aicymanager.briefing.timer.worker.DateWorker
import com.alnovia.aicymanager.briefing.timer.worker.RemoveBizCardWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    private val pedometer = "com.meizu.net.pedometer.widget.AicyHelperWidget"

    private fun shown() = BriefingCache.getData().data.map { it.path }

    /**
     * Each worker as its timer schedules it, then run by WorkManager as when its time comes.
     */
    @Test
    fun workersDoWhatTheirTimersScheduleThemFor() {
        val app = RuntimeEnvironment.getApplication()
        AppHost.consent(app)
        val work = WorkManager.getInstance(app)
        fun scheduled(name: String) = work.getWorkInfosForUniqueWork(name).get().singleOrNull()?.state
        fun run(request: OneTimeWorkRequest) {
            work.enqueue(request).result.get()
            assertTrue(AppHost.waitFor { work.getWorkInfoById(request.id).get()!!.state == WorkInfo.State.SUCCEEDED })
        }

        // The timers the app starts once privacy is agreed.
        assertTrue(AppHost.waitFor { scheduled(DateTimer.KEY_WORK) == WorkInfo.State.ENQUEUED })
        assertTrue(AppHost.waitFor { scheduled(BriefingTrigger.WORKER_ID) == WorkInfo.State.ENQUEUED })
        // Timed refreshes are switched off: the refresh worker only marks the timer done.
        assertFalse(BriefingCache.isRefreshAllBefore())
        run(OneTimeWorkRequestBuilder<BriefingWorker>().build())
        assertTrue(BriefingCache.isRefreshAllBefore())

        // The commute card's windows; their workers add and remove the card at "path".
        CommuteTimer.execute()
        assertEquals(WorkInfo.State.ENQUEUED, scheduled(CommuteTimer.KEY_WORK_START))
        assertEquals(WorkInfo.State.ENQUEUED, scheduled(CommuteTimer.KEY_OFFDUTY_END))
        val commute = workDataOf(Constant.PATH to CommuteTimer.PATH)
        run(OneTimeWorkRequestBuilder<AddBizCardWorker>().setInputData(commute).build())
        assertEquals(listOf(CommuteTimer.PATH), shown())
        run(OneTimeWorkRequestBuilder<RemoveBizCardWorker>().setInputData(commute).build())
        assertEquals(emptyList<String>(), shown())

        // Midnight: the day's step count goes.
        BriefingCache.addLocalCard(pedometer)
        run(OneTimeWorkRequestBuilder<DateWorker>().build())
        assertEquals(emptyList<String>(), shown())

        // The cache's expiry drops the AI's cards and keeps the locally configured one.
        BriefingCache.addLocalCard(pedometer)
        run(OneTimeWorkRequestBuilder<AddBizCardWorker>().setInputData(commute).build())
        assertEquals(listOf(pedometer, CommuteTimer.PATH), shown())
        run(OneTimeWorkRequestBuilder<ClearWorker>().build())
        assertTrue(AppHost.waitFor { shown() == listOf(CommuteTimer.PATH) })
    }
}
