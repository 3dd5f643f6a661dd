/*
 * Holds a nullable Long time and Int type, keyed for Gson.
 */
package com.alnovia.aicymanager.alphame.bean

import com.google.gson.annotations.SerializedName

data class TimeInfo(
    @SerializedName("time")
    val time: Long?,
    @SerializedName("type")
    val type: Int?
)
