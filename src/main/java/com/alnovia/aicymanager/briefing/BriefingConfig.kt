/*
 * Holds the briefing configuration parsed from JSON; BriefingConfigLoader converts its version
 * string to an Int to choose between the bundled copy and the cached copy.
 */
package com.alnovia.aicymanager.briefing

data class BriefingConfig(
    val default: List<BriefingDefault>,
    val app: List<String>,
    val trigger: Int,
    val version: String,
    val expire: Int,
    val frequencyControl: Int = 1,
    val wakeUpName:List<String>?,
    val zeroClear:List<String>?,
    val zeroDefault:List<String>?,
    val holiday: List<NameContentBean>?,
    val jieqi: List<NameContentBean>?,
    val quotes:List<String>?,

    val serverTimes: Int? = null ,//执行定时任务次数
    val serverNumber: Int? = null //执行定时任务几号
)
