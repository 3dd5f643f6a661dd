/*
 * Shape that Gson fills from the cleaned model output: a nullable plugin list plus prologue and
 * summary text.
 */
package com.alnovia.aicymanager.briefing

data class BriefingGroup(val data: List<BriefingPlugin>?, val prologue: String, val summary: String)
