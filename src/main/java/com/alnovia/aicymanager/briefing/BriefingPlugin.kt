/*
 * One briefing item within a BriefingGroup's list; action, query and title are nullable.
 */
package com.alnovia.aicymanager.briefing

data class BriefingPlugin(
    val action: String?, val query: String?, val name: String,

    val tips: String, val title: String?
)
