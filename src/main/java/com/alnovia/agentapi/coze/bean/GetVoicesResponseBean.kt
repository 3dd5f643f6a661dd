/*
 * Voice list response, in which Gson fills voices from the voices array.
 */
package com.alnovia.agentapi.coze.bean

import com.google.gson.annotations.SerializedName

data class GetVoicesResponseBean (
    @SerializedName("voices")
    val voices : ArrayList<VoiceListItemBean>
)
