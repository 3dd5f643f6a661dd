/*
 * Gson reads only the "last_error" object of a JSON payload into LastError.
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

data class ChatFailed(
    @SerializedName("last_error")
    val lastError: LastError

)
