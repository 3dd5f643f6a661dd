/*
 * Job scheduled by a delay in milliseconds from now; key names the unique work, which repeats
 * daily by default.
 */
package com.alnovia.aicymanager.briefing.timer

import androidx.work.Data
import androidx.work.Worker

data class TimeBean(
    val key: String,
    val initDelay: Long,
    val worker: Class<out Worker>,
    val replayTime: Long = 24 * 60 * 60 * 1000,
    val input: Data = Data.EMPTY
)
