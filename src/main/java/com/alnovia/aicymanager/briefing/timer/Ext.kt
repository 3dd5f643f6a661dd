package com.alnovia.aicymanager.briefing.timer

import java.util.Calendar

/**
 * Today at this hour (minutes, seconds and milliseconds zero), as epoch milliseconds.
 */
fun Int.hourToTime(): Long = Calendar.getInstance().apply {
    set(Calendar.HOUR_OF_DAY, this@hourToTime)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}.timeInMillis
