/*
 * A process-wide coroutine scope that relays briefing events through shared flows. Each public
 * notify or update method launches a coroutine that emits to a flow, and other components collect
 * those flows. On start it watches login status, and on logout it clears the cache, trigger and
 * polling state and then asks for a refresh. Refresh requests pass through notifyFlow with a 200
 * ms debounce, so a burst of requests produces one full cache snapshot on dataFlow. updateConfig
 * fetches the config through the injected Api and stores the result in BriefingCache.
 */
package com.alnovia.aicymanager.briefing

import android.content.Context
import android.content.Intent
import com.alnovia.aicymanager.account.AccountReceiver
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.singleDispatcher
import com.alnovia.aicymanager.lib.toGson
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.coroutines.CoroutineContext

object BriefingContext : CoroutineScope, KoinComponent {
    /**
     * SupervisorJob keeps one failed launched coroutine from cancelling the scope, which would
     * also stop the long-lived collectors started in init.
     */
    override val coroutineContext: CoroutineContext =
        singleDispatcher() + SupervisorJob() + CoroutineName("Briefing")
    // 主要是接受所有数据的更新，进行更新
    val cardDataFlow = MutableSharedFlow<BizCardInfo>()
    /**
     * These flows have no replay and no buffer, so emit suspends until every current subscriber
     * takes the value, and a value emitted with no subscribers is lost.
     */
    val dataFlow = MutableSharedFlow<BriefingData>()
    val cardDrawComplete = MutableSharedFlow<BizCardInfo>()
    internal val switchApp = MutableSharedFlow<Pair<String, Boolean>>()
    internal val switchAll = MutableSharedFlow<Boolean>()
    internal  val clearAppData = MutableSharedFlow<String>()
    internal val notifyFlow = MutableSharedFlow<Int>()
    init {
        launch {
            AccountReceiver.loginStatus.collect {
                AicyLogger.logi("loginStatus:${it}")
                if(!it){
                    AicyLogger.logi("clear all by unlogion")
                    BriefingCache.clear()
                    BriefingTrigger.clear()
                    BriefingPolling.stopPoll("trigger clear")
                    notifyAllChange()
                }
            }
        }
        launch {
            // Debounce passes only the last value that has no newer value within 200 ms. For
            // example, three notifyAllChange calls within 100 ms result in one
            // notifyAllChangeReal.
            notifyFlow.debounce(200).collect {
                AicyLogger.logi("notifyCount:$notifyCount")
                notifyAllChangeReal()
            }
        }
    }
    /**
     * This is incremented inside the launched emit in notifyAllChange, and its value is only
     * logged.
     */
    var notifyCount:Int = 0
    private fun notifyAllChangeReal(){
        AicyLogger.logi("notifyAllChangeReal")
        launch {
            dataFlow.emit(BriefingCache.getData("notifyAllChangeReal"))
        }
    }
    private suspend fun notifyDrawComplete(bizCardInfo: BizCardInfo){
        cardDrawComplete.emit(bizCardInfo)
    }
    fun drawComplete(path: String, pkg: String) {
        AicyLogger.logi("drawComplete:$path")
        val bizCardInfo = BriefingCache.findBizCardInfo(path, pkg)
        // When the cache has no card for this path and pkg, nothing is emitted on
        // cardDrawComplete.
        if (bizCardInfo == null) AicyLogger.logi("drawComplete can not find :$path ") else {
            AicyLogger.logi("drawComplete  ok :$path ")
            launch {
                AicyLogger.logi("drawComplete notifyDrawComplete:$path")
                notifyDrawComplete(bizCardInfo)
            }
        }
    }
    internal fun notifyAllChange() {
        AicyLogger.logi("notifyAllChange")
        launch {
            notifyFlow.emit(notifyCount++)
        }
    }

    fun notifyAllSwitch(isOpen:Boolean) {
        AicyLogger.logi("notifyAllSwitch:${isOpen}")
        launch {
            // The cache is cleared before switchAll is emitted, so collectors that react to the
            // switch see an empty cache.
            BriefingCache.clear()
            switchAll.emit(isOpen)
        }
    }

    fun notifyAppDataClear(pkg:String) {
        AicyLogger.logi("notifyAppDataClear:${pkg}")
        launch {
            clearAppData.emit(pkg)
        }
    }

    fun notifyAppSwitch(packageName:String,isOpen:Boolean) {
        AicyLogger.logi("notifyAppSwitch:${packageName}.${isOpen}")
        launch {
            switchApp.emit(Pair(packageName, isOpen))
        }
    }


    internal suspend fun notifyCardDataChange(bizCardInfo: BizCardInfo) {
        cardDataFlow.emit(bizCardInfo)
    }

    internal fun notifyCapsule(context: Context, bizCardInfo: BizCardInfo){
        // A null or empty tools list returns without sending a broadcast, which also guards the !!
        // used below.
        if((bizCardInfo.tools?.size ?: 0) == 0){
            return
        }
        val sendIntent = Intent("com.alnovia.aicymanager.action.briefing")
        // setPackage limits the broadcast to the card's own package. The capsule extra is an array
        // holding one toGson result per tool.
        sendIntent.setPackage(bizCardInfo.pkg)
        val capsule = bizCardInfo.tools!!.map {
            it.toGson()
        }.toTypedArray()

        sendIntent.putExtra("capsule", capsule)
        context.sendBroadcast(sendIntent)
    }

    internal fun onEvent(path: String, pkg: String, event: String,extra:String?) {
        AicyLogger.logi("onEvent :$event")
        // Apart from logging, no event handling is done here.
        launch {
            AicyLogger.logi("onEvent launch :$event")
            AicyLogger.logi("onEvent $path, $pkg,$event,$extra")
        }
    }

    fun updateCard(bizCardInfo: BizCardInfo){
        AicyLogger.logi("updateCard:${bizCardInfo.name} ${bizCardInfo.tag}", force = true)
        launch {
            // The card is not written to the cache here. It is handed to
            // BriefingTrigger.addToWait.
            BriefingTrigger.addToWait(bizCardInfo)
        }
    }


    fun updateConfig(){
        launch {
            try {
                AicyLogger.logi("updateConfig")
                val api: Api by inject()
                val cache = BriefingCache
                var localVersion = cache.config.version
                // 当前配置没有 quotes 而内置配置有时，回退到内置配置的版本重新拉取
                val appVersion = cache.appConfig.version
                val quoteSize = cache.config.quotes?.size ?: 0
                val appQuoteSize = cache.appConfig.quotes?.size ?: 0

                // For example, with an appConfig version of 3, a local version of 5, no local
                // quotes and two built-in quotes, the request is sent with version 3.
                if (appVersion.toInt() < localVersion.toInt() && quoteSize == 0 && appQuoteSize > 0) {
                    localVersion = appVersion
                    AicyLogger.logi("config错误,quotes null fixversion:${cache.config.version} -> $appVersion")
                }
                AicyLogger.logi("updateConfig localVersion:$localVersion")
                val newConfig = api.getConfig(localVersion)
                var newConfigStr = newConfig?.toGson()
                AicyLogger.logLarge("newConfig:${newConfigStr}\n")
                // A null response or null value leaves the config as it was. When a value is
                // present, the in-memory config is replaced before it is saved.
                newConfig?.value?.let {
                    cache.config = it
                    AicyLogger.logi("newConfig version:${cache.config.version},trigger:${cache.config.trigger}")
                    cache.saveConfig(it)
                }

                newConfigStr = BriefingCache.config.toGson()
                AicyLogger.logLarge("configNow:$newConfigStr\n")
            }catch(e:Exception){
                AicyLogger.logi("updateConfig error:${e}")
            }
        }
    }
}
