/*
 * Keeps the in-memory briefing state (summary, prologue and the set of cards) and persists it to
 * the data store as JSON under one key after each change. Every mutator edits the lazily restored
 * cardData, recomputes or clears summary/prologue as needed, then calls saveCache. Card tips,
 * names and summaries come from BriefingConfig, which is read from the data store and otherwise
 * from the bundled assets file. updateAllData merges a fresh server group with cached cards,
 * applying per-app switches and login state. The init block subscribes to BriefingContext flows so
 * that switch changes and app-data clears reach the cache.
 */
package com.alnovia.aicymanager.briefing

import android.content.Context
import android.text.TextUtils

import com.alnovia.aicymanager.account.AgentAccountManager
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.IAppSwitch
import com.alnovia.aicymanager.lib.IDataStore
import com.alnovia.aicymanager.lib.MutableLazy
import com.alnovia.aicymanager.lib.get
import com.alnovia.aicymanager.lib.gson
import com.alnovia.aicymanager.lib.set
import com.alnovia.aicymanager.lib.toBean
import com.alnovia.aicymanager.lib.toGson

import kotlin.random.Random

import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object BriefingCache : KoinComponent {
    const val KEY_BRIEFING_CACHE = "briefing_cache"

    //缓存中在用的数据，包括综述、各个卡片
    private val cardData by lazy { restoreCache() }

    val context: Context by inject()
    val dataStore: IDataStore by inject()

    /**
     * Parsed once from the bundled assets file; it serves as the fallback whenever the stored
     * config is missing, unparsable, or lacks holiday, jieqi or quotes.
     */
    val appConfig: BriefingConfig by lazy {
        val data = CardUtils.getJsonFromAssets(context, BriefingConstants.FILE_NAME)
        val config = gson.fromJson(data, BriefingConfig::class.java)

        config
    }

    /**
     * Reads "key_config" from the data store; a null value or a parse exception both fall back to
     * appConfig, the latter with an error log.
     */
    var config: BriefingConfig by MutableLazy {
       val data = dataStore.getData("key_config", null)
       try {
           data?.toBean<BriefingConfig>() ?: appConfig
       } catch (e: Exception) {
           AicyLogger.loge("config error:$data -> $e")
           appConfig
       }
    }

    val switch: IAppSwitch by inject()

    /**
     * 添加本地卡片
     */
    @Synchronized
    fun addLocalCard(path:String){
        // A card whose path is already cached is left alone, so repeated calls never duplicate it.
        val find = cardData.data.firstOrNull {
            it.path == path
        }
        if (find != null){
            AicyLogger.logi("addLocalCard exit:$path")
            return
        }
        // lastOrNull picks the last config default with this path if several match; with no match
        // nothing is added or saved.
        val default = config.default.lastOrNull {
            it.path == path
        }
        default?.let {
            val info = it.toBizCardInfo().apply {
                isLocalAdd = true
            }
            cardData.data.add(info)
            saveCache()
        }
    }

    /**
     * 清空全部数据 false
     * 清空AI生成的数据 true
     * @param isOnlyAi Boolean
     */
    @Synchronized
    fun clear(isOnlyAi:Boolean = false) {
        AicyLogger.logi("clearAppData")
        if (isOnlyAi){
            // With isOnlyAi, only cards whose path resolves to TextType.TYPE_AI are dropped, and
            // summary and prologue are nulled; other cards survive.
            cardData.data.removeIf {
                CardUtils.getLocalTextType(it.path) == TextType.TYPE_AI
            }
            cardData.summary = null
            cardData.prologue = null
        } else {
            cardData.clearAll()
        }

        saveCache()
    }

    /**
     * Returns the text to show plus whether it came from today's festival entry; every fallback
     * returns a random quote paired with false.
     */
    fun createNoneText():Pair<String?, Boolean> {
        val today = context.getToady()
        AicyLogger.logi("createNoneText today:$today")

        if (TextUtils.isEmpty(today)){
            return quotes to false
        }

        val holiday = config.holiday ?: appConfig.holiday
        val jieqi = config.jieqi ?: appConfig.jieqi

        // Holidays are searched before jieqi, and a match is any entry whose name contains today's
        // string, so the first containing entry wins.
        val toady = holiday?.firstOrNull {
            it.name.contains(today.toString())
        } ?: jieqi?.firstOrNull {
            it.name.contains(today.toString())
        }

        if (toady == null){
            //未找到当天
            return quotes to false
        }else{
            val size = toady.content?.size ?: 0
            if (size == 0){
                //当天但是无数据
                return quotes to false
            }else{
                //当天且有数据
                val ran = Random.nextInt(size)
                AicyLogger.logi("createNoneText size:$size，ran:$ran")
                val text = toady.content?.get(ran)
                return text to (text != null)
            }
        }
    }

    /**
     * With the default isCreate=false it returns null, so every caller in this object that passes
     * no argument sets the summary to null.
     */
    fun createSummary(isCreate: Boolean = false): String? {
        if (!isCreate){
            return null
        }

       return kotlin.runCatching {
           if (cardData.data.size == 0){
               // This return leaves createSummary itself, not only the runCatching block, so an
               // empty card list yields "" instead of null.
               return ""
           }

           // Card keys are mapped to their config defaults; cards without a default drop out, so
           // names can be fewer than cards.
           val name = cardData.data.mapTo(arrayListOf()) {
               getBriefingDefault(it.toKey())
           }.filterNotNull().map {
               it.summary
           }

           var toString:String? = null

           // Worked example: summaries A, B, C give tip+A+"，B"+and+C; A, B, C, D give
           // tip+A+"，B，C"+other, and D itself is not listed.
           if (name.isNotEmpty()) {
               toString = context.getString(R.string.aicy_tip)+name.first()

               if (name.size > 1){
                   toString += "，${name[1]}"
                   if (name.size == 3){//只有三个的时候展示
                       toString += context.getString(R.string.aicy_and) +name[2]
                   }

                   if (name.size > 3){//超过3个才展示等
                       toString += "，${name[2]}${context.getString(R.string.aicy_other)}"
                   }
               }
           }

           toString
       }.getOrNull()
    }

    /**
     * Resets the tip and tool of the first card with this path from its config default; nothing is
     * saved if no card matches.
     */
    fun defaultTip(path: String) {
        AicyLogger.logi("changeTip:$path")
        cardData.data.firstOrNull {
            it.path == path
        }?.let {
            AicyLogger.logi("changeTip find success")
            it.updateConfigTipAndTool(getBriefingDefault(it.toKey()))
            saveCache()
        }
    }

    /**
     * @param cardInfo BizCardInfo
     * @return Boolean 是否发生了删除或者展示的更改
     */
    @Synchronized
    fun deleteBizCardInfo(cardInfo: BizCardInfo):Boolean {
        AicyLogger.logi("deleteBizCardInfo")
        // Removal from both cardData and BriefingTrigger.updateCache is attempted; either one
        // counts as a change and triggers a save.
        val removeData = cardData.data.remove(cardInfo)
        val removeUpdate =  BriefingTrigger.updateCache.remove(cardInfo.toKey()) != null
        AicyLogger.logi("deleteBizCardInfo:${cardInfo.path},removeData:${removeData},${removeUpdate}")

        if (removeData){
            // createSummary() without an argument returns null, so removing a card clears the
            // summary.
            cardData.summary = createSummary().also {
                AicyLogger.logi("update summary:$it")
            }
        }

        val changed = removeData || removeUpdate

        if (changed){
            saveCache()
        }

        return changed
    }

    /**
     * 删除该包名的全部卡片
     * @param pkg String
     */
    @Synchronized
    fun deleteByPackage(pkg: String) {
        AicyLogger.logi("deleteByPackage:$pkg")
        val beforeDataSize = cardData.data.size

        // The summary is always cleared here, but the prologue only when no cards remain at all.
        cardData.data.removeIf { bizCardInfo ->
            bizCardInfo.pkg == pkg
        }

        cardData.summary = null

        if (cardData.data.size == 0){
            cardData.prologue = null
        }

        saveCache()

        AicyLogger.logi("deleteByPackage:$beforeDataSize -> ${cardData.data.size}")
    }

    //关闭对应展示
    @Synchronized
    fun deleteClose(pkgName: String):Boolean {
        // The matching cards are collected first and removed afterwards, so the set is not changed
        // while it is being filtered.
        val bizCardInfoList = cardData.data.filter {
            it.pkg == pkgName
        }
        AicyLogger.logi("close show data:${bizCardInfoList.toGson()}")
        bizCardInfoList.forEach {
            cardData.data.remove(it)
        }
        if (bizCardInfoList.isNotEmpty()){
            cardData.summary = createSummary()
            saveCache()
            return true
        }
        return false
    }

    @Synchronized
    internal fun findBizCardInfo(path:String,pkg: String) = cardData.data.firstOrNull {
        // Matching uses BizCardInfo equality against a probe built from path and pkg.
        it == BizCardInfo(path, pkg, "")
    }

    @Synchronized
    fun getData(from:String = ""): BriefingData = cardData.run {
        AicyLogger.logi("BriefingData:${toGson()} from:$from")

        data.removeIf {
            if (BuildConfig.DEBUG){
                CardUtils.getLocalTextType(it.path) != TextType.TYPE_AI
            }else{
                false
            }
        }

        var changed = false

        data.filter {
            it.tips.isNullOrEmpty()
        }.forEach {
            AicyLogger.loge("get null tips :${it.path}")
            val default = getBriefingDefault(it.toKey())
            it.tips = default?.tips
            it.updateTime = System.currentTimeMillis()
            changed = true
        }

        if (data.size == 0 && (summary != null || prologue != null)){
            AicyLogger.logi("fixtonull:$summary,${prologue}")
            summary = null
            prologue = null
            time = System.currentTimeMillis().timeFormat()
            changed = true
        }

        if (changed){
            saveCache()
        }

        // The returned copy holds a new LinkedHashSet, so adding or removing on it leaves the
        // cache's own set untouched; the card objects themselves are shared.
        copy(data = LinkedHashSet(data))
    }

    val isAllClose: Boolean
        get() = (!switch.isAllAppSwitchOn()).also {
            AicyLogger.logd("isAllClose:$it")
        }

    fun isPkgClose(pkgName:String): Boolean {
        val close = !switch.isAppSwitchOn(pkgName)
        AicyLogger.logd("isPkgClose:$pkgName == $close")
        return close
    }

    /**
     * Uses the same today lookup as createNoneText and is true only when the matched festival has
     * at least one content line.
     */
    fun isHoliday():Boolean{
        val today = context.getToady()
        if (TextUtils.isEmpty(today)){
            return false
        }

        val holiday = config.holiday ?: appConfig.holiday
        val jieqi = config.jieqi ?: appConfig.jieqi

        val toady = holiday?.firstOrNull {
            it.name.contains(today.toString())
        } ?: jieqi?.firstOrNull {
            it.name.contains(today.toString())
        }

        if (toady == null){
            return false
        }else{
            return (toady.content?.size ?: 0) != 0
        }
    }

    fun isRefreshAllBefore():Boolean{
        // Stored in the SharedPreferences file named after the package; absent means false.
        return context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            .getBoolean("timer", false)
    }

    fun saveRefreshTimer(value: Boolean){
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit().apply {
            putBoolean("timer", value)
            // apply() writes asynchronously, so a read right after may still see the in-memory
            // value only.
            apply()
        }
    }

    fun removeCard(pkg: String) {
        AicyLogger.logi("removeCard:$pkg")
        val beforeSize = cardData.data.size
        cardData.data.removeIf {
            it.pkg == pkg
        }
        AicyLogger.logi("removeCard before:$beforeSize after:${cardData.data.size}")
        with(cardData){
            // createSummary() without an argument yields null here, so the summary is cleared
            // after removal.
            summary = createSummary()
        }

        saveCache()
    }

    @Synchronized
    fun removeLocalCard(path: String) {
        // The cache is saved only if at least one card with this path was removed.
        val remove = cardData.data.removeIf {
            it.path == path
        }
        AicyLogger.logi("removeLocalCard:$remove->$path")
        if (remove){
            saveCache()
        }
    }

    fun saveConfig(config: BriefingConfig) {
        dataStore.editData("key_config", config.toGson())
    }

    /**
     * The let binds only to the config lookup, so a card found in the given set is returned
     * directly; otherwise the config default, if any, becomes a new BizCardInfo via
     * toBizCardInfo(0), or null.
     */
    private fun findBizCardInfo(set: Set<BizCardInfo>, name: String)= set.firstOrNull {
        it.name == name
    } ?: config.default.firstOrNull {
        it.name == name
    }.let {
        AicyLogger.logi("not find in old data:$name")
        val bizCardInfo = it?.toBizCardInfo(0)
        if (bizCardInfo == null){
            AicyLogger.loge("not find in config:$name")
        }
        bizCardInfo
    }

     @Synchronized
     internal fun updateAllData(_set: Set<BizCardInfo>, group: BriefingGroup, requestTime:Long = System.currentTimeMillis()){
         AicyLogger.logi("updateAllData:${_set.size},${group.data?.size}")

        val allClose = isAllClose
        val isLogin = AgentAccountManager.INSTANCE.isLoggedIn()

        //如果开关关闭或者账户未登录，则直接删除相应数据
        if (allClose || !isLogin){
            AicyLogger.logi("updateAllData: isAllClose:$allClose,isLogin:$isLogin" +
                    " clear ")
            clear()
        }else{
            // Set plus keeps the cached entries first, so for equal cards the cached instance wins
            // over the one from _set.
            val set = getData().data + _set

            var isDataChange = false
            val eachData = group.data?.map {
                findBizCardInfo(set, it.name)?.apply {
                    AicyLogger.logi("${it.name},updateTime:$updateTime requestTime:$requestTime")
                    // A card updated at or before the request takes the group's tips, action,
                    // query and title; a card updated after it keeps its own data and marks
                    // isDataChange.
                    if ((updateTime ?: 0L) <= requestTime){
                        updateAgentData(it.tips,it.action,it.query,it.title)
                    }else{
                        isDataChange = true
                    }
                }
            }?.filterNotNull()

            //将具体的插件开关应用
            val data = eachData?.filter {
                it.isActive && !isPkgClose(it.pkg)
            }

            AicyLogger.logi("updateAllData isDataChange:$isDataChange")
            // When any card was newer than the request, the group's summary is not used;
            // createSummary() then yields null.
            cardData.summary = if (isDataChange) createSummary() else group.summary

            cardData.prologue = group.prologue

            AicyLogger.logd("newData:${data?.toGson()}")

            val beforeData = cardData.data
            // LinkedHashSet keeps group order and drops equal cards, which is why a size
            // difference is logged as duplicate data.
            val newSet = if (data != null) LinkedHashSet(data) else LinkedHashSet()
            AicyLogger.logd("newDataSet:${newSet.toGson()}")

            if (newSet.size != data?.size){
                AicyLogger.loge("出现重复数据")
            }

            cardData.data = newSet

            if (beforeData.size != cardData.data.size){
                AicyLogger.loge("size change oldData:${beforeData.toGson()} and newData:${cardData.data.toGson()}")
            }

            cardData.time = System.currentTimeMillis().timeFormat()

            saveCache()
            // Listeners are notified only after the new state is saved.
            BriefingContext.notifyAllChange()
        }
    }

    /**
     * Overwrites the card's name with its config default's name when the default has a non-null,
     * different one.
     */
    private fun fixName(cardInfo: BizCardInfo){
        AicyLogger.logi("fixName:${cardInfo.name}")
        val briefingDefault = getBriefingDefault(cardInfo.toKey())
        if (briefingDefault != null) {
            val name = briefingDefault.name
            if (name != null && name != cardInfo.name){
                val old = cardInfo.name
                cardInfo.name = name
                AicyLogger.loge("fix name:old:$old config:${cardInfo.name}")
            }
        }
    }

    private fun getBriefingDefault(key: String): BriefingDefault? {
        return config.default.firstOrNull {
            it.toKey() == key
        }
    }

    @Synchronized
    fun updateBizCardInfo(cardInfo: BizCardInfo):UpdateType {
        try {
            AicyLogger.logi("updateBizCardInfo:${cardInfo.path},${cardInfo.isActive}")
            //如果数据删除
            if (!cardInfo.isActive){
                deleteBizCardInfo(cardInfo)
                return UpdateType.UPDATE_DELETE
            }

            fixName(cardInfo)

            val data = cardData.data
            // Lookup and replacement go through index positions with the imported get and set
            // operators, so the card keeps its place in the order.
            val oldIndex = data.indexOf(cardInfo)
            AicyLogger.logi("find old index:$oldIndex")
            if (oldIndex < 0){
                AicyLogger.logi("是新数据")
                return UpdateType.UPDATE_NEW_DATA
            }

            val oldCardInfo: BizCardInfo? = data[oldIndex]
            //check data
            val dataEqual: Boolean = cardInfo.data.equals(oldCardInfo?.data, ignoreCase = false)
            val updateTip = if (dataEqual && oldCardInfo?.isActive == cardInfo.isActive){//数据一致直接更新
                AicyLogger.logi("更新的数据与正在展示的数据一致 " + cardInfo.toGson() + " , ${oldCardInfo?.toGson()}")
                // Even unchanged data replaces the stored instance, so other fields of the
                // incoming card are kept.
                data[oldIndex] = cardInfo
                return UpdateType.UPDATE_NO_CHANGE
            }else{
                AicyLogger.logi("update bizcard info:${cardInfo.path}")
                // Changed data gets tips and tool re-applied from config, and the summary is
                // recomputed, which without an argument sets it to null.
                cardInfo.updateConfigTipAndTool(getBriefingDefault(cardInfo.toKey()))
                data[oldIndex] = cardInfo
                createSummary().also {
                    AicyLogger.logi("update summary:$it")
                    cardData.summary = it
                }
                UpdateType.UPDATE_FIX
            }

            return updateTip
        }finally {
            // The finally block saves on every path, including early returns and thrown
            // exceptions.
            saveCache()
        }
    }

    /**
     * Picks a random quote from config; if config has none it uses appConfig, and returns null
     * when both are empty.
     */
    private val quotes: String?
        get() = config.quotes.let {
            var size = it?.size ?: 0
            AicyLogger.logi("getQuotes size1:${size}")

            if (size == 0){
                AicyLogger.logi("fix quotes to app config")
                val appQuotes = appConfig.quotes
                size = appQuotes?.size ?: 0
                AicyLogger.logi("getQuotes size2:${size}")
                if (size == 0){
                    null
                }else{
                    val ran = Random.nextInt(size)
                    AicyLogger.logi("getQuotes random:${ran}")
                    appQuotes?.get(ran)
                }
            }else{
                val ran = Random.nextInt(size)
                AicyLogger.logi("getQuotes random:${ran}")
                it?.get(ran)
            }

        }

    /**
     * A missing stored value gives an empty BriefingData with a null summary and prologue.
     */
    fun restoreCache(): BriefingData = dataStore
        .getData(KEY_BRIEFING_CACHE, null)
        ?.toBean<BriefingData>()
        ?: BriefingData(null, null, LinkedHashSet())

    private fun saveCache() {
        dataStore.editData(KEY_BRIEFING_CACHE, cardData.toGson())
    }

    init {
        // Each collector runs in its own coroutine: per-app switch changes go to the app switch,
        // turning all off clears the cache, and a cleared app's package has its cards deleted.
        BriefingContext.launch {
            BriefingContext.switchApp.collect {
                BriefingManager.appSwitch.setAppSwitch(it.first, it.second)
            }
        }

        BriefingContext.launch {
            BriefingContext.switchAll.collect{
                if (!it){
                    clear()
                }
            }
        }

        BriefingContext.launch {
            BriefingContext.clearAppData.collect {
                deleteByPackage(it)
            }
        }
    }
}
