package com.alnovia.agentapi.coze.bean

import com.alnovia.agent.runtime.ErrorResult
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

// 定义Kotlin的数据类来映射JSON数据结构
data class ChatEventData(
    @SerializedName("id")
    val id: String,
    @SerializedName("conversation_id")
    val conversationId: String,
    @SerializedName("role")
    val role: String?,
    @SerializedName("bot_id")
    val botId: String,
    @SerializedName("compleated_at")
    val compleatedAt: Long,
    @SerializedName("type")
    var type: MessageType?,
    @SerializedName("status")
    var status: String,
    @SerializedName("content")
    var content: String?,
    @SerializedName("content_type")
    var contentType: ContentType? = ContentType.TEXT,
    @SerializedName("chat_id")
    var chatId: String?,
    @SerializedName("required_action")
    var requiredAction: JsonObject?,
    @SerializedName("last_error")
    val lastError: ErrorResult<*>?
)
