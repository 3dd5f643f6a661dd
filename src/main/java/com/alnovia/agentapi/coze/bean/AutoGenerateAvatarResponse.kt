/*
 * Gson fills this from JSON with a numeric "id" and a string "url".
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

data class AutoGenerateAvatarResponse(
    @SerializedName("id") val id: Long,
    @SerializedName("url") val url: String
)
