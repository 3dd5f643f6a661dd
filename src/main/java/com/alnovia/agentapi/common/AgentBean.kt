/*
 * Gson model whose only field is the AgentDetail under the JSON key "detail".
 */
package com.alnovia.agentapi.common

import com.google.gson.annotations.SerializedName

data class AgentBean(
    @SerializedName("detail")
    val detail: AgentDetail,
)
