package com.alnovia.agentapi.common

import com.google.gson.annotations.SerializedName

/**
 * 开场白
 */
data class OnboardingBean(
    @SerializedName("prologue")
    val prologue: String,
    @SerializedName("suggested_questions")
    val suggestedQuestions: List<String>
)
