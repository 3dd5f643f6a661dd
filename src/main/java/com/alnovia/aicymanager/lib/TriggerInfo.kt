package com.alnovia.aicymanager.lib

/**
 * Priority defaults to 0 when not given.
 */
data class TriggerInfo(
    var abilitySign: String?,
    val biz_info: Any?,
    val priority: Int = 0, //Trigger触发优先级
    val describe: String? =null
)
