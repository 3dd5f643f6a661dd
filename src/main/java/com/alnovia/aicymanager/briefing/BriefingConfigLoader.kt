/*
 * Chooses which briefing config to use: the bundled BriefingCache.appConfig, unless the JSON
 * stored under key_config parses into a config with a higher numeric version.
 */
package com.alnovia.aicymanager.briefing

import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.getGson

object BriefingConfigLoader : () -> BriefingConfig {
    override fun invoke(): BriefingConfig {
        var localConfig = BriefingCache.appConfig
        var cacheConfig: BriefingConfig? = BriefingCache.dataStore.getData("key_config", null)?.let {
            try {
                getGson().fromJson(it, BriefingConfig::class.java)
            } catch (e: Exception) {
                AicyLogger.logi("gson to bean error:$it -> ${BriefingConfig::class.java},error:$e")
                null
            }
        }
        // A missing or unparsable cached config counts as version 0, so a bundled version 3 is
        // kept; toInt throws if a version string is not numeric.
        val cacheVersion = cacheConfig?.version?.toInt() ?: 0
        AicyLogger.logi("version local:${localConfig.version},cache:$cacheVersion")
        // Only a strictly higher cached version wins: bundled 3 and cached 5 select the cached
        // copy, while equal versions keep the bundled one.
        if (localConfig.version.toInt() < cacheVersion) {
            localConfig = cacheConfig!!
        }
        return localConfig
    }
}
