/*
 * Chat message as read by Gson, in which contentType and type stay plain strings rather than the
 * ContentType or MessageType enums, and extraInfo is Any.
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

data class Message (
    @SerializedName("content")
    val content : String,
    @SerializedName("content_type")
    val contentType : String,
    @SerializedName("extra_info")
    val extraInfo : Any,
    @SerializedName("role")
    val role : String,
    @SerializedName("type")
    val type : String
)
