/*
 * Object callable as a plain function that blocks while it rebuilds a map of BizCardInfo, keyed by
 * toKey(), from the JSON list stored under update_cache in BriefingCache's data store.
 */
package com.alnovia.aicymanager.briefing

import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.gson
import kotlinx.coroutines.runBlocking

internal object UpdateCacheFunction : () -> HashMap<String, BizCardInfo> {
    /**
     * runBlocking holds the caller's thread until the read finishes. Any exception is logged by
     * the outer catch, and the map built so far is returned.
     */
    override fun invoke(): HashMap<String, BizCardInfo> = runBlocking {
        HashMap<String, BizCardInfo>().apply {
            try {
                val cacheData = BriefingCache.dataStore.getData("update_cache")
                AicyLogger.logi("updateCache cacheData:$cacheData")
                if (cacheData != null) {
                    val type = type_list_cardinfo
                    // A parse failure is logged and leaves the map empty
                    val parsed: Any? = try {
                        // When type_list_cardinfo is null, Gson parses into a raw ArrayList.
                        // Otherwise its type supplies the element type.
                        if (type == null) gson.fromJson(cacheData, ArrayList::class.java)
                        else gson.fromJson(cacheData, type.type)
                    } catch (e: Exception) {
                        AicyLogger.logi("gson to bean error:$cacheData -> ${ArrayList::class.java},error:$e")
                        null
                    }
                    @Suppress("UNCHECKED_CAST")
                    (parsed as ArrayList<BizCardInfo>?)?.forEach { biz ->
                        put(biz.toKey(), biz)
                    }
                }
                AicyLogger.logi("updateCache reset :${this.size}")
            } catch (e: Exception) {
                AicyLogger.logi("get updateCache error:$e")
            }
        }
    }
}
