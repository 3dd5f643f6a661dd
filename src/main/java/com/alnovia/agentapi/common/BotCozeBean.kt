package com.alnovia.agentapi.common

import com.google.gson.annotations.SerializedName

/**
 * 智能体
 */
data class BotCozeBean(
        @SerializedName("botId")
        val botId: String,
        @SerializedName("cozeUserId")
        val cozeUserId: String,
        @SerializedName("key")
        var key: String,
        @SerializedName("connectorId")
        var connectorId: String
)
