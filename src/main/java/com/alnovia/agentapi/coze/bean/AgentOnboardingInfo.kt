/*
 * Holds an agent's prologue and the suggested questions Gson reads from suggested_questions.
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

data class AgentOnboardingInfo(
    @SerializedName("prologue")
    val prologue: String,

    @SerializedName("suggested_questions")
    val suggestedQuestions: ArrayList<String>
)
