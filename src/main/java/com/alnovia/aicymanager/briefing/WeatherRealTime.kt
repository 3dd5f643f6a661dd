/*
 * Pairs the nullable weather and temp strings used as WeatherValue's realtime.
 */
package com.alnovia.aicymanager.briefing

data class WeatherRealTime(
    val weather: String?,
    val temp: String?
)
