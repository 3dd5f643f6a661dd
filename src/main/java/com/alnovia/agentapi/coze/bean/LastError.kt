/*
 * Like ErrorInformation, but code and msg are nullable when absent.
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

data class LastError (
    @SerializedName("code")
    val code: Int?,
    @SerializedName("msg")
    val msg: String?
)
