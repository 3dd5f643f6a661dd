/*
 * Carries one action's fields; abilitySign and packageName are required, title through deeplink
 * must be given but may be null, and the others default to null or zero.
 */
package com.alnovia.aicymanager.lib

data class ActionInfo(
    var actionId: String? = null,
    var flowId: String? = null,
    val abilitySign: String,
    var cardType: String? = null,
    val packageName: String,
    var startTime: Long = 0,
    var endTime: Long = 0,
    var title: String?,
    var subtitle: String?,
    var icon: String?,
    var description: String?,
    var pictures: Array<String>?,
    var extra: String?,
    var deeplink: String?,
    val parentId: String? = null,
    var priority: Int = 0,
    val parameter: Any? = null,
    val theme: String? = null
)
