/*
 * Holds one completion event decoded by Gson, with every property nullable and tied to its JSON
 * key.
 */
package com.alnovia.agentapi.llm.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists and keys that are missing
 * stay null.
 */
data class CompletionEventData(
    @SerializedName("event")
    var event: String? = null,
    @SerializedName("task_id")
    var taskId: String? = null,
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("trace_id")
    var traceId: String? = null,
    @SerializedName("uid")
    var uid: String? = null,
    @SerializedName("answer")
    var answer: String? = null,
    @SerializedName("created_at")
    var createdAt: Int? = null,
    @SerializedName("conversation_id")
    var conversationId: String? = null
)
