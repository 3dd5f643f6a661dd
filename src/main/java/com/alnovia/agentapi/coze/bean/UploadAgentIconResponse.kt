/*
 * Holds the string id and url that Gson reads from an upload response.
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

data class UploadAgentIconResponse(
    @SerializedName("id")
    val id: String,
    @SerializedName("url")
    val url: String
)
