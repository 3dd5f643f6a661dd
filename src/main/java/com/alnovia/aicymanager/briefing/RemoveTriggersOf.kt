/*
 * Removes every pending update whose package equals pkg, drops the same cards from the local AI
 * queue and saves the cache.
 */
package com.alnovia.aicymanager.briefing

import com.alnovia.aicymanager.lib.AicyLogger

suspend fun runDeleteTrigger(pkg: String?) {
    runCatching {
        val n = BriefingTrigger.updateCache.size
        val list = ArrayList<BizCardInfo>()
        BriefingTrigger.run {
            // Keys are collected first so updateCache is not changed while its values are
            // iterated.
            val keyList =
                updateCache.values.filter { it.pkg == pkg }.map { it.toKey() }
            for (key in keyList) {
                val pop = updateCache.remove(key)
                if (null != pop) {
                    list.add(pop)
                }
            }
            list.forEach { ailocalQueue.remove(it) }
            AicyLogger.logi("deleteTrigger:$n->${updateCache.size}")
            saveCache()
        }
    }
}
