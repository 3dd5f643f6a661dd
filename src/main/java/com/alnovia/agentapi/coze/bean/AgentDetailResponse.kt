/*
 * Wraps an agent's detail under the JSON key detail, the shape the builder getAgentDetail call
 * returns.
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

data class AgentDetailResponse(
    @SerializedName("detail")
    val detail: AgentDetail
)
