/*
 * Wraps an optional WifiInfo with an Int code under Gson keys.
 */
package com.alnovia.aicymanager.alphame.bean

import com.google.gson.annotations.SerializedName

data class WifiResult(
    @SerializedName("code")
    val code: Int?,
    @SerializedName("wifiInfo")
    val wifiInfo: WifiInfo?
)
