package com.alnovia.aicymanager.briefing

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.work.WorkManager
import com.alnovia.aicymanager.account.AgentAccountManager
import com.alnovia.aicymanager.ai.IAi
import com.alnovia.aicymanager.briefing.timer.TimeBean
import com.alnovia.aicymanager.briefing.timer.TimerHelper
import com.alnovia.aicymanager.lib.SensitiveHelper
import com.alnovia.aicymanager.lib.Util
import com.alnovia.aicymanager.lib.gson
import com.alnovia.aicymanager.lib.loge
import com.alnovia.aicymanager.lib.logi
import com.alnovia.aicymanager.lib.singleDispatcher
import com.alnovia.aicymanager.lib.toGson
import com.alnovia.aicymanager.net.checkNetCode
import com.alnovia.aicymanager.policy.PolicyUtils
import java.util.concurrent.PriorityBlockingQueue
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object BriefingTrigger: KoinComponent, CoroutineScope {

    const val TAG = " [BriefingTrigger] "

    const val MIN_TRIGGER = 3
    const val CLEAR_ALL = "aicy_clear_all"
    const val MIN_HOUR = 2
    const val WEATHER_NOW = "com.meizu.flyme.weather_com.hy.weather.mz.WeatherWidgetAicyProvider"
    const val WEATHER_24 = "com.meizu.flyme.weather_com.hy.weather.mz.WeatherWidgetAicy4x2Provider"
    const val WORKER_ID = "com.alnovia.aicymanager.briefing.worker"

    override val coroutineContext: CoroutineContext = singleDispatcher("BriefingTrigger") + SupervisorJob()

    /**
     * Re-entry guard for refreshAll. It is set only after the throttle, token and account checks
     * pass, and the finally block clears it. Because refreshAll suspends in delays and the
     * request, a second call can run on the same thread in the meantime, and this flag turns that
     * call away.
     */
    var isInRefresh = false
    val isDoTimer = false
    val isRunLocalAi = false
    val ai: IAi by inject()
    /**
     * Time of the last refresh request, in epoch milliseconds. A value of 0 or less means it has
     * not been read yet, so refreshAll loads it once from the "update_time" entry.
     */
    var updateTime = 0L
    //待计算的数据
    val ailocalQueue = PriorityBlockingQueue<BizCardInfo>()

    //当前刷新的缓存集合
    val updateCache by lazy(UpdateCacheFunction)

    /**
     * Counters per card name, loaded on first access. refreshAll raises or removes them, and
     * saveCount writes them under "count".
     */
    val countRecommendCard by lazy { loadCountRecommendCard() }

    /**
     * Only cards with these names have a counter in countRecommendCard.
     */
    val COUNT_PATH = arrayOf("笔记", "待办", "收藏")

    /**
     * Starts three collectors when the object is first used. All three run on the single-threaded
     * scope for as long as it lives.
     */
    init {
        launch {

            logi("switchApp collect1", TAG)
            BriefingContext.switchApp.collect(DisabledTriggerCollector)
        }
        launch {
            logi("switchAll collect1", TAG)
            // Each switchAll value first clears the pending cache and tries a full refresh. The
            // wake-up broadcasts are sent only when the value is true.
            BriefingContext.switchAll.collect {
                clear()
                refreshAll()
                if (it) {
                    logi("删除关联自启动")
                    wakeUpData(inject<Context>().value,WEATHER_24)
                    wakeUpData(inject<Context>().value,WEATHER_NOW)
                    // A null package sends the request action with no target package set.
                    wakeUpData(inject<Context>().value, null)
                } else {
                    logi("关闭关联自启动")
                }
            }
        }
        launch {
            logi("clear app collect1", TAG)
            BriefingContext.clearAppData.collect {
                refreshAll()
            }
        }
    }

    /**
     * Stores a finished response, marks the refresh timer, cancels the queued worker and schedules
     * expiry, in that order. If any step throws, the exception is logged and the later steps are
     * skipped.
     */
    fun onDataReady(
        context: Context,
        data: Set<BizCardInfo>,
        resultList: BriefingGroup,
        netTime: Long
    ) {
        try {
            BriefingCache.updateAllData(data, resultList, netTime)
            BriefingCache.saveRefreshTimer(true)
            //刷新完成，立刻取消worker
            WorkManager.getInstance(context).cancelUniqueWork(WORKER_ID)
            //缓存到期定时
            timerClear()
        } catch (t: Exception) {
            logi("onDataReady error:$t")
        }
    }

    /**
     *
     * 1、生成json（根据配置或者状态机）
     * 2、获取push更新的内容中，和trigger的内容，生成到缓存中
     * 3、发起请求
     */
    suspend fun refreshAll() {

        logi("refreshAll:$isInRefresh", TAG,true)
        val frequencyControl = getFrequencyControl()
        logi("frequencyControl:$frequencyControl")
        if (updateTime <= 0) {
            val updateTimes = BriefingCache.dataStore.getData(
                "update_time", "0"
            )
            updateTime = updateTimes!!.toLong()
        }
        // Throttle check. For example, with a 2-hour frequency and a last update at T, any call
        // before T + 7,200,000 ms logs the remaining seconds and returns without a request.
        if (frequencyControl > 0 && (updateTime + frequencyControl * 60 * 60 * 1000) > System.currentTimeMillis()) {
            val waitSeconds =
                (((updateTime + frequencyControl * 60 * 60 * 1000) - System.currentTimeMillis()) / 1000)
            logi("refresh wait:$waitSeconds 秒")
            return
        }
        //判断token
        if (TextUtils.isEmpty(AgentAccountManager.INSTANCE.token)) {
            logi("token 为空，直接返回")
            checkNetCode(10003)
            return
        }
        val context: Context by inject()
        val uid = AgentAccountManager.INSTANCE.uid
        val block = SensitiveHelper.isBlock(context, AgentAccountManager.INSTANCE.uid)
        logi("uid:$uid,block:${block.first},value:${block.second}")
        // An empty uid, or an account that SensitiveHelper reports as blocked, empties both
        // caches, notifies listeners and stops before any request.
        if (TextUtils.isEmpty(AgentAccountManager.INSTANCE.uid) || SensitiveHelper.isBlock(
                context,
                AgentAccountManager.INSTANCE.uid
            ).first
        ) {
            BriefingCache.clear()
            clear()
            BriefingContext.notifyAllChange()
            return logi("账号封禁，不再进行请求:${block.second}")
        }
        // The local queue is emptied on every call that reaches this point, even when the guard
        // below then returns.
        ailocalQueue.clear()
        if (isInRefresh) {
            logi("return by InRefresh")
            return
        }
        isInRefresh = true
        try {
            val appContext: Context by inject()
            logi("wake up start", TAG)
            val data = BriefingCache.config

            // Each configured wake-up package that is not closed gets a broadcast, two seconds
            // apart. Collection below starts only after a fixed two-minute wait.
            val filter = data.wakeUpName?.filterNot {
                BriefingCache.isPkgClose(it)
            }
            if (!filter.isNullOrEmpty()) {
                filter.forEach {
                    wakeUpData(appContext, it)
                    delay(2000)
                }
            }
            delay(120 * 1000)
            logi("wake up end", TAG)
            val accountResult = HashSet<BizCardInfo>()
            //push的数据
            updateCache.values.filter { it.isActive }.forEach {
                accountResult.add(it)
                if (COUNT_PATH.contains(it.name)) {
                    val count = countRecommendCard[it.name] ?: 0
                    countRecommendCard.remove(it.name)
                    logi("${it.name}事件包含在trigger中,计数:${count} -> 0")
                }
            }
            val triggerInfo = BriefingCache.getData("trigger")?.data
            //数据不能为空卡片
            triggerInfo?.filter { !TextUtils.isEmpty(it.data) }?.forEach {
                if (COUNT_PATH.contains(it.name) && !accountResult.contains(it)) {
                    val count = countRecommendCard[it.name] ?: 0
                    val newCount = count + 1
                    countRecommendCard[it.name] = newCount
                    logi("${it.name}事件不包含在trigger中，计数:${count} -> $newCount")
                }
                accountResult.add(it)
            }
            // Cards matched by ActiveCardFilter are dropped after the counters are updated. The
            // counters are saved even for cards removed here.
            accountResult.removeIf { ActiveCardFilter(it) }
            saveCount()
            logi("触发全量更新，等待队列+正在展示:${accountResult.toGson()}")
            val refreshData = BriefingCollect.getBriefingParameter(
                accountResult.toTypedArray(),
                countRecommendCard
            )
            // The update time is written before the request, so the throttle counts from the start
            // of the request even if it returns null or throws.
            updateNetTime()
            BriefingPolling.stopPoll("new request start")
            // The refresh coroutine suspends here until refreshResult returns, so the
            // isInRefresh guard stays set for the whole request.
            val result = refreshAllResult(refreshData)
            logi("refresh result:${result}", TAG,true)
            // On a null result the pending cache is kept, because the clearing below is skipped.
            // The finally block still resets the guard.
            if (result == null) {
                return
            }
            val startTime = System.currentTimeMillis()
            // If the first value holds a ready group, it is stored at once. Otherwise a non-null
            // second value is used as a poll tag, and the polled JSON is parsed later in a new
            // coroutine on this scope.
            result.first?.let { group -> onDataReady(appContext, accountResult, group, startTime) }
                ?: result.second?.let { pollTag ->
                    BriefingPolling.startPoll(pollTag,object: BriefingPolling.PollCallback {
                        override fun pollData(resultData: String) {
                            launch {
                                val response = gson.fromJson(resultData, BriefingGroup::class.java)
                                onDataReady(appContext,accountResult,  response, startTime)
                            }
                        }

                        // On a poll failure, listeners are notified and the refresh timer is
                        // marked exactly as after a success.
                        override fun pollError() {
                            BriefingContext.notifyAllChange()
                            BriefingCache.saveRefreshTimer(true)
                        }

                    })
                }
            // Passing null writes a null value for "update_cache" after the in-memory map is
            // emptied.
            updateCache.clear()
            saveCache(null)
        } catch (exc: Exception) {
            logi("refresh error :$exc")
        } finally {
            isInRefresh = false
            logi("refreshAll over:$isInRefresh ", TAG,true)
        }
    }

    /**
     * Raises any configured frequency below MIN_HOUR to MIN_HOUR, so 0 or 1 gives 2 hours.
     */
    private fun getFrequencyControl(): Int {

        var frequencyControl = BriefingCache.config.frequencyControl
        if (frequencyControl < MIN_HOUR) {
            frequencyControl = MIN_HOUR
        }
        return frequencyControl
    }

    /**
     * 让本地ai根据卡片数据生成提示，成功后通知卡片刷新
     */
    suspend fun runAgent(data: BizCardInfo) {
        logi("runAgent:${data.name} ${data.tag}",TAG,true)
        val result = ai.chat(
            """
                        时间信息:${BriefingCollect.getCurrentTime()},
                        数据信息:${data.data}
                """.trimIndent()
        )
        logi("ai check tip result:$result",TAG)
        result?.let {
            val agentData = try {
                try {
                    gson.fromJson(it, LocalResult::class.java)
                } catch (e: Exception) {
                    logi("gson to bean error:$result -> ${LocalResult::class.java},error:$e")
                    null
                }
            } catch (e: Exception) {
                loge("localresult error:$e", TAG)
                null
            }
            agentData ?: return
            data.updateAgentData(agentData.tips,agentData.action,agentData.action,agentData.title)
            BriefingContext.notifyCardDataChange(data)
        } ?: return
    }

    /**
     * Raises any configured trigger size below MIN_TRIGGER to 3.
     */
    fun getTriggerSize(): Int {
        var size = BriefingCache.config.trigger
        if (size < MIN_TRIGGER) {
            size = MIN_TRIGGER
        }
        return size
    }

    /**
     * By default persists the current updateCache values as JSON. A null argument stores a null
     * value.
     */
    fun saveCache(data: HashMap<String, BizCardInfo>? = updateCache) {
        try {
            val saveValue = data?.values?.toGson()
            logi("saveValue:$saveValue")
            BriefingCache.dataStore.editData("update_cache", saveValue)
        } catch (e: Exception) {
            loge("saveCache :$e")
        }
    }

    /**
     * 计数保存
     */
    fun saveCount() {
        try {
            val saveValue = countRecommendCard.toGson()
            logi("saveCount:$saveValue")
            BriefingCache.dataStore.editData("count", saveValue)
        } catch (t: Exception) {
            loge("saveCount error:$t")
        }
    }

    /**
     * 刷新成功去更新定时器
     */
    private fun timerClear() {
        // Expiry is configured in hours. For example, 3 schedules a one-shot ClearWorker under
        // CLEAR_ALL after 10,800,000 ms; 0 or less schedules nothing.
        val expire = BriefingCache.config.expire
        logi("timerClear exp time:" + expire)
        if (expire > 0) {
            TimerHelper.executeOne(
                TimeBean(
                    CLEAR_ALL,
                    expire * (60 * 60).toLong() * 1000,
                    ClearWorker::class.java
                )
            )
        }
    }

    private fun updateNetTime() {
        updateTime = System.currentTimeMillis()
        BriefingCache.dataStore.editData(
            "update_time",
            updateTime.toString()
        )
    }

    /**
     * Returns at once; runAddToWait runs later on the single-threaded scope.
     */
    fun addToWait(bizCardInfo: BizCardInfo) {
        logi("addToWait:${bizCardInfo.toGson()}",TAG)
        launch {
            runAddToWait(bizCardInfo)
        }
    }

    @Synchronized
    fun deleteTrigger(packageName: String?) {
        logi("deleteTrigger:$packageName")
        launch {
            runDeleteTrigger(packageName)
        }
    }

    @Synchronized
    fun clear() {
        logi("clearTrigger")
        launch {
            // Counters are cleared only in memory here; the saved "count" entry is left as it was
            // until the next saveCount.
            updateCache.clear()
            countRecommendCard.clear()
            BriefingCache.dataStore.editData("update_cache", "")
        }
    }

    /**
     * 定时器触发后，开启刷新模式
     */
    suspend fun refreshTimer() {
        logi("定时刷新触发",TAG)
        if (!isDoTimer) {
            logi("不再做定时请求",TAG)
            BriefingCache.saveRefreshTimer(true)
            return
        }
        if (!PolicyUtils.hasAgreePrivacy()) {
            logi("refreshTimer 没有同意隐私协议，返回",TAG)
            return
        }
        if (BriefingCache.isRefreshAllBefore()) {
            logi("触发前已经刷新过，返回",TAG)
            return
        }
        launch {
            runRefreshTimer()
        }
    }

    fun timerRefresh() {
        launch {
            runTimerRefresh()
        }
    }

    /**
     * Sends the request action broadcast with flags that include stopped packages and ask for
     * foreground receiver priority. A non-null pkg limits delivery to that package.
     */
    fun wakeUpData(context: Context, pkg: String?) {
        logi("wakeUpData :$pkg",TAG)
        Intent().apply {
            action = "com.alnovia.aicymanager.action.request"
            addFlags(Util.getIntentIncludeBackgroundFlag())
            addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
            addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
            pkg?.let { packName -> `package` = packName }
            context.sendBroadcast(this)
            logi("wakeUpData:$pkg over", TAG)
        }
    }

}
