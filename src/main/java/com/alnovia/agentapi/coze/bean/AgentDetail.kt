/*
 * Models an agent's full detail as Gson reads it, with nested prompt, onboarding and voice
 * objects; every JSON key matches its property name.
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

/**
 * botMode, isPublic and hot are plain Ints, not booleans or enums, so callers compare them against
 * numeric values.
 */
data class AgentDetail(
    @SerializedName("id")
    val id: Long,

    @SerializedName("botIconUrl")
    val botIconUrl: String,

    @SerializedName("botIconId")
    val botIconId: String,

    @SerializedName("botName")
    val botName: String,

    @SerializedName("description")
    val description: String,

    @SerializedName("botUserName")
    val botUserName: String,

    @SerializedName("botCreateTime")
    val botCreateTime: Long,

    @SerializedName("promptInfo")
    val promptInfo: AgentPromptInfo,

    @SerializedName("onboardingInfo")
    val onboardingInfo: AgentOnboardingInfo,

    @SerializedName("botMode")
    val botMode: Int,

    @SerializedName("isPublic")
    val isPublic: Int,

    @SerializedName("hot")
    val hot: Int,

    @SerializedName("voiceData")
    val voiceData: ArrayList<VoiceBean>
)
