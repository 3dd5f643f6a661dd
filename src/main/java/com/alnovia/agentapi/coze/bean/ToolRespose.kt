/*
 * Wraps a Gson-parsed response envelope: a status code, log id and message around a
 * FunctionCallResposeData payload.
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

data class ToolRespose(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val data: FunctionCallResposeData,
    @SerializedName("log_id")
    val logId: String,
    @SerializedName("msg")
    val msg: String
)
