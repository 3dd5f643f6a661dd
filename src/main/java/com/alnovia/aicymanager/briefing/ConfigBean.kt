/*
 * Response wrapper holding a result code and a nullable briefing config.
 */
package com.alnovia.aicymanager.briefing

data class ConfigBean(
    val code: Int?,
    val value: BriefingConfig?
)
