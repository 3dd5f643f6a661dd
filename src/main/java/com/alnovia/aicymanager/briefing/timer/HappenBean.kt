/*
 * Job fixed by an absolute time in epoch milliseconds, repeating every 24 hours unless replayTime
 * says otherwise.
 */
package com.alnovia.aicymanager.briefing.timer

import androidx.work.Data
import androidx.work.Worker

data class HappenBean(
    val key: String,
    val time: Long,
    val worker: Class<out Worker>,
    val replayTime: Long = 24 * 60 * 60 * 1000,
    val input: Data = Data.EMPTY
)
