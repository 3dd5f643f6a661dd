/*
 * Bundles optional user info and a list of triggers under one flow id.
 */
package com.alnovia.aicymanager.lib

data class ReviewInfo(
    val userInfo: String?,
    val triggers: List<TriggerInfo>,
    val flowId: String,
)
