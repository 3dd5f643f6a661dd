/*
 * Holds one entry of WeatherValue's alarms list, every field nullable.
 */
package com.alnovia.aicymanager.briefing

data class WeatherInfo(
    val cityName: String?,
    val content: String?,
    val name: String?,
    val title: String?,
    val type: String?
)
