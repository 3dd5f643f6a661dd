/*
 * Request body for a chat call, written by Gson under the snake_case keys given in
 * @SerializedName.
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

data class ChatV2Req(
    @Transient
    var secretKey: String? = null,

    @SerializedName("bot_id")
    var botId: String? = null,

    @SerializedName("conversation_id")
    var conversationId: String? = "",

    @SerializedName("user")
    var user: String? = null,

    @SerializedName("query")
    var query: String? = "",

    @SerializedName("extra")
    var extra: HashMap<String, String>? = null,

    @SerializedName("stream")
    var stream: Boolean? = true,

    @SerializedName("custom_variables")
    var customVariables: HashMap<String, String>? = null,

    @SerializedName("bot_version")
    var botVersion: String? = null

)
