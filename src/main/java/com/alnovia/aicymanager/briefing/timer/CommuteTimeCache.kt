/*
 * Holds Long start and end times for the work and off-duty periods.
 */
package com.alnovia.aicymanager.briefing.timer

data class CommuteTimeCache(
    val workStartTime: Long,
    val workEndTime: Long,
    val offDutyStartTime: Long,
    val offDutyEndTime: Long
)
