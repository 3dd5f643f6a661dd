/*
 * Poll payload holding a nullable request result string.
 */
package com.alnovia.aicymanager.briefing

data class PollValueBean(
    val requestResult: String?
)
