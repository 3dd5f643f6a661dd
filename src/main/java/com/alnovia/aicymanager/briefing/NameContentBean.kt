/*
 * Named entry with an optional list of content strings.
 */
package com.alnovia.aicymanager.briefing

data class NameContentBean(
    val name: String,
    val content: List<String>?
)
