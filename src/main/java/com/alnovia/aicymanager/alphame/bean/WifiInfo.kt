/*
 * Holds nullable ssid and bSsid strings plus an Int type, keyed for Gson.
 */
package com.alnovia.aicymanager.alphame.bean

import com.google.gson.annotations.SerializedName

data class WifiInfo(
    @SerializedName("ssid")
    val ssid: String?,
    @SerializedName("bSsid")
    val bSsid: String?,
    @SerializedName("type")
    val type: Int?
)
