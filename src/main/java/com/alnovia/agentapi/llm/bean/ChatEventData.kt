/*
 * Describes one streamed chat event decoded by Gson, where each constructor property is tied to
 * its snake_case JSON key.
 */
package com.alnovia.agentapi.llm.bean

import com.google.gson.annotations.SerializedName

/**
 * The constructor has no no-argument form, so if Gson skips it, the defaults are not applied and
 * absent keys can leave non-null properties null.
 */
data class ChatEventData(
    @SerializedName("event")
    val event: Event?,
    @SerializedName("task_id")
    val taskId: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("trace_id")
    var traceId: String? = null,
    @SerializedName("uid")
    var uid: String? = null,
    @SerializedName("answer")
    var answer: String? = null,
    @SerializedName("message_id")
    val messageId: String,
    @SerializedName("created_at")
    var createdAt: Int? = null,
    @SerializedName("conversation_id")
    val conversationId: String,
    @SerializedName("metadata")
    val metadata: Metadata,
)
