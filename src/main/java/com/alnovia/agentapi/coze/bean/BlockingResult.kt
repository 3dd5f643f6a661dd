/*
 * Gson maps a JSON reply carrying code, msg, the snake_case conversation_id and a messages list
 * into this class.
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

data class BlockingResult(
    @SerializedName("code") val code: Int,
    @SerializedName("conversation_id") val conversationId: String,
    @SerializedName("messages") val messages: List<Message>,
    @SerializedName("msg") val msg: String
)
