/*
 * Poll response carrying a code, a message and an optional value.
 */
package com.alnovia.aicymanager.briefing

data class PollBean(
    val code: Int?,
    val msg: String?,
    val value: PollValueBean?
)
