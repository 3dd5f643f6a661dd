/*
 * Holds the numeric id that Gson reads from a JSON response.
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

data class PublishAgentResponse(
    @SerializedName("id")
    val id: Long,
)
