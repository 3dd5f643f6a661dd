/*
 * Immutable default briefing entry; action and query may be null, and widthModel defaults to zero.
 */
package com.alnovia.aicymanager.briefing

data class BriefingDefault(
    val name: String, val packageName: String,
    val path: String, val priority: Int, val summary: String, val tips: String,
    val action: String?, val query: String?, val widthModel: Int = 0
)
