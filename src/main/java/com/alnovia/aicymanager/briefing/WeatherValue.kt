/*
 * Forms a WeatherBean's value: an alarm list and realtime reading, both nullable.
 */
package com.alnovia.aicymanager.briefing

data class WeatherValue(
    val alarms: List<WeatherInfo>?,
    val realtime: WeatherRealTime?
)
