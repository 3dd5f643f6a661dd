/*
 * Error code and message, read by Gson from the code and msg keys.
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

data class ErrorInformation(
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
)
