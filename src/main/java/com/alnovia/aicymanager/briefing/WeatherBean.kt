/*
 * Weather result holding a code and an optional WeatherValue.
 */
package com.alnovia.aicymanager.briefing

data class WeatherBean(
    var code: String?,
    var value: WeatherValue?
)
