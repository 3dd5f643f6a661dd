/*
 * Holds one agent record as Gson reads it from JSON, with each property bound to its JSON key
 * through SerializedName.
 */
package com.alnovia.agentapi.common

import com.google.gson.annotations.SerializedName

/**
 * The four var fields (icon URL, bot id, user id and version) can be reassigned after parsing. The
 * nullable fields, including the model, onboarding, plugin and voice entries, allow null when the
 * JSON lacks them. promptInfo is typed Any, so Gson fills it with a generic map, list or primitive
 * that callers must cast.
 */
data class AgentDetail(
    @SerializedName("botCreateTime")
    val botCreateTime: Long,
    @SerializedName("botIconUrl")
    var botIconUrl: String = "",
    @SerializedName("botId")
    var botId: String?,
    @SerializedName("botMode")
    val botMode: Int,
    @SerializedName("botName")
    val botName: String,
    @SerializedName("botUpdateTime")
    val botUpdateTime: Long,
    @SerializedName("botUserId")
    var botUserId: String?,
    @SerializedName("botUserName")
    val botUserName: String,
    @SerializedName("botVersion")
    var botVersion: String?,
    @SerializedName("categoryId")
    val categoryId: Int,
    @SerializedName("categoryName")
    val categoryName: String,
    @SerializedName("cp")
    val cp: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("modelInfo")
    val modelInfo: ModelBean?,
    @SerializedName("onboardingInfo")
    val onboardingInfo: OnboardingBean?,
    @SerializedName("pluginInfo")
    val pluginInfo: List<PluginBean>?,
    @SerializedName("voiceData")
    val voiceData: List<VoiceDataBean>?,
    @SerializedName("promptInfo")
    val promptInfo: Any,
    @SerializedName("status")
    val status: Int,
    @SerializedName("isPublic")
    val isPublic: Int,
    @SerializedName("hot")
    val hot: Int,
)
